package com.ca.visualdebugger.plugin.ui.commands;

import com.ca.visualdebugger.plugin.controller.GraphController;
import com.ca.visualdebugger.plugin.views.GraphicalView;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Tells whether the Graphical View stands at the bottom (isBottomlistItem) or at the end
 * (isLastListItem) of the levels visited; with no view open, it stands at both.
 */
public class GraphCommandsPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		GraphicalView view = GraphController.getInstance().getViewer();
		if (view == null) {
			return true;
		}
		if ("isBottomlistItem".equals(property)) {
			return view.isBottomListItem();
		}
		return view.isLastListItem();
	}
}
