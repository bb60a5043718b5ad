/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.tools;

public class ITException extends Exception {

	private static final long serialVersionUID = 1L;

	public ITException(Throwable cause) {
		super(cause);
	}
}
