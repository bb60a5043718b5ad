/*
 * Selects the arrow from ORDMAIN to ORDPRC after replay of ORDERS_MENU and checks the graph's
 * context menu. Its items list the statements of that arrow's last transfers, and choosing one
 * opens the ORDMAIN listing at that statement. Once a node is selected instead, the menu has no
 * such items.
 */
package com.ca.visualdebugger.plugin.tests;

import static com.ca.visualdebugger.plugin.tests.TestSupport.graph;
import static com.ca.visualdebugger.plugin.tests.TestSupport.page;
import static com.ca.visualdebugger.plugin.tests.TestSupport.replay;
import static com.ca.visualdebugger.plugin.tests.TestSupport.showView;
import static com.ca.visualdebugger.plugin.tests.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.visualdebugger.plugin.views.GraphicalView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.Test;

public class LastTransfersTest {

	/**
	 * SWT.Show is sent so the menu contributions get built; only items with text are kept, so
	 * items with empty text, such as separators, are not counted.
	 */
	private static List<MenuItem> showMenu(GraphicalView view) {
		Menu menu = graph(view).getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		List<MenuItem> items = new ArrayList<>();
		for (MenuItem item : menu.getItems()) {
			if (!item.getText().isEmpty()) {
				items.add(item);
			}
		}
		return items;
	}

	@Test
	public void contextMenuListsTheLastTransfersOfTheSelectedArrow() throws Exception {
		GraphicalView view = showView();
		replay("ORDERS_MENU");
		// Closing the editors first means the active editor after the menu choice is the one that
		// the choice opened.
		page().closeAllEditors(false);
		SynchronizeTest.clickArrow(view, "ORDMAIN", "ORDPRC");

		List<MenuItem> items = showMenu(view);
		List<String> texts = new ArrayList<>();
		for (MenuItem item : items) {
			texts.add(item.getText());
		}
		// The latest transfer carries the prefix (LAST); the earlier one begins with spaces
		// instead.
		assertEquals(List.of("           000007 CALL 'ORDPRC'.", "(LAST)000008 CALL 'ORDPRC'."), texts);

		items.get(0).notifyListeners(SWT.Selection, new Event());
		waitUntil("the listing of ORDMAIN opens", () -> page().getActiveEditor() instanceof ListerEditor);
		assertEquals("the statement of the first transfer", 11, ((ListerEditor) page().getActiveEditor()).getCurrentLineNum());

		TestSupport.click(view, "ORDMAIN");
		// With a node selected rather than an arrow, the menu adds no transfer items.
		assertEquals(List.of(), showMenu(view));
	}
}
