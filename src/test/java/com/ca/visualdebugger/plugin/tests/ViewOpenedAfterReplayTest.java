/*
 * Debugs a session whose trace first enters SYSLOG, a program without archive, before the view is
 * opened. It then opens the view and ORDMAIN's listing and moves the caret, and the graph must
 * still show the session's three programs with the history at 12. Debugging the same folder again
 * reuses that session, because Debug.open matches it by canonical folder, and the ORDMAIN to
 * ORDPRC count is then 2.
 */
package com.ca.visualdebugger.plugin.tests;

import static com.ca.visualdebugger.plugin.tests.TestSupport.copySampleWithSystemProgram;
import static com.ca.visualdebugger.plugin.tests.TestSupport.count;
import static com.ca.visualdebugger.plugin.tests.TestSupport.page;
import static com.ca.visualdebugger.plugin.tests.TestSupport.pump;
import static com.ca.visualdebugger.plugin.tests.TestSupport.visibleNodes;
import static com.ca.visualdebugger.plugin.tests.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.visualdebugger.plugin.controller.GraphController;
import com.ca.visualdebugger.plugin.views.GraphicalView;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * Runs before anything opens the view, as a user who opens it once a session has stopped; its trace
 * also enters a program without archive.
 */
public class ViewOpenedAfterReplayTest {

	@Test
	public void caretMoveKeepsTheGraphOfTheSession() throws Exception {
		debugSession session = Debug.getInstance().debug(copySampleWithSystemProgram("ORDERS_LATE"));
		// Waits on the number of trace records read rather than on isFinished, then pumps so
		// queued events are dispatched before the view opens.
		waitUntil("the replay ends", () -> session.getTracelog().size() == 14);
		pump();
		GraphicalView view = (GraphicalView) page().showView(GraphicalView.ID);
		ListerEditor editor = Debug.getInstance().openListerEditor("ORDMAIN", session);
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		editor.selectAndReveal(document.getLineOffset(10), 0);
		pump();
		assertEquals(List.of("ORDCHK", "ORDMAIN", "ORDPRC"), visibleNodes(view));
		assertEquals("12", view.getLblCurrentHistory().getText());

		// Passes the session's own project location, so the isFinished awaited below belongs to
		// this same session.
		Debug.getInstance().debug(session.getResource().getLocation().toFile());
		waitUntil("the new run ends", session::isFinished);
		assertEquals("2", count(view, "ORDMAIN", "ORDPRC"));
	}

	/**
	 * Leaves no session current and closes the view, as GraphicalViewTest expects.
	 */
	@AfterClass
	public static void closeView() {
		GraphController.getInstance().resetCurrentSession();
		page().closeAllEditors(false);
		page().hideView(page().findView(GraphicalView.ID));
	}
}
