/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.debug;

public interface IDebugListener {

	void debugEventOccured(debugEvent event);
}
