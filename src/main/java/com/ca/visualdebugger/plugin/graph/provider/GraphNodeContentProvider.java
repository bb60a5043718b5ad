/*
 * Gives Zest the outgoing links of a Node: the target of each of its source edges, in edge order,
 * so a target reached by two edges appears twice. Any other entity raises a RuntimeException.
 */
package com.ca.visualdebugger.plugin.graph.provider;

import com.ca.visualdebugger.plugin.model.Edge;
import com.ca.visualdebugger.plugin.model.Node;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.zest.core.viewers.IGraphEntityContentProvider;

public class GraphNodeContentProvider extends ArrayContentProvider implements IGraphEntityContentProvider {

	@Override
	public Object[] getConnectedTo(Object entity) {
		if(entity instanceof Node) {
			Node node = (Node) entity;
			ArrayList<Node> connectedNodes = new ArrayList<>();
			for (Edge sourceEdge : node.getSourceEdges()) {
				connectedNodes.add(sourceEdge.getToNode());
			}
			return connectedNodes.toArray();
		} else {
			throw new RuntimeException("Type not supported "
					+ entity.getClass().toString());
		}
	}

}
