/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.debug;

/**
 * The connection of a debug session to the debugging server. A replayed trace stops at statements
 * only, which is break type 0.
 */
public class Talker {

	private int breakType;

	public int getBreakType() {
		return breakType;
	}
}
