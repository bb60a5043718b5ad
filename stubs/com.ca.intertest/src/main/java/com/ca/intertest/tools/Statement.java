/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.tools;

import org.w3c.dom.Element;

/**
 * A statement element of a program's metadata: its first and last statement numbers and listing
 * lines, and its type. A missing last number is the first.
 */
public class Statement {

	public enum Type {
		LABEL, VERB, NOOP
	}

	private final int statement;
	private final int laststatement;
	private final int line;
	private final int lastline;
	private final Type type;

	public Statement(Element element) {
		statement = Integer.parseInt(element.getAttribute("statementnumber"));
		laststatement = number(element, "laststatementnumber", statement);
		line = Integer.parseInt(element.getAttribute("linenumber"));
		lastline = number(element, "lastlinenumber", line);
		type = Type.valueOf(element.getAttribute("type"));
	}

	private static int number(Element element, String attribute, int otherwise) {
		String value = element.getAttribute(attribute);
		return value.isEmpty() ? otherwise : Integer.parseInt(value);
	}

	public int getStatement() {
		return statement;
	}

	public int getLaststatement() {
		return laststatement;
	}

	public int getLine() {
		return line;
	}

	public int getLastline() {
		return lastline;
	}

	public Type getType() {
		return type;
	}
}
