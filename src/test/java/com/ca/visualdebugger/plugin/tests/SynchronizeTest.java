/*
 * Checks that, with the toggle command's synchronization on, selecting a program, paragraph or
 * arrow in the graph moves the listing's caret and marks transfer lines, that moving the caret
 * selects a paragraph, and that with it off nothing opens. Each test starts with the view shown
 * and all editors closed. The @After method flips the toggle back when it is still on, since
 * turnOn asserts that it starts off.
 */
package com.ca.visualdebugger.plugin.tests;

import static com.ca.visualdebugger.plugin.tests.TestSupport.click;
import static com.ca.visualdebugger.plugin.tests.TestSupport.connection;
import static com.ca.visualdebugger.plugin.tests.TestSupport.copySample;
import static com.ca.visualdebugger.plugin.tests.TestSupport.doubleClick;
import static com.ca.visualdebugger.plugin.tests.TestSupport.find;
import static com.ca.visualdebugger.plugin.tests.TestSupport.graph;
import static com.ca.visualdebugger.plugin.tests.TestSupport.pack;
import static com.ca.visualdebugger.plugin.tests.TestSupport.page;
import static com.ca.visualdebugger.plugin.tests.TestSupport.pump;
import static com.ca.visualdebugger.plugin.tests.TestSupport.replay;
import static com.ca.visualdebugger.plugin.tests.TestSupport.sampleText;
import static com.ca.visualdebugger.plugin.tests.TestSupport.showView;
import static com.ca.visualdebugger.plugin.tests.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.visualdebugger.plugin.controller.AnnotationController;
import com.ca.visualdebugger.plugin.controller.GraphController;
import com.ca.visualdebugger.plugin.model.Node;
import com.ca.visualdebugger.plugin.views.GraphicalView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Synchronization of the graph with the listing editor, turned on by its toggle command.
 */
public class SynchronizeTest {

	/**
	 * Command run through the workbench handler service; each run flips GraphController's sync
	 * flag.
	 */
	private static final String TOGGLE = "com.ca.visualdebugger.plugin.ui.ToggleSynchronizeCommand";
	private GraphicalView view;

	@Before
	public void showViewWithoutEditors() throws Exception {
		view = showView();
		// Without this, editor() could find a listing left by an earlier test, and the last test
		// could not expect zero editors.
		page().closeAllEditors(false);
	}

	private static void toggle() throws Exception {
		// The command flips the flag rather than setting it, so a second call turns
		// synchronization off again.
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(TOGGLE, null);
	}

	private static void turnOn() throws Exception {
		assertFalse(GraphController.getInstance().isSyncToggleOn());
		toggle();
		assertTrue(GraphController.getInstance().isSyncToggleOn());
	}

	@After
	public void turnOff() throws Exception {
		if (GraphController.getInstance().isSyncToggleOn()) {
			toggle();
		}
	}

	private static ListerEditor editor(String program) {
		// Waits for this program's listing to be the active editor, then pumps events so its
		// pending caret and annotation updates are dispatched before they are read.
		waitUntil(program + "'s listing is open", () -> page().getActiveEditor() instanceof ListerEditor
				&& ((ListerEditor) page().getActiveEditor()).getFileName().equals(program));
		pump();
		return (ListerEditor) page().getActiveEditor();
	}

	private static String selected(GraphicalView view) {
		// An empty selection throws here, so callers that may see none check isEmpty first.
		return ((Node) graph(view).getSelection().get(0).getData()).getLabel();
	}

	static void clickArrow(GraphicalView view, String from, String to) {
		// The connection figure's first child is the count bubble, and its centre is clicked: for
		// example, x 100 and width 40 give x 120.
		Rectangle bubble = ((Figure) connection(view, from, to).getConnectionFigure().getChildren().get(0)).getBounds();
		click(view, bubble.x + bubble.width / 2, bubble.y + bubble.height / 2);
	}

