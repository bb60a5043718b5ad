/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.tools;

import java.util.Arrays;
import java.util.List;

/**
 * Messages from the debugging server about the program under test, such as a stop.
 */
public class CVMO {

	private final List<DebugMessage> messages;

	public CVMO(DebugMessage... messages) {
		this.messages = Arrays.asList(messages);
	}

	public List<DebugMessage> getMessages() {
		return messages;
	}
}
