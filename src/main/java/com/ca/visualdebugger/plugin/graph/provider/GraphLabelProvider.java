package com.ca.visualdebugger.plugin.graph.provider;

import com.ca.visualdebugger.plugin.model.Edge;
import com.ca.visualdebugger.plugin.model.Node;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.zest.core.viewers.EntityConnectionData;

/**
 * {@link GraphLabelProvider} implementation for model elements {@link Edge} and {@link Node}
 * @see {@link EntityConnectionData}, {@link Edge} and {@link Node}
 */
public class GraphLabelProvider extends LabelProvider {
	/**
	 * Overrides the method in order to return a valid string for {@link Edge} and {@link Node} objects.
	 */
	@Override
	public String getText(Object element) {
		if (element instanceof Node) {
			Node node = (Node) element;
			return node.getLabel();
		} else if (element instanceof Edge) {
			Edge edge = (Edge) element;
			return edge.getLabel();
		} else if (element instanceof EntityConnectionData) {
			return null;
		} else {
			throw new RuntimeException("Type not supported "
					+ element.getClass().toString());
		}
	}
}
