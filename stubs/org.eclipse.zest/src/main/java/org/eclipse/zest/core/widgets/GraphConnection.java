/* Stand-in for the Zest type of the same name: only the members that the Graphical View uses. */
package org.eclipse.zest.core.widgets;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.swt.graphics.Color;

/**
 * A line from one node to another, drawn by its connection figure, in its highlight colour while
 * highlighted.
 */
public class GraphConnection extends GraphItem {

	private final GraphNode source;
	private final GraphNode destination;
	private final PolylineConnection connectionFigure = new PolylineConnection();
	private Color lineColor;
	private Color highlightColor;
	private IFigure tooltip;

	public GraphConnection(Graph graph, int style, GraphNode source, GraphNode destination) {
		super(graph, style);
		this.source = source;
		this.destination = destination;
		connectionFigure.setDirected((style & ZestStyles.CONNECTIONS_DIRECTED) != 0);
		graph.addConnection(this);
	}

	public GraphNode getSource() {
		return source;
	}

	public GraphNode getDestination() {
		return destination;
	}

	public PolylineConnection getConnectionFigure() {
		return connectionFigure;
	}

	public void setTooltip(IFigure tooltip) {
		this.tooltip = tooltip;
	}

	public IFigure getTooltip() {
		return tooltip;
	}

	public void setLineColor(Color color) {
		lineColor = color;
		updateFigure();
	}

	public void setHighlightColor(Color color) {
		highlightColor = color;
		updateFigure();
	}

	public void setLineWidth(int width) {
		connectionFigure.setLineWidth(width);
	}

	@Override
	public void setVisible(boolean visible) {
		// In this stub the figure takes the given visibility regardless of its nodes, unlike Zest,
		// which shows a connection only while its source and destination nodes are both visible.
		connectionFigure.setVisible(visible);
		super.setVisible(visible);
	}

	@Override
	public void highlight() {
		super.highlight();
		updateFigure();
	}

	@Override
	public void unhighlight() {
		super.unhighlight();
		updateFigure();
	}

	private void updateFigure() {
		connectionFigure.setForegroundColor(isHighlighted() && highlightColor != null ? highlightColor : lineColor);
	}
}
