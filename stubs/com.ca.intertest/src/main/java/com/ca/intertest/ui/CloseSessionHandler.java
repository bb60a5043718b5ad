/* Part of the stand-in for the host debugger: see README.md, "Stand-ins". */
package com.ca.intertest.ui;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

import com.ca.intertest.debug.Debug;

/**
 * Close Debug Session: ends the session started or loaded last.
 */
public class CloseSessionHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) {
		if (Debug.getInstance().getLoadedSession() != null) {
			Debug.getInstance().close(Debug.getInstance().getLoadedSession());
		}
		return null;
	}
}
