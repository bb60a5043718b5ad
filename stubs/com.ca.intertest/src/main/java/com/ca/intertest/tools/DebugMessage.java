/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.tools;

/**
 * A message of the debugging server: 1 stop, 17 trace logged, 22 new trace log, 26 session closed.
 */
public class DebugMessage {

	private final int messageID;

	public DebugMessage(int messageID) {
		this.messageID = messageID;
	}

	public int getMessageID() {
		return messageID;
	}
}
