/* Stand-in for the Zest type of the same name: only the members that the Graphical View uses. */
package org.eclipse.zest.layouts.algorithms;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.layouts.progress.ProgressEvent;
import org.eclipse.zest.layouts.progress.ProgressListener;

/**
 * Places the visible nodes in the cells of a square grid, in their order, each in the first cell
 * that overlaps no node already placed. Nodes keep their place unless random is set, which asks for
 * a new layout of them all.
 */
public class SpringLayoutAlgorithm {

	private static final int GAP = 80;
	private final List<ProgressListener> progressListeners = new ArrayList<>();
	private boolean random;

	public SpringLayoutAlgorithm(int style) {
		// nodes are never resized
	}

	public void addProgressListener(ProgressListener listener) {
		progressListeners.add(listener);
	}

	public void setRandom(boolean random) {
		this.random = random;
	}

	/**
	 * @param all true to place every visible node anew
	 */
	public void applyLayout(List<GraphNode> nodes, boolean all) {
		ProgressEvent event = new ProgressEvent();
		for (ProgressListener listener : new ArrayList<>(progressListeners)) {
			listener.progressStarted(event);
		}
		List<GraphNode> visible = new ArrayList<>();
		int cellWidth = 0;
		int cellHeight = 0;
		for (GraphNode node : nodes) {
			if (node.isVisible()) {
				visible.add(node);
				Dimension size = node.getSize();
				cellWidth = Math.max(cellWidth, size.width + GAP);
				cellHeight = Math.max(cellHeight, size.height + GAP);
			}
		}
		int columns = Math.max(1, (int) Math.ceil(Math.sqrt(visible.size())));
		List<GraphNode> placed = new ArrayList<>();
		List<GraphNode> toPlace = new ArrayList<>();
		for (GraphNode node : visible) {
			(node.isPlaced() && !all && !random ? placed : toPlace).add(node);
		}
		int cell = 0;
		for (GraphNode node : toPlace) {
			while (overlaps(new Rectangle(GAP / 2 + cell % columns * cellWidth, GAP / 2 + cell / columns * cellHeight, cellWidth - GAP, cellHeight - GAP), placed)) {
				cell++;
			}
			node.setLocation(GAP / 2 + cell % columns * cellWidth, GAP / 2 + cell / columns * cellHeight);
			placed.add(node);
		}
		for (ProgressListener listener : new ArrayList<>(progressListeners)) {
			listener.progressEnded(event);
		}
	}

	private static boolean overlaps(Rectangle cell, List<GraphNode> nodes) {
		for (GraphNode node : nodes) {
			Rectangle r = new Rectangle(node.getLocation().x, node.getLocation().y, node.getSize().width, node.getSize().height);
			if (r.x < cell.x + cell.width && cell.x < r.x + r.width && r.y < cell.y + cell.height && cell.y < r.y + r.height) {
				return true;
			}
		}
		return false;
	}
}
