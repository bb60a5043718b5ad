package com.ca.visualdebugger.plugin.ui;

import com.ca.visualdebugger.plugin.controller.GraphController;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Turns the synchronization of the Graphical View with the listing on or off.
 */
public class ToggleSynchronizeCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// toggleCommandState returns the state before the toggle
		boolean oldValue = HandlerUtil.toggleCommandState(event.getCommand());
		GraphController.getInstance().setSyncToggle(!oldValue);
		return null;
	}
}
