package com.ca.visualdebugger.plugin.ui.commands;

import com.ca.visualdebugger.plugin.views.GraphicalView;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Tells whether the Graphical View of the window stands at the bottom (isBottomlistItem) or at the
 * end (isLastListItem) of the levels visited; with no view open, it stands at both. The view is
 * looked up in the window, so that testing creates no controller.
 */
public class GraphCommandsPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		GraphicalView view = null;
		if (receiver instanceof IWorkbenchWindow && ((IWorkbenchWindow) receiver).getActivePage() != null) {
			view = (GraphicalView) ((IWorkbenchWindow) receiver).getActivePage().findView(GraphicalView.ID);
		}
		if (view == null) {
			return true;
		}
		if ("isBottomlistItem".equals(property)) {
			return view.isBottomListItem();
		}
		return view.isLastListItem();
	}
}
