/*
 * Runs one of the Graphical View's commands through the GraphController singleton, choosing the
 * action by the string that the extension registry hands over as initialization data.
 * setInitializationData must run before execute, because the switch reads the field it sets.
 */
package com.ca.visualdebugger.plugin.ui.commands;

import com.ca.visualdebugger.plugin.controller.GraphController;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * Handler of the Graphical View's commands; plugin.xml names the command after the class name:
 * back, forward, save or load.
 */
public class GraphViewCommandHandler extends AbstractHandler implements IExecutableExtension {
	
	/**
	 * Command key from the extension's data; only "back", "forward", "save" and "load" lead to an
	 * action.
	 */
	private String command;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		command = (String) data;
	}

	@Override
	public Object execute(ExecutionEvent event) {
		GraphController graphController = GraphController.getInstance();
		switch (command) {
			case "back":
				graphController.getViewer().backToPreviousProgram();
				break;
			case "forward":
				graphController.getViewer().forwardToNextVisitedProgram();
				break;
			case "save":
				graphController.saveGraphData();
				break;
			case "load":
				graphController.loadGraphData();
				break;
			// Any other key does nothing, and execute still returns null.
			default:
				break;
		}
		return null;
	}
}
