/*
 * Checks how the view and the parser's readers answer events of the host debugger. A new run of a
 * session clears the graph and rebuilds it, and closing the session empties the view. A run made
 * while the view is hidden is shown when the view reopens, and a program without an archive is
 * left out. A fired CVMI sets the current paragraph, a touched archive is read again, and the
 * lister editor maps statements and lines onto the listing. Each test works on its own sample
 * session.
 */
package com.ca.visualdebugger.plugin.tests;

import static com.ca.visualdebugger.plugin.tests.TestSupport.copySampleWithSystemProgram;
import static com.ca.visualdebugger.plugin.tests.TestSupport.count;
import static com.ca.visualdebugger.plugin.tests.TestSupport.doubleClick;
import static com.ca.visualdebugger.plugin.tests.TestSupport.find;
import static com.ca.visualdebugger.plugin.tests.TestSupport.node;
import static com.ca.visualdebugger.plugin.tests.TestSupport.page;
import static com.ca.visualdebugger.plugin.tests.TestSupport.replay;
import static com.ca.visualdebugger.plugin.tests.TestSupport.showView;
import static com.ca.visualdebugger.plugin.tests.TestSupport.visibleNodes;
import static com.ca.visualdebugger.plugin.tests.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.CVMI;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.visualdebugger.plugin.controller.GraphController;
import com.ca.visualdebugger.plugin.parser.CobolListingReader;
import com.ca.visualdebugger.plugin.parser.CobolMetadataReader;
import com.ca.visualdebugger.plugin.views.GraphicalView;

import java.io.File;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Slider;
import org.junit.Test;

/**
 * The events of the host debugger as the plug-in's listeners get them: a new run of a session, its
 * end, a changed archive, and the listing editor.
 */
public class SessionEventsTest {

	@Test
	public void newRunClearsTheGraphAndClosingClearsTheView() throws Exception {
		GraphicalView view = showView();
		debugSession session = replay("ORDERS_AGAIN");
		File folder = session.getResource().getLocation().toFile();

		// A pause of 150 during the new run gives the wait below time to see the first stop; it is
		// set back to 20 in finally for later tests.
		System.setProperty("intertest.replay.pause", "150");
		try {
			Debug.getInstance().debug(folder);
		} finally {
			System.setProperty("intertest.replay.pause", "20");
		}
		// The graph is cleared at the start of the new run, so after its first stop ORDMAIN is the
		// only node.
		waitUntil("the first stop of the new run leaves the first program alone", () -> visibleNodes(view).equals(List.of("ORDMAIN")));
		waitUntil("the new run ends", session::isFinished);
		// The trace holds 13 records after this run and again after the run that follows the
		// close, so a new run does not append to an earlier trace.
		assertEquals(13, session.getTracelog().size());
		assertEquals("2", count(view, "ORDMAIN", "ORDPRC"));

		// Closing the session empties the graph, disables the slider and hides the ORD1 button of
		// the blue bar.
		Debug.getInstance().close(session);
		assertTrue(visibleNodes(view).isEmpty());
		assertFalse(find(view.getGraphViewer().getControl().getParent(), Slider.class).get(0).isEnabled());
		for (CLabel label : find(view.getGraphViewer().getControl().getParent(), CLabel.class)) {
			// A label may still read ORD1 while hidden; only a visible one fails the test.
			assertFalse(label.getText(), label.getText().equals("ORD1") && label.isVisible());
		}

		Debug.getInstance().debug(folder);
		waitUntil("the run after the close ends", session::isFinished);
		assertEquals(13, session.getTracelog().size());
		assertEquals("2", count(view, "ORDMAIN", "ORDPRC"));
	}

	@Test
	public void runWhileTheViewIsClosedIsShownWhenItOpens() throws Exception {
		showView();
		debugSession session = replay("ORDERS_CLOSED");
		// The run below goes on with the view hidden; the reopened view must still show it in
		// full, down to history index 12.
		page().hideView(page().findView(GraphicalView.ID));

		Debug.getInstance().debug(session.getResource().getLocation().toFile());
		waitUntil("the new run ends", session::isFinished);
		GraphicalView view = showView();
		assertEquals(List.of("ORDCHK", "ORDMAIN", "ORDPRC"), visibleNodes(view));
		assertEquals("2", count(view, "ORDMAIN", "ORDPRC"));
		assertEquals("12", view.getLblCurrentHistory().getText());
	}

	@Test
	public void programWithoutArchiveIsLeftOutOfTheGraph() throws Exception {
		GraphicalView view = showView();
		// The sample also holds a program with no archive; the graph still shows only the three
		// programs, and the counts and last-transfer statements are the same as without it.
		debugSession session = Debug.getInstance().debug(copySampleWithSystemProgram("ORDERS_SYSTEM"));
		waitUntil("the replay ends", session::isFinished);
		assertEquals(List.of("ORDCHK", "ORDMAIN", "ORDPRC"), visibleNodes(view));
		assertEquals("2", count(view, "ORDMAIN", "ORDPRC"));

		SynchronizeTest.clickArrow(view, "ORDMAIN", "ORDPRC");
		assertEquals(List.of("           000007 CALL 'ORDPRC'.", "(LAST)000008 CALL 'ORDPRC'."),
				GraphController.getInstance().getLastTransitionStatements());
	}

	@Test
	public void switchToAnotherSourceKeepsTheCurrentParagraph() throws Exception {
		GraphicalView view = showView();
		debugSession session = replay("ORDERS_SOURCE");
		// The CVMI is fired before the double-click; assertSame then requires that the MAIN-PARA
		// node carries the very object that the session holds as its current paragraph.
		session.fire(new CVMI(new DebugMessage(10)));
		doubleClick(view, "ORDMAIN");
		assertSame(node(view, "MAIN-PARA").getData(), GraphController.getInstance().getCurrentSession().getCurrentParagraph());
	}

	@Test
	public void changedArchiveIsReadAgain() throws Exception {
		debugSession session = replay("ORDERS_CHANGE");
		debugFile archive = session.getFile("ORDCHK");
		CobolMetadataReader metadata = CobolMetadataReader.getMetadataReaderFor(archive);
		CobolListingReader listing = CobolListingReader.getListingReaderFor(archive);

		// After touch, getMetadataReaderFor and getListingReaderFor must return new readers rather
		// than the ones made before.
		archive.getResource().touch(null);

		assertNotSame(metadata, CobolMetadataReader.getMetadataReaderFor(archive));
		assertNotSame(listing, CobolListingReader.getListingReaderFor(archive));
	}

	@Test
	public void listerEditorShowsTheListingOfAProgram() throws Exception {
		debugSession session = replay("ORDERS_LISTING");
		ListerEditor editor = Debug.getInstance().openListerEditor("ORDCHK", session);

		IDocument listing = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		assertTrue(listing.get(), listing.get(listing.getLineOffset(6), listing.getLineLength(6)).contains("MOVE 'Y' TO ORDER-OK."));
		assertEquals(listing.getLineOffset(6), editor.getStmntPosition(3).getOffset());
		assertEquals(listing.getLineOffset(9), editor.getLinePosition(10).getOffset());
		assertFalse(editor.isEditable());
		assertEquals("ORDCHK", editor.getFileName());
		assertEquals(32, editor.getLang());
		// A program name the session does not have gives null instead of an editor.
		assertNull(Debug.getInstance().openListerEditor("NOSUCHPG", session));
	}
}
