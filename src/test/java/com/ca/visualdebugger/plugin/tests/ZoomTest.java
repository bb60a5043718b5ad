/*
 * Replays the sample, then drives the zoom controls in the status bar, which is the fourth child
 * of the view's container. It uses the scale, the zoom-in button, and clicks on a node while Alt,
 * or Alt and Shift, are held, checking the zoom label each time.
 */
package com.ca.visualdebugger.plugin.tests;

import static com.ca.visualdebugger.plugin.tests.TestSupport.click;
import static com.ca.visualdebugger.plugin.tests.TestSupport.find;
import static com.ca.visualdebugger.plugin.tests.TestSupport.graph;
import static com.ca.visualdebugger.plugin.tests.TestSupport.replay;
import static com.ca.visualdebugger.plugin.tests.TestSupport.showView;
import static org.junit.Assert.assertEquals;

import com.ca.visualdebugger.plugin.views.GraphicalView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Scale;
import org.junit.Test;

public class ZoomTest {

	/**
	 * Sends a key event straight to the graph with only its key code set.
	 */
	private static void key(GraphicalView view, int type, int keyCode) {
		Event event = new Event();
		event.keyCode = keyCode;
		graph(view).notifyListeners(type, event);
	}

	@Test
	public void scaleButtonsAndAltClickZoomTheGraph() throws Exception {
		GraphicalView view = showView();
		replay("ORDERS_ZOOM");
		Composite statusBar = (Composite) view.getGraphViewer().getControl().getParent().getChildren()[3];
		Scale scale = find(statusBar, Scale.class).get(0);
		CLabel zoomLabel = find(statusBar, CLabel.class).get(0);

		// setSelection sends no event, so the listener is notified by hand; 150 gives a 150% label
		// and a root scale of 1.5.
		scale.setSelection(150);
		scale.notifyListeners(SWT.Selection, new Event());
		assertEquals("150%", zoomLabel.getText());
		assertEquals(1.5, graph(view).getRootLayer().getScale(), 0.001);

		Button zoomIn = find(statusBar, Button.class).get(1);
		zoomIn.notifyListeners(SWT.MouseDown, new Event());
		zoomIn.notifyListeners(SWT.MouseUp, new Event());
		assertEquals("151%", zoomLabel.getText());
		assertEquals(151, scale.getSelection());

		// With Alt held, a click zooms in by one, from 151 to 152. Adding Shift makes the next two
		// clicks zoom out, back to 150, and once both keys are released a click leaves the zoom
		// unchanged.
		key(view, SWT.KeyDown, SWT.ALT);
		click(view, "ORDMAIN");
		assertEquals("152%", zoomLabel.getText());
		key(view, SWT.KeyDown, SWT.SHIFT);
		click(view, "ORDMAIN");
		click(view, "ORDMAIN");
		key(view, SWT.KeyUp, SWT.SHIFT);
		key(view, SWT.KeyUp, SWT.ALT);
		assertEquals("150%", zoomLabel.getText());
		click(view, "ORDMAIN");
		assertEquals("150%", zoomLabel.getText());

		scale.setSelection(100);
		scale.notifyListeners(SWT.Selection, new Event());
	}
}
