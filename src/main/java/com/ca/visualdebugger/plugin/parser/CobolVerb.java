/*
 * Pairs one statement with the label it belongs to, so a statement can be traced back to its
 * enclosing paragraph.
 */
package com.ca.visualdebugger.plugin.parser;

import com.ca.intertest.tools.Statement;

public class CobolVerb {
	private Statement statement;
	private CobolLabel paragraph;

	public CobolVerb(Statement statement, CobolLabel paragraph) {
		this.statement = statement;
		this.paragraph = paragraph;
	}
	
	public Statement getStatement() {
		return statement;
	}
	public CobolLabel getParagraph() {
		return paragraph;
	}

}
