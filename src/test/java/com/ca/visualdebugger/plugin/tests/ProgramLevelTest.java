/*
 * Drives the program level of the Graphical View. Double-clicking a program node shows its
 * paragraphs together with the programs they transfer with. The blue bar shows the path, and its
 * buttons switch levels. The back and forward commands step through the levels visited and are
 * enabled only away from the bottom and the end. Widgets are looked up in the view's container,
 * whose second child is taken as the blue bar.
 */
package com.ca.visualdebugger.plugin.tests;

import static com.ca.visualdebugger.plugin.tests.TestSupport.count;
import static com.ca.visualdebugger.plugin.tests.TestSupport.doubleClick;
import static com.ca.visualdebugger.plugin.tests.TestSupport.find;
import static com.ca.visualdebugger.plugin.tests.TestSupport.pump;
import static com.ca.visualdebugger.plugin.tests.TestSupport.replay;
import static com.ca.visualdebugger.plugin.tests.TestSupport.showView;
import static com.ca.visualdebugger.plugin.tests.TestSupport.visibleNodes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.visualdebugger.plugin.views.GraphicalView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

public class ProgramLevelTest {

	/**
	 * Both lists are in alphabetical order, the order in which the assertions expect visibleNodes
	 * to return the labels.
	 */
	private static final List<String> PROGRAMS = List.of("ORDCHK", "ORDMAIN", "ORDPRC");
	private static final List<String> ORDMAIN_LEVEL = List.of("MAIN-PARA", "ORDCHK", "ORDPRC", "PROCESS-PARA");
	/**
	 * Command ids, looked up in the command service to check enablement and run through the
	 * handler service.
	 */
	private static final String BACK = "com.ca.visualdebugger.plugin.ui.commands.back";
	private static final String FORWARD = "com.ca.visualdebugger.plugin.ui.commands.forward";

	/**
	 * @return the texts of the blue bar, in the order of its widgets
	 */
	private static List<String> blueBar(GraphicalView view) {
		List<String> texts = new ArrayList<>();
		// Visible CLabels come first and every plain Label after them, so a plain Label such as
		// "/" ends the list wherever it sits in the bar.
		Composite blueBar = (Composite) view.getGraphViewer().getControl().getParent().getChildren()[1];
		for (CLabel label : find(blueBar, CLabel.class)) {
			// Hidden buttons are skipped, so a level that has been left does not show in the list.
			if (label.isVisible()) {
				texts.add(label.getText());
			}
		}
		for (Label label : find(blueBar, Label.class)) {
			texts.add(label.getText());
		}
		return texts;
	}

	private static void clickBlueBar(GraphicalView view, String text) {
		Composite blueBar = (Composite) view.getGraphViewer().getControl().getParent().getChildren()[1];
		for (CLabel label : find(blueBar, CLabel.class)) {
			if (label.getText().equals(text)) {
				// BlueBarButton reacts to mouse-up; only the first label with the text is clicked,
				// and a text that is absent leaves the view unchanged.
				label.notifyListeners(SWT.MouseUp, new Event());
				return;
			}
		}
	}

	@Test
	public void doubleClickShowsTheParagraphsAndTheBlueBarSwitchesLevels() throws Exception {
		GraphicalView view = showView();
		replay("ORDERS_LEVELS");
		doubleClick(view, "ORDMAIN");

		assertTrue(view.isProgramLevel());
		assertEquals(ORDMAIN_LEVEL, visibleNodes(view));
		assertEquals("1", count(view, "MAIN-PARA", "ORDCHK"));
		assertEquals("1", count(view, "MAIN-PARA", "PROCESS-PARA"));
		assertEquals("2", count(view, "PROCESS-PARA", "ORDPRC"));
		assertEquals("1", count(view, "ORDPRC", "PROCESS-PARA"));
		assertEquals("1", count(view, "ORDPRC", "MAIN-PARA"));
		// At program level the bar reads: the transaction button ORD1, then the program button
		// ORDMAIN, then "/".
		assertEquals(List.of("ORD1", "ORDMAIN", "/"), blueBar(view));

		// The transaction button returns to the program graph and drops the program button from
		// the bar.
		clickBlueBar(view, "ORD1");
		assertFalse(view.isProgramLevel());
		assertEquals(PROGRAMS, visibleNodes(view));
		assertEquals(List.of("ORD1"), blueBar(view));

		doubleClick(view, "ORDCHK");
		// After the double-click, ORDCHK's own button shows its paragraphs together with ORDMAIN,
		// the program it transfers with.
		clickBlueBar(view, "ORDCHK");
		assertEquals(List.of("CHECK-LINES", "CHECK-ORDER", "ORDMAIN"), visibleNodes(view));
	}

	@Test
	public void backAndForwardFollowTheLevelsVisited() throws Exception {
		GraphicalView view = showView();
		replay("ORDERS_BACK");
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		// Right after the replay the view is at the bottom of the levels visited, so back is
		// disabled.
		assertFalse("back at the bottom", commands.getCommand(BACK).isEnabled());

		doubleClick(view, "ORDMAIN");
		pump();
		assertTrue(commands.getCommand(BACK).isEnabled());
		assertFalse("forward at the end", commands.getCommand(FORWARD).isEnabled());

		// Back returns from ORDMAIN's paragraphs to the program graph, which is now the bottom;
		// forward becomes enabled because a later level exists.
		handlers.executeCommand(BACK, null);
		pump();
		assertFalse(view.isProgramLevel());
		assertEquals(PROGRAMS, visibleNodes(view));
		assertFalse(commands.getCommand(BACK).isEnabled());
		assertTrue(commands.getCommand(FORWARD).isEnabled());

		handlers.executeCommand(FORWARD, null);
		pump();
		assertEquals(ORDMAIN_LEVEL, visibleNodes(view));
		assertFalse(commands.getCommand(FORWARD).isEnabled());
		// executeCommand throws NotEnabledException when forward is disabled; catching it lets the
		// test go on to check that the graph did not change.
		try {
			handlers.executeCommand(FORWARD, null);
		} catch (NotEnabledException e) {
			// forward is disabled at the end of the list
		}
		assertEquals(ORDMAIN_LEVEL, visibleNodes(view));
	}
}
