package com.ca.visualdebugger.plugin.ui.commands;

import com.ca.visualdebugger.plugin.controller.GraphController;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * The last transfers of the selected arrow, in the Graphical View's context menu: choosing one
 * positions the listing on its statement.
 */
public class LastTransfersMenu extends CompoundContributionItem {

	@Override
	protected IContributionItem[] getContributionItems() {
		List<String> statements = GraphController.getInstance().getLastTransitionStatements();
		IContributionItem[] items = new IContributionItem[statements.size()];
		for (int i = 0; i < items.length; i++) {
			final int menuIndex = i;
			items[i] = new ActionContributionItem(new Action(statements.get(i)) {
				@Override
				public void run() {
					GraphController.getInstance().positionEditorForMenuStatement(menuIndex);
				}
			});
		}
		return items;
	}
}
