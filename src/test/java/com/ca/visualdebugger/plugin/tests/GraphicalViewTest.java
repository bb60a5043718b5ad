/*
 * Opens the Graphical View with no session current and checks its empty state. No error is logged
 * while it opens, the note text is shown, the history slider is disabled, no node is visible and
 * the zoom label reads 100%.
 */
package com.ca.visualdebugger.plugin.tests;

import static com.ca.visualdebugger.plugin.tests.TestSupport.find;
import static com.ca.visualdebugger.plugin.tests.TestSupport.showView;
import static com.ca.visualdebugger.plugin.tests.TestSupport.visibleNodes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.visualdebugger.plugin.views.GraphicalView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class GraphicalViewTest {

	@Test
	public void viewOpensWithTheNoteAndAnEmptyGraph() throws Exception {
		List<IStatus> errors = new ArrayList<>();
		// Keeps only statuses of ERROR severity logged while the view opens; warnings and infos do
		// not fail the test.
		ILogListener listener = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR) {
				errors.add(status);
			}
		};
		Platform.addLogListener(listener);
		GraphicalView view;
		try {
			view = showView();
		} finally {
			// Removed in finally, so that a failing showView leaves no listener attached for later
			// tests.
			Platform.removeLogListener(listener);
		}
		// Comparing with an empty list puts any logged errors into the failure message.
		assertEquals(new ArrayList<IStatus>(), errors);
		Composite container = view.getGraphViewer().getControl().getParent();
		Text note = find(container, Text.class).get(0);
		assertTrue(note.getVisible());
		assertEquals("Start debugging COBOL CICS or Batch programs with the statement trace turned on, or load a statement trace from a file to view.",
				note.getText());
		assertFalse(find(container, Slider.class).get(0).isEnabled());
		assertTrue(visibleNodes(view).isEmpty());
		List<String> labels = new ArrayList<>();
		for (CLabel label : find(container, CLabel.class)) {
			labels.add(label.getText());
		}
		// labels.toString() as the message lists every CLabel text when "100%" is missing.
		assertTrue(labels.toString(), labels.contains("100%"));
	}
}
