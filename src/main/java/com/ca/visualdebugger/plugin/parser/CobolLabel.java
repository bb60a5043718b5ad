/*
 * Holds one label from a program listing: its name, the program it belongs to, the statement where
 * it starts and, once set, the last statement of its range, plus a referenced flag. The first
 * numbers come from the start statement and the last numbers from the last statement, so together
 * they give the label's range.
 */
package com.ca.visualdebugger.plugin.parser;

import com.ca.intertest.tools.Statement;

public class CobolLabel {

	private String name;
	private String programName;
	/**
	 * False until setReferenced changes it.
	 */
	private boolean referenced;
	private Statement statement;
	private Statement lastStatement; //last statement in label range

	public CobolLabel(String name, String programName, Statement statement) {
		super();
		this.name = name;
		this.programName = programName;
		this.statement = statement;
	}

	public String getName() {
		return name;
	}
	
	public Statement getStatement() {
		return statement;
	}

	public int getStatementNumber() {
		return statement.getStatement();
	}
	
	public boolean isReferenced() {
		return referenced;
	}

	public void setReferenced(boolean referenced) {
		this.referenced = referenced;
	}

	public String getProgramName() {
		return programName;
	}

	//TODO return range of paragraphs
	public int getFirstStatementNumber() {
		return statement.getStatement();
	}


	public int getFirstLineNumber() {
		return statement.getLine();
	}

	/**
	 * Needs setLastStatement first, because lastStatement is null until then.
	 */
	public int getLastStatementNumber() {
		return lastStatement.getLaststatement();
	}

	public int getLastLineNumber() {
		return lastStatement.getLastline();
	}

	public void setLastStatement(Statement lastStatement) {
		this.lastStatement = lastStatement;
	}
	
	
}
