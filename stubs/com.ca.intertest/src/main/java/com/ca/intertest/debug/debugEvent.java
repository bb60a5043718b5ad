/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.debug;

import java.util.EventObject;

/**
 * An event of a debug session; its source is a CVMO, a CVMI or the listing editor whose caret moved.
 */
public class debugEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public debugEvent(Object source) {
		super(source);
	}
}