	private static List<Integer> annotatedLines(ListerEditor editor) throws Exception {
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		IAnnotationModel model = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
		List<Integer> lines = new ArrayList<>();
		for (Iterator<Annotation> i = model.getAnnotationIterator(); i.hasNext();) {
			Annotation annotation = i.next();
			if (annotation.getType().equals(AnnotationController.EDGE_ANNOTATION_TYPE)) {
				lines.add(document.getLineOfOffset(model.getPosition(annotation).getOffset()) + 1);
			}
		}
		lines.sort(null);
		return lines;
	}

	@Test
	public void selectingNodesPositionsTheListing() throws Exception {
		replay("ORDERS_SYNC");
		turnOn();
		click(view, "ORDCHK");
		assertEquals("the ID DIVISION line", 3, editor("ORDCHK").getCurrentLineNum());

		doubleClick(view, "ORDCHK");
		// node() fails unless the double click has put CHECK-LINES in the graph.
		click(view, "CHECK-LINES");
		assertEquals("the paragraph's statement", 10, editor("ORDCHK").getCurrentLineNum());
	}

	@Test
	public void selectingAnArrowMarksItsTransfersUpToTheSlider() throws Exception {
		replay("ORDERS_ARROW");
		turnOn();
		clickArrow(view, "ORDMAIN", "ORDPRC");
		ListerEditor editor = editor("ORDMAIN");
		// Both transfers of the ORDMAIN to ORDPRC arrow are marked, and the caret goes to the
		// later one.
		assertEquals(List.of(11, 12), annotatedLines(editor));
		assertEquals("the last transfer", 12, editor.getCurrentLineNum());

		Slider slider = find(view.getGraphViewer().getControl().getParent(), Slider.class).get(0);
		slider.setSelection(8);
		slider.notifyListeners(SWT.Selection, new Event());
		pump();
		assertEquals(List.of(11), annotatedLines(editor));
		assertEquals(11, editor.getCurrentLineNum());
	}

	@Test
	public void movingTheCaretSelectsTheParagraph() throws Exception {
		replay("ORDERS_CARET");
		turnOn();
		doubleClick(view, "ORDMAIN");
		ListerEditor editor = editor("ORDMAIN");
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		editor.selectAndReveal(document.getLineOffset(10), 0);
		waitUntil("PROCESS-PARA is selected", () -> !graph(view).getSelection().isEmpty() && selected(view).equals("PROCESS-PARA"));
	}

	@Test
	public void caretInAListingWithoutMetadataSelectsNoParagraph() throws Exception {
		File folder = copySample("ORDERS_NOMETA");
		// The archive is replaced between copying and debugging, so this test calls debug itself
		// rather than replay().
		pack(folder, "ORDCHK", "listing", sampleText("ORDCHK.listing"));
		debugSession session = Debug.getInstance().debug(folder);
		waitUntil("the replay ends", session::isFinished);
		turnOn();
		doubleClick(view, "ORDMAIN");
		ListerEditor editor = Debug.getInstance().openListerEditor("ORDCHK", session);
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		List<IStatus> logged = new ArrayList<>();
		// Removing the listener in finally keeps it from outliving the test if selectAndReveal
		// throws.
		ILogListener log = (status, plugin) -> logged.add(status);
		Platform.addLogListener(log);
		try {
			editor.selectAndReveal(document.getLineOffset(6), 0);
		} finally {
			Platform.removeLogListener(log);
		}
		// The caret move must log nothing and must select nothing.
		assertEquals(List.of(), logged);
		assertTrue(graph(view).getSelection().isEmpty());
	}

	@Test
	public void eachStopSelectsTheExecutingNode() throws Exception {
		// The toggle is turned on before the replay, so each stop drives the selection.
		turnOn();
		debugSession session = replay("ORDERS_FOCUS");
		pump();
		assertEquals("ORDMAIN", selected(view));
		assertEquals(session.getName(), editor("ORDMAIN").getResource().getProject().getName());
	}

	@Test
	public void turnedOffSelectionLeavesTheListing() throws Exception {
		turnOn();
		// The toggle goes straight back off, so the replay and the clicks below run without
		// synchronization.
		toggle();
		replay("ORDERS_OFF");
		click(view, "ORDCHK");
		clickArrow(view, "ORDMAIN", "ORDPRC");
		pump();
		assertEquals(0, page().getEditorReferences().length);
	}
}
