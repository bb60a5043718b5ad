/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.tools;

import java.util.Arrays;
import java.util.List;

/**
 * Messages about the debug session itself, such as its end or a new trace log.
 */
public class CVMI {

	private final List<DebugMessage> messages;

	public CVMI(DebugMessage... messages) {
		this.messages = Arrays.asList(messages);
	}

	public List<DebugMessage> getMessages() {
		return messages;
	}
}
