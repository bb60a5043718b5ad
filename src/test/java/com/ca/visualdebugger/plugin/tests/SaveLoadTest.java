/*
 * Saves a session folder with TraceHandler, loads it back, and checks that the graph, the history
 * and the listing match. It also checks that cancelling the folder dialog of Load keeps the
 * current graph, and that a program whose metadata has an empty dsn or cannot be parsed stops the
 * load with an error dialog and leaves the graph empty. Dialogs are answered by timers on the
 * display, because an open dialog blocks the test until it closes.
 */
package com.ca.visualdebugger.plugin.tests;

import static com.ca.visualdebugger.plugin.tests.TestSupport.copySample;
import static com.ca.visualdebugger.plugin.tests.TestSupport.count;
import static com.ca.visualdebugger.plugin.tests.TestSupport.display;
import static com.ca.visualdebugger.plugin.tests.TestSupport.find;
import static com.ca.visualdebugger.plugin.tests.TestSupport.pack;
import static com.ca.visualdebugger.plugin.tests.TestSupport.page;
import static com.ca.visualdebugger.plugin.tests.TestSupport.replay;
import static com.ca.visualdebugger.plugin.tests.TestSupport.sampleText;
import static com.ca.visualdebugger.plugin.tests.TestSupport.showView;
import static com.ca.visualdebugger.plugin.tests.TestSupport.visibleNodes;
import static com.ca.visualdebugger.plugin.tests.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.visualdebugger.plugin.controller.GraphController;
import com.ca.visualdebugger.plugin.trace.TraceHandler;
import com.ca.visualdebugger.plugin.views.GraphicalView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

public class SaveLoadTest {

	@Test
	public void savedSessionLoadsIntoTheSameGraph() throws Exception {
		GraphicalView view = showView();
		debugSession session = replay("ORDERS_SAVE");
		// The folder's name becomes the loaded session's name, ORDERS_SAVED, which the first
		// assertion after the load checks.
		File saved = Files.createTempDirectory("saved").resolve("ORDERS_SAVED").toFile();
		saved.mkdirs();
		TraceHandler.getInstance().saveTraceData(session, saved);
		// With every editor closed, the ORDMAIN listing that is active afterwards must have been
		// opened by the load.
		page().closeAllEditors(false);

		TraceHandler.getInstance().loadTraceData(saved);

		assertEquals("ORDERS_SAVED", GraphController.getInstance().getDebugSession().getName());
		assertEquals(List.of("ORDCHK", "ORDMAIN", "ORDPRC"), visibleNodes(view));
		assertEquals("1", count(view, "ORDMAIN", "ORDCHK"));
		assertEquals("2", count(view, "ORDMAIN", "ORDPRC"));
		assertEquals("2", count(view, "ORDPRC", "ORDMAIN"));
		assertEquals("12", view.getLblCurrentHistory().getText());
		assertEquals("ORDMAIN", ((ListerEditor) page().getActiveEditor()).getFileName());

		// Running the loaded folder again must not add to the counts: once the run ends, ORDMAIN
		// to ORDPRC is still 2.
		debugSession loaded = Debug.getInstance().debug(saved);
		waitUntil("the run of the loaded session ends", loaded::isFinished);
		assertEquals("2", count(view, "ORDMAIN", "ORDPRC"));
	}

	@Test
	public void cancelledLoadKeepsTheGraph() throws Exception {
		GraphicalView view = showView();
		replay("ORDERS_CANCEL");
		// A one-element array, so that the anonymous Runnable can read a flag that the test sets
		// after the blocking command returns.
		boolean[] loaded = { false };
		display().timerExec(500, new Runnable() {
			@Override
			public void run() {
				if (!loaded[0]) {
					// Escape closes the folder dialog that Load opens
					Event key = new Event();
					key.type = SWT.KeyDown;
					key.keyCode = SWT.ESC;
					display().post(key);
					key.type = SWT.KeyUp;
					display().post(key);
					// Reschedules itself every 500 ms until the command returns, so that Escape is
					// posted again if the dialog was not yet open.
					display().timerExec(500, this);
				}
			}
		});
		try {
			PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.ca.visualdebugger.plugin.ui.commands.load", null);
		} finally {
			// Set in finally, so that the timer stops posting Escape even when the command throws.
			loaded[0] = true;
		}
		assertEquals(List.of("ORDCHK", "ORDMAIN", "ORDPRC"), visibleNodes(view));
	}

	@Test
	public void programWithoutDataSetOrReadableMetadataStopsTheLoad() throws Exception {
		GraphicalView view = showView();
		File folder = copySample("ORDERS_NODSN");
		// ORDCHK's metadata is rewritten with an empty dsn attribute, the first of the two cases
		// that must stop the load.
		pack(folder, "ORDCHK", "metadata", sampleText("ORDCHK.metadata.xml").replace("dsn=\"SAMPLE.COBOL.LISTING(ORDCHK)\"", "dsn=\"\""));
		assertTrue(loadShowsMissingSymbolic(folder));
		assertTrue(visibleNodes(view).isEmpty());

		folder = copySample("ORDERS_BADXML");
		// "<member" is not well-formed XML, the second case.
		pack(folder, "ORDCHK", "metadata", "<member");
		assertTrue(loadShowsMissingSymbolic(folder));
		assertTrue(visibleNodes(view).isEmpty());
	}

	/**
	 * Loads the folder, closing the error dialog that it opens.
	 * 
	 * @return whether the dialog told that a program's symbolic is missing
	 */
	private static boolean loadShowsMissingSymbolic(File folder) {
		// The timer runs inside the dialog's event loop, so the messages are in place by the time
		// loadTraceData returns.
		List<String> messages = new ArrayList<>();
		display().timerExec(500, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display().getShells()) {
					// The dialog is recognised by its title, "Graphical View"; the text of each of
					// its Labels is kept, and closing the shell lets loadTraceData return.
					if (shell.isVisible() && "Graphical View".equals(shell.getText())) {
						for (Label label : find(shell, Label.class)) {
							messages.add(label.getText());
						}
						shell.close();
						return;
					}
				}
				// Polls every 100 ms until the dialog is visible.
				display().timerExec(100, this);
			}
		});

		TraceHandler.getInstance().loadTraceData(folder);
		return messages.contains("The graph cannot be loaded. Program symbolic is missing.");
	}
}
