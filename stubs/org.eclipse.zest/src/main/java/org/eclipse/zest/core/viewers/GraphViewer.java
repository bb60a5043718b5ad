/* Stand-in for the Zest type of the same name: only the members that the Graphical View uses. */
package org.eclipse.zest.core.viewers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphItem;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.layouts.algorithms.SpringLayoutAlgorithm;

/**
 * A structured viewer over a Graph. Each refresh makes the graph anew from the content provider: a
 * node for each element, a connection for each pair that getConnectedTo gives; the label provider
 * styles them, then the layout places the nodes that have no place yet. A node keeps the place of the
 * node of the same element before the refresh.
 */
public class GraphViewer extends AbstractZoomableViewer {

	private final Graph graph;
	private SpringLayoutAlgorithm layoutAlgorithm;

	public GraphViewer(Composite parent, int style) {
		graph = new Graph(parent, style);
		hookControl(graph);
	}

	@Override
	public Control getControl() {
		return graph;
	}

	public Graph getGraphControl() {
		return graph;
	}

	public void setLayoutAlgorithm(SpringLayoutAlgorithm algorithm, boolean runAlgorithm) {
		layoutAlgorithm = algorithm;
		if (runAlgorithm) {
			applyLayout();
		}
	}

	public void applyLayout() {
		if (layoutAlgorithm != null) {
			layoutAlgorithm.applyLayout(graph.getNodes(), true);
		}
	}

	/**
	 * @return the node of an element, or the connection of an EntityConnectionData, or null
	 */
	public GraphItem findGraphItem(Object element) {
		List<GraphItem> items = new ArrayList<>(graph.getNodes());
		items.addAll(graph.getConnections());
		for (GraphItem item : items) {
			if (item.getData() != null && item.getData().equals(element)) {
				return item;
			}
		}
		return null;
	}

	@Override
	protected void inputChanged(Object input, Object oldInput) {
		refresh();
	}

	@Override
	protected void internalRefresh(Object element) {
		Map<Object, Point> places = new HashMap<>();
		for (GraphNode node : graph.getNodes()) {
			if (node.isPlaced()) {
				places.put(node.getData(), node.getLocation());
			}
		}
		graph.clear();
		if (getInput() == null) {
			return;
		}
		IGraphEntityContentProvider content = (IGraphEntityContentProvider) getContentProvider();
		ILabelProvider labels = (ILabelProvider) getLabelProvider();
		Map<Object, GraphNode> nodes = new LinkedHashMap<>();
		for (Object entity : content.getElements(getInput())) {
			GraphNode node = new GraphNode(graph, SWT.NONE);
			node.setData(entity);
			node.setText(labels.getText(entity));
			if (labels.getImage(entity) != null) {
				node.setImage(labels.getImage(entity));
			}
			if (places.containsKey(entity)) {
				node.setLocation(places.get(entity).x, places.get(entity).y);
			}
			nodes.put(entity, node);
		}
		for (Object entity : nodes.keySet()) {
			for (Object dest : content.getConnectedTo(entity)) {
				EntityConnectionData data = new EntityConnectionData(entity, dest);
				if (!nodes.containsKey(dest) || findGraphItem(data) != null) {
					continue;
				}
				int style = SWT.NONE;
				if (labels instanceof IEntityConnectionStyleProvider) {
					style = ((IEntityConnectionStyleProvider) labels).getConnectionStyle(entity, dest);
				}
				GraphConnection connection = new GraphConnection(graph, style, nodes.get(entity), nodes.get(dest));
				connection.setData(data);
				// Only the connection style and line colour are taken from an
				// IEntityConnectionStyleProvider in this stub; its highlight colour, line width
				// and tooltip are never applied, unlike Zest, whose connection styling applies
				// those as well.
				if (labels instanceof IEntityConnectionStyleProvider) {
					connection.setLineColor(((IEntityConnectionStyleProvider) labels).getColor(entity, dest));
				}
			}
		}
		if (labels instanceof ISelfStyleProvider) {
			for (GraphNode node : graph.getNodes()) {
				((ISelfStyleProvider) labels).selfStyleNode(node.getData(), node);
			}
			for (GraphConnection connection : graph.getConnections()) {
				((ISelfStyleProvider) labels).selfStyleConnection(connection.getData(), connection);
			}
		}
		if (layoutAlgorithm != null) {
			layoutAlgorithm.applyLayout(graph.getNodes(), false);
		}
	}

	@Override
	protected Widget doFindInputItem(Object element) {
		return element != null && element.equals(getInput()) ? graph : null;
	}

	@Override
	protected Widget doFindItem(Object element) {
		return findGraphItem(element);
	}

	@Override
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
		if (item instanceof GraphNode) {
			((GraphNode) item).setText(((ILabelProvider) getLabelProvider()).getText(element));
		}
	}

	@Override
	protected List<Object> getSelectionFromWidget() {
		List<Object> elements = new ArrayList<>();
		for (GraphItem item : graph.getSelection()) {
			elements.add(item.getData());
		}
		return elements;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected void setSelectionToWidget(List elements, boolean reveal) {
		List<GraphItem> items = new ArrayList<>();
		if (elements != null) {
			for (Object element : elements) {
				GraphItem item = findGraphItem(element);
				if (item != null) {
					items.add(item);
				}
			}
		}
		graph.setSelection(items.toArray(new GraphItem[0]));
	}

	@Override
	public void reveal(Object element) {
		// the graph has no scroll bars
	}
}
