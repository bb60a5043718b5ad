/* Stand-in for the Zest type of the same name: only the members that the Graphical View uses. */
package org.eclipse.zest.core.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * The graph control: draws its visible nodes and connections, selects the item clicked (sending
 * SWT.Selection when the selection changes), moves a node that is dragged and shows the tooltip of
 * what the pointer is over. Presses, releases and double-clicks over a figure of a connection go to
 * that figure's listeners first.
 */
public class Graph extends FigureCanvas {

	private static final int REVERSE_OFFSET = 12;
	private final List<GraphNode> nodes = new ArrayList<>();
	private final List<GraphConnection> connections = new ArrayList<>();
	private final List<GraphItem> selection = new ArrayList<>();
	private GraphNode dragNode;
	private int dragOffsetX;
	private int dragOffsetY;
	private Figure pressedFigure;

	public Graph(Composite parent, int style) {
		super(parent, style);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		addPaintListener(e -> paint(e.gc));
		addListener(SWT.MouseDown, this::mouseDown);
		addListener(SWT.MouseUp, this::mouseUp);
		addListener(SWT.MouseDoubleClick, this::mouseDoubleClick);
		addListener(SWT.MouseMove, this::mouseMove);
		addListener(SWT.MouseExit, e -> setHoverFigure(null, 0, 0));
	}

	public Graph getGraph() {
		return this;
	}

	public List<GraphNode> getNodes() {
		return nodes;
	}

	public List<GraphConnection> getConnections() {
		return connections;
	}

	public List<GraphItem> getSelection() {
		return selection;
	}

	/**
	 * Selects these items alone, without an event.
	 */
	public void setSelection(GraphItem[] items) {
		for (GraphItem item : selection) {
			if (!Arrays.asList(items).contains(item)) {
				item.unhighlight();
			}
		}
		selection.clear();
		for (GraphItem item : items) {
			selection.add(item);
			item.highlight();
		}
	}

	public void selectAll() {
		setSelection(nodes.toArray(new GraphItem[0]));
	}

	void addNode(GraphNode node) {
		nodes.add(node);
	}

	void addConnection(GraphConnection connection) {
		connections.add(connection);
		getRootLayer().add(connection.getConnectionFigure());
	}

	/**
	 * Disposes every node and connection.
	 */
	public void clear() {
		selection.clear();
		setHoverFigure(null, 0, 0);
		getRootLayer().removeAll();
		for (GraphItem item : new ArrayList<GraphItem>(connections)) {
			item.dispose();
		}
		for (GraphItem item : new ArrayList<GraphItem>(nodes)) {
			item.dispose();
		}
		connections.clear();
		nodes.clear();
		redraw();
	}

	private boolean isShown(GraphConnection connection) {
		return connection.isVisible() && connection.getSource().isVisible() && connection.getDestination().isVisible();
	}

	/**
	 * Places each connection between the borders of its nodes, then its figures on it. When the nodes
	 * are joined both ways, each line moves aside to its right, so that both stay in sight.
	 */
	private void layoutConnections() {
		for (GraphConnection connection : connections) {
			Rectangle from = connection.getSource().getBounds();
			Rectangle to = connection.getDestination().getBounds();
			Point start = borderPoint(from, to);
			Point end = borderPoint(to, from);
			double length = Math.hypot(end.x - start.x, end.y - start.y);
			if (length > 0 && hasReverse(connection)) {
				int dx = (int) Math.round(-(end.y - start.y) / length * REVERSE_OFFSET);
				int dy = (int) Math.round((end.x - start.x) / length * REVERSE_OFFSET);
				start = new Point(start.x + dx, start.y + dy);
				end = new Point(end.x + dx, end.y + dy);
			}
			connection.getConnectionFigure().setEndpoints(start, end);
			connection.getConnectionFigure().validate();
		}
	}

