package com.ca.visualdebugger.plugin.model;

import com.ca.intertest.tools.Statement;
import com.ca.visualdebugger.plugin.controller.GraphController;
import com.ca.visualdebugger.plugin.parser.CobolListingReader;
import com.ca.visualdebugger.plugin.parser.CobolMetadataReader;
import com.ca.visualdebugger.plugin.parser.CobolVerb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A directed link between two nodes. The traceLogIndexes list records every trace log index at which this
 * transfer happened. The list size is the frequency; countMembers is kept separately and is not
 * used for labels.
 */
public class Edge implements IGraphEntity 
{	
	private Node fromNode;
	private Node toNode;
	private Integer countMembers;
	private List<Integer> traceLogIndexes;

	/**
	 * Calling setSource and setTarget registers the edge in both nodes' edge lists, so
	 * constructing an Edge is enough to attach it to the graph.
	 */
	public Edge(Node fNode, Node tNode, int index) 
	{
		setSource(fNode);
		setTarget(tNode);
		countMembers = 1;
		traceLogIndexes = new ArrayList<Integer>();
		traceLogIndexes.add(index);
	}
	
	/*
	 * increase the counter of frequencies
	 */
	public void increaseCount()
	{
		countMembers++;
	}
	
	public void addTraceLogIndex(int index)
	{
		traceLogIndexes.add(index);
	}
	
	/**
	 * Counts the recorded indexes at or before the given one, scanning the whole list. Example:
	 * traceLogIndexes [2, 5, 9] with index 5 gives 2.
	 */
	public int getNumberOfTransfers(int index)
	{
		int numberOfTransfers = 0;
		Iterator<Integer> iterator = traceLogIndexes.iterator();
		while (iterator.hasNext())
		{
			Integer indexInHistory = iterator.next();
			if (indexInHistory <= index)
				numberOfTransfers++;
		}
		return numberOfTransfers;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) 
	{
		// Equality depends only on the two endpoints, so edges between the same nodes are equal
		// whatever their histories. hashCode follows the same rule.
		if (!(obj instanceof Edge))
			return false;
		
		Edge edge = (Edge)obj;
		
		if (!this.fromNode.equals(edge.getFromNode()) || !this.toNode.equals(edge.getToNode()))
			return false;
		
		return true;
	}

	/**
	 * @return the fromNode
	 */
	public Node getFromNode() {
		return fromNode;
	}

	/**
	 * @return the toNode
	 */
	public Node getToNode() {
		return toNode;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() 
	{
		return 37*this.fromNode.hashCode() + this.toNode.hashCode();			
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() 
	{
		return getFromNode() + "->" + getToNode();
	}
	
	/**
	 * The edge is first detached from the previous source, so it is listed in only one source node
	 * at a time. Passing null only detaches it.
	 */
	public void setSource(Node newSource) 
	{
		if (fromNode != null)
			fromNode.removeSourceEdge(this);
		
		fromNode = newSource;
		
		if (fromNode != null)
			fromNode.addSourceEdge(this);
	}

	public void setTarget(Node newTarget) 
	{
		if (toNode != null)
			toNode.removeTargetEdge(this);

		toNode = newTarget;

		if (toNode != null)
			toNode.addTargetEdge(this);		
	}	
	
	/**
	 * The shortcut assumes indexes were appended in increasing order, so the last one is the
	 * largest. Example: traceLogIndexes [2, 5, 9] gives "2" at history 6, "3" at 9, and "" at 1 instead of
	 * "0".
	 */
	public String getHistoryLabel()
	{
		if (traceLogIndexes.isEmpty())
			return "";
		
		// retrieve current position in the history
		int currentHistoryIndex = GraphController.getInstance().getHistoryTraceLogIndex();

		// if the history position is at the end we return the number of values
		if (currentHistoryIndex >= traceLogIndexes.get(traceLogIndexes.size() - 1))
			return Integer.toString(traceLogIndexes.size());
		
		// if not, we iterate over the values and count them
		Integer frequency = 0;
		Iterator<Integer> iterator = traceLogIndexes.iterator();
		while (iterator.hasNext()) 
		{
			Integer key = iterator.next();			
			if (key <= currentHistoryIndex) 	    		            	
				frequency ++;
		}
		
		if (frequency == 0) 
			return "";		
		else 
			return frequency.toString();
	}
	
	@Override
	public String getLabel()
	{
		if (traceLogIndexes.isEmpty())
			return "";
		
		return Integer.toString(traceLogIndexes.size());
	}
	
	/**
	 * i is an offset from the end of the list: 0 gives the last index and -1 the one before it.
	 * Any positive i is out of range.
	 */
	public Integer getTracelogIndex(int i){
		return traceLogIndexes.get(traceLogIndexes.size()+i-1);
	}
	
    /**
     * Returns the live list, so changes made through it alter this edge.
     */
    public List<Integer> getTraceLogIndexes()
    {
    	return traceLogIndexes;
    }
	
	/**
	 * If the edge source is a program, then this method returns the label of the source.
	 * If the edge source is a paragraph, then this method retrieves the label of the program that contains this paragraph  
	 * 
	 * @return the program name
	 */
	public String getProgramNameSourceNode()
	{
		String programName = null;
		// Returns null when the source is neither a ProgramNode nor a ParagraphNode.
		if (this.fromNode instanceof ProgramNode)
			programName = this.fromNode.getLabel();	
		if (this.fromNode instanceof ParagraphNode)
			programName = ((ParagraphNode) this.fromNode).getParagraphLabel().getProgramName();
		
		return programName;
	}
	
	/**
	 * get the source code line from a statement number
	 * 
	 * @param name: name of the program
	 * @param statementNumber: the statement number used in COBOL listing file
	 *
	 * @return the source line in the listing, or an empty string on error
	 */	
	public String getLineByStatementNumber(int statementNumber, String name)
	{
		// Both readers are looked up from the named program's debug file on every call.
		CobolMetadataReader cobolReader = CobolMetadataReader.getMetadataReaderFor(GraphController.getInstance().getdebugFile(name));
		CobolListingReader cobolListingReader = CobolListingReader.getListingReaderFor(GraphController.getInstance().getdebugFile(name));
					
		try
		{
			CobolVerb cobolVerb = cobolReader.getVerbByStatementNumber(statementNumber);
			Statement statement = cobolVerb.getStatement();
			int lineNumber = statement.getLine();
			return cobolListingReader.getSourceLine(lineNumber);
		} catch(Exception e)
		{
			System.out.println("ERROR: VisualDebugger: Trace data is out of sync with the listings");  //$NON-NLS-1$
			return "";
		}
		
	}

}
