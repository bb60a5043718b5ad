/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.common;

/**
 * A view that shows debug sessions.
 */
public interface IViewConnector {
}
