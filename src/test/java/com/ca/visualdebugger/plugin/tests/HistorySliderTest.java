/*
 * Moves the history slider after replay of ORDERS_HISTORY and checks that the nodes, the transfer
 * counts and the history label match the graph as it stood at each index.
 */
package com.ca.visualdebugger.plugin.tests;

import static com.ca.visualdebugger.plugin.tests.TestSupport.count;
import static com.ca.visualdebugger.plugin.tests.TestSupport.find;
import static com.ca.visualdebugger.plugin.tests.TestSupport.replay;
import static com.ca.visualdebugger.plugin.tests.TestSupport.showView;
import static com.ca.visualdebugger.plugin.tests.TestSupport.visibleNodes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ca.visualdebugger.plugin.views.GraphicalView;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Slider;
import org.junit.Test;

public class HistorySliderTest {

	/**
	 * setSelection alone sends no event, so the Selection listeners are notified by hand to make
	 * the view redraw for the new index.
	 */
	private static void moveSlider(GraphicalView view, int index) {
		Slider slider = find(view.getGraphViewer().getControl().getParent(), Slider.class).get(0);
		slider.setSelection(index);
		slider.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void sliderShowsTheGraphAsItWasAtAnIndex() throws Exception {
		GraphicalView view = showView();
		replay("ORDERS_HISTORY");

		// At index 1 only the transfer from ORDMAIN to ORDCHK exists; the return arrow is not
		// there yet, so count gives null for it.
		moveSlider(view, 1);
		assertEquals(List.of("ORDCHK", "ORDMAIN"), visibleNodes(view));
		assertEquals("1", count(view, "ORDMAIN", "ORDCHK"));
		assertNull(count(view, "ORDCHK", "ORDMAIN"));
		assertEquals("1", view.getLblCurrentHistory().getText());

		moveSlider(view, 9);
		assertEquals(List.of("ORDCHK", "ORDMAIN", "ORDPRC"), visibleNodes(view));
		assertEquals("1", count(view, "ORDMAIN", "ORDPRC"));
		assertEquals("1", count(view, "ORDPRC", "ORDMAIN"));

		// Between index 9 and 12 a second return from ORDPRC to ORDMAIN raises that count from 1
		// to 2.
		moveSlider(view, 12);
		assertEquals("2", count(view, "ORDPRC", "ORDMAIN"));
		assertEquals("12", view.getLblCurrentHistory().getText());
	}
}
