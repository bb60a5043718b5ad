package com.ca.visualdebugger.plugin.model;

import com.ca.visualdebugger.plugin.controller.GraphController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base graph vertex. It keeps its outgoing (source) and incoming (target) edges and the trace log
 * index at which it first appeared.
 */
public class Node implements IGraphEntity 
{
	
	private int traceLogIndex;	
	private boolean firstNode;
	private String label;
	private List<Edge> sourceEdges;
	private List<Edge> targetEdges;
	
	/**
	 * Constructor Node
	 */
	public Node(int idx)
	{
		sourceEdges = new ArrayList<Edge>();
		targetEdges = new ArrayList<Edge>();	
		// getHistoryLabel uses this index to hide the node earlier in the history.
		this.traceLogIndex = idx;	
		firstNode = false;
	}
	/**
	 * find a link between two graph objects (source and target)
	 *
	 * @param toNodeLabel the label of the target object
	 * @return a link if exists otherwise null
	 */

	public Edge findSourceEdge(String toNodeLabel) 
	{
		// Matches on the target node's label and returns the first hit. toNodeLabel must not be
		// null.
		Iterator<Edge> iterator = sourceEdges.iterator();
		Edge edge = null;
		while (iterator.hasNext()) 
		{
			edge = iterator.next();
			if (toNodeLabel.equals(edge.getToNode().getLabel()))
				return edge;      	
		}
		
		return null;
	}
	
	/**
	 * find a link between two graph objects (target and source)
	 *
	 * @param fromNodeLabel the label of the source object
	 * @return a link if exists otherwise null
	 */

	public Edge findTargetEdge(String fromNodeLabel) 
	{
		Iterator<Edge> iterator = targetEdges.iterator();
		Edge edge = null;
		while (iterator.hasNext()) 
		{
			edge = iterator.next();
			if (fromNodeLabel.equals(edge.getFromNode().getLabel()))
				return edge;      	
		}
		
		return null;
	}
	
	
	//setters
	public void setFirstNode (boolean state) {firstNode = state;}
	
	//getters
	public boolean isFirstNode(){return firstNode;}
	
	/**
	 * Get the label of the node if the node exists at the current history position
	 * @return the label, or an empty string
	 */
	public String getHistoryLabel() 
	{		
        // The node is hidden while the history position is before its first appearance. Example:
        // index 4 at history 3 gives "".
        if (GraphController.getInstance().getHistoryTraceLogIndex() < traceLogIndex)
        	return "";
        
		return label;
	}	
	
	/**
	 * Get the label of the node
	 * @return Return the label
	 */
	@Override
	public String getLabel() 
	{		
		return label;
	}	

	/**
	 * Set the label of the node
	 * @param label the label
	 */
	public void setLabel(String label) 
	{		
		this.label = label;
	}	
		
	/**
	 * Add new source edge to the edge list
	 * @param edge the new edge
	 */
	public void addSourceEdge(Edge edge) 
	{
		// There is no duplicate check; Edge.setSource is what keeps one entry per edge.
		this.sourceEdges.add(edge);
	}
	
	/**
	 * Add new target edge to the edge list
	 * @param edge the new edge
	 */
	public void addTargetEdge(Edge edge) 
	{
		this.targetEdges.add(edge);
	}

	/**
	 * @return the sourceEdges
	 */
	public List<Edge> getSourceEdges() 
	{
		return sourceEdges;
	}

	/**
	 * @return the targetEdges
	 */
	public List<Edge> getTargetEdges() 
	{
		return targetEdges;
	}

	/**
	 * remove a source edge from the source edge list
	 * @param edge the removed edge
	 */
	public void removeSourceEdge(Edge edge) 
	{
		// remove relies on Edge.equals, so it drops the first edge with the same endpoints, which
		// may not be this instance.
		this.sourceEdges.remove(edge);
	}
	
	/**
	 * remove a target edge from the target edge list
	 * @param edge the removed edge
	 */
	public void removeTargetEdge(Edge edge) 
	{
		this.targetEdges.remove(edge);
	}	
	
    public int getTraceLogIndex()
    {
    	return this.traceLogIndex;
    }
	
}