	private boolean hasReverse(GraphConnection connection) {
		for (GraphConnection other : connections) {
			if (other.getSource() == connection.getDestination() && other.getDestination() == connection.getSource()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return where the line from the centre of r to the centre of other leaves r
	 */
	private static Point borderPoint(Rectangle r, Rectangle other) {
		double cx = r.x + r.width / 2.0;
		double cy = r.y + r.height / 2.0;
		double dx = other.x + other.width / 2.0 - cx;
		double dy = other.y + other.height / 2.0 - cy;
		if (dx == 0 && dy == 0) {
			return new Point((int) cx, (int) cy);
		}
		double t = Math.min(dx == 0 ? Double.MAX_VALUE : r.width / 2.0 / Math.abs(dx), dy == 0 ? Double.MAX_VALUE : r.height / 2.0 / Math.abs(dy));
		return new Point((int) (cx + dx * t), (int) (cy + dy * t));
	}

	private void paint(GC gc) {
		layoutConnections();
		gc.setAntialias(SWT.ON);
		Transform transform = new Transform(getDisplay());
		transform.translate(-getViewport().getViewLocation().x, -getViewport().getViewLocation().y);
		transform.scale((float) getRootLayer().getScale(), (float) getRootLayer().getScale());
		gc.setTransform(transform);
		for (GraphConnection connection : connections) {
			if (isShown(connection)) {
				connection.getConnectionFigure().paintFigure(gc);
			}
		}
		for (GraphNode node : nodes) {
			if (node.isVisible()) {
				node.paint(gc);
			}
		}
		for (GraphConnection connection : connections) {
			if (isShown(connection)) {
				for (Figure child : connection.getConnectionFigure().getChildren()) {
					child.paint(gc);
				}
			}
		}
		gc.setTransform(null);
		transform.dispose();
	}

	private GraphNode findNodeAt(int x, int y) {
		for (int i = nodes.size() - 1; i >= 0; i--) {
			if (nodes.get(i).isVisible() && nodes.get(i).getBounds().contains(x, y)) {
				return nodes.get(i);
			}
		}
		return null;
	}

	/**
	 * A figure of a shown connection at the point, unless it is a bare line under a node.
	 */
	private Figure findFigureAt(int x, int y) {
		layoutConnections();
		Figure figure = getRootLayer().findMouseEventTargetAt(x, y);
		GraphConnection connection = findConnection(figure);
		if (connection == null || !isShown(connection) || figure == connection.getConnectionFigure() && findNodeAt(x, y) != null) {
			return null;
		}
		return figure;
	}

	private GraphConnection findConnection(Figure figure) {
		for (GraphConnection connection : connections) {
			for (Figure f = figure; f != null; f = f.getParent()) {
				if (f == connection.getConnectionFigure()) {
					return connection;
				}
			}
		}
		return null;
	}

	private void select(GraphItem item) {
		GraphItem[] items = item == null ? new GraphItem[0] : new GraphItem[] { item };
		if (!selection.equals(Arrays.asList(items))) {
			setSelection(items);
			Event event = new Event();
			event.item = item;
			notifyListeners(SWT.Selection, event);
		}
	}

	private void mouseDown(Event e) {
		int x = toGraph(e.x, false);
		int y = toGraph(e.y, true);
		pressedFigure = findFigureAt(x, y);
		if (pressedFigure != null) {
			dispatchMouseEvent(pressedFigure, SWT.MouseDown, x, y, e.button);
			select(findConnection(pressedFigure));
			return;
		}
		GraphNode node = findNodeAt(x, y);
		select(node);
		if (node != null && e.button == 1) {
			dragNode = node;
			dragOffsetX = x - node.getLocation().x;
			dragOffsetY = y - node.getLocation().y;
		}
	}

	private void mouseUp(Event e) {
		if (pressedFigure != null) {
			dispatchMouseEvent(pressedFigure, SWT.MouseUp, toGraph(e.x, false), toGraph(e.y, true), e.button);
		}
		pressedFigure = null;
		dragNode = null;
	}

	private void mouseDoubleClick(Event e) {
		int x = toGraph(e.x, false);
		int y = toGraph(e.y, true);
		Figure figure = findFigureAt(x, y);
		if (figure != null) {
			dispatchMouseEvent(figure, SWT.MouseDoubleClick, x, y, e.button);
		}
	}

	private void mouseMove(Event e) {
		int x = toGraph(e.x, false);
		int y = toGraph(e.y, true);
		if (dragNode != null && (e.stateMask & SWT.BUTTON1) != 0) {
			dragNode.setLocation(x - dragOffsetX, y - dragOffsetY);
			return;
		}
		Figure figure = findFigureAt(x, y);
		setHoverFigure(figure, x, y);
		GraphNode node = findNodeAt(x, y);
		IFigure tooltip = null;
		if (figure != null) {
			GraphConnection connection = findConnection(figure);
			tooltip = figure.getToolTip() != null ? figure.getToolTip() : connection.getTooltip();
		} else if (node != null) {
			tooltip = node.getTooltip();
		}
		// Only a Label tooltip is shown in this stub, and only as its text in the control's SWT
		// tooltip; any other figure gives no tooltip, unlike draw2d, which shows any IFigure
		// tooltip as a figure.
		String text = tooltip instanceof Label ? ((Label) tooltip).getText() : null;
		if (text == null ? getToolTipText() != null : !text.equals(getToolTipText())) {
			setToolTipText(text);
		}
	}
}
