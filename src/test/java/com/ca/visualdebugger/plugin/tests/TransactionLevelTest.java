/*
 * Replays the sample at a slowed pace and checks that the transaction-level graph grows one
 * program at a time. It then checks the finished graph: its three programs, each arrow's transfer
 * count, the start flag on ORDMAIN and none on ORDPRC, the current program, and the history
 * controls at position 12.
 */
package com.ca.visualdebugger.plugin.tests;

import static com.ca.visualdebugger.plugin.tests.TestSupport.copySample;
import static com.ca.visualdebugger.plugin.tests.TestSupport.count;
import static com.ca.visualdebugger.plugin.tests.TestSupport.find;
import static com.ca.visualdebugger.plugin.tests.TestSupport.node;
import static com.ca.visualdebugger.plugin.tests.TestSupport.showView;
import static com.ca.visualdebugger.plugin.tests.TestSupport.visibleNodes;
import static com.ca.visualdebugger.plugin.tests.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugSession;
import com.ca.visualdebugger.plugin.controller.GraphController;
import com.ca.visualdebugger.plugin.views.GraphicalView;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class TransactionLevelTest {

	@Test
	public void replayGrowsTheGraphOfTheProgramsAndTheirTransfers() throws Exception {
		GraphicalView view = showView();
		// Debug.debug reads this pause when it starts the replay, so the pause is set only around
		// that call. It is restored to 20 in finally, which keeps later replays quick even if
		// debug throws.
		System.setProperty("intertest.replay.pause", "150");
		debugSession session;
		try {
			session = Debug.getInstance().debug(copySample("ORDERS_GROW"));
		} finally {
			System.setProperty("intertest.replay.pause", "20");
		}
		// The 150 ms pause after each stop leaves time to see these intermediate graphs before the
		// next program appears.
		waitUntil("the first program shows alone", () -> visibleNodes(view).equals(List.of("ORDMAIN")));
		waitUntil("the second program shows", () -> visibleNodes(view).equals(List.of("ORDCHK", "ORDMAIN")));
		waitUntil("the replay ends", session::isFinished);

		assertEquals(List.of("ORDCHK", "ORDMAIN", "ORDPRC"), visibleNodes(view));
		assertEquals("1", count(view, "ORDMAIN", "ORDCHK"));
		assertEquals("1", count(view, "ORDCHK", "ORDMAIN"));
		assertEquals("2", count(view, "ORDMAIN", "ORDPRC"));
		assertEquals("2", count(view, "ORDPRC", "ORDMAIN"));
		assertNotNull("the start flag", node(view, "ORDMAIN").getImage());
		assertNull(node(view, "ORDPRC").getImage());
		assertEquals("ORDMAIN", GraphController.getInstance().getCurrentSession().getCurrentProgram().getLabel());

		Composite container = view.getGraphViewer().getControl().getParent();
		// After the replay, the first Text in the view's container is hidden while the history
		// slider is enabled.
		assertFalse(find(container, Text.class).get(0).getVisible());
		Slider slider = find(container, Slider.class).get(0);
		assertTrue(slider.isEnabled());
		assertEquals(12, slider.getSelection());
		assertEquals("12", view.getLblCurrentHistory().getText());
	}
}
