/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.tools;

/**
 * The statement trace of a debug session, one record a statement executed.
 */
public class BacktraceLogMessage {

	public class TraceLogRecord {

		public String program;

		public int firstStatement;

		public String text;
	}
}
