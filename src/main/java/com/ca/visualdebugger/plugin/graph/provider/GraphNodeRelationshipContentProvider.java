/*
 * Gives Zest the edges that link one Node to another: it scans the source node's outgoing edges
 * and keeps those whose target equals dest. An empty result comes back as null, not as an empty
 * array, and non-Node arguments raise a RuntimeException.
 */
package com.ca.visualdebugger.plugin.graph.provider;

import com.ca.visualdebugger.plugin.model.Edge;
import com.ca.visualdebugger.plugin.model.Node;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.zest.core.viewers.IGraphEntityRelationshipContentProvider;

public class GraphNodeRelationshipContentProvider extends ArrayContentProvider implements IGraphEntityRelationshipContentProvider {

	@Override
	public Object[] getRelationships(Object source, Object dest) {
		if(source instanceof Node && dest instanceof Node) {
			Node src = (Node) source;
			Node dst = (Node) dest;
			
			ArrayList<Edge> relations = new ArrayList<Edge>();
			for (Edge srcEdge : src.getSourceEdges()) {
				if (srcEdge.getToNode().equals(dst)) {
					relations.add(srcEdge);
				}
			}
			
			if( relations.size() > 0) {
				return relations.toArray();
			} else {
				return null;
			}
		}else {
			throw new RuntimeException("Type not supported "
					+ source.getClass().toString() + " or " + dest.getClass().toString());
		}
	}

}
