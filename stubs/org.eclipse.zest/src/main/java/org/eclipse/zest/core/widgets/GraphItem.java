/* Stand-in for the Zest type of the same name: only the members that the Graphical View uses. */
package org.eclipse.zest.core.widgets;

import org.eclipse.swt.widgets.Item;

/**
 * A node or connection of a Graph. A highlighted item is drawn in its highlight colours.
 */
public abstract class GraphItem extends Item {

	private final Graph graph;
	private boolean visible = true;
	private boolean highlighted;

	GraphItem(Graph graph, int style) {
		super(graph, style);
		this.graph = graph;
	}

	@Override
	protected void checkSubclass() {
		// items of a graph are meant to be subclassed
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		redraw();
	}

	public boolean isVisible() {
		return visible;
	}

	public void highlight() {
		highlighted = true;
		redraw();
	}

	public void unhighlight() {
		highlighted = false;
		redraw();
	}

	boolean isHighlighted() {
		return highlighted;
	}

	void redraw() {
		if (!graph.isDisposed()) {
			graph.redraw();
		}
	}
}
