/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.common;

/**
 * Told after each stop of a debug session.
 */
public interface IActionListener {

	void actionPerformed();
}
