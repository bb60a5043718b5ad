package com.ca.visualdebugger.plugin.model;

import com.ca.visualdebugger.plugin.parser.CobolLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model of one build: program nodes keyed by name, plus the last paragraph reached by the trace.
 */
public class GraphSession {
	
	// map that contain program objects
	private Map<String, ProgramNode> programMap = new HashMap<String, ProgramNode>();	
	
	// point to last paragraph of the current execution flow
	private ParagraphNode currentParagraph; 

	/**
	 * Add a program node into the map, no duplication
	 * 
	 * @param programName name of the program
	 * @return the program node
	 */	
	public ProgramNode addProgramNode(String programName, int traceLogIndex)
	{
		// search if the program already exist in the map
		ProgramNode programNode = programMap.get(programName);
		// An existing node is returned unchanged, so a program keeps the trace log index where it
		// first appeared.
		if (programNode != null)
			return programNode;
			
		// not found, create new one
		programNode = new ProgramNode(programName, traceLogIndex);
		
		// if first program, update it
		if (programMap.isEmpty())
			programNode.setFirstNode(true);
		
		// add program node into map
		programMap.put(programName, programNode);		
			
		// Only the program added to an empty map is marked as the first node.
		return programNode;		
	}
	
	
	/**
	 * The method addEdge manages the frequencies by checking if the
	 * edge already exists. If an edge already exists the method adds
	 * the trace log index to it
	 * 
	 * @param fromProgramName The name of the source program
	 * @param toProgramName The name of the destination program
	 * @param index the trace log index
	 * @return updated edge
	 */
	public Edge addEdge(String fromProgramName, String toProgramName, int index) 
	{
		// search if the caller and callee programs exist in the model
		ProgramNode programFrom = programMap.get(fromProgramName);
		ProgramNode programTo = programMap.get(toProgramName);
						
		// edges Between nodes in different programs 
		// note:we don't use ProgramToProgram.findTargetEdge(toName)
		// because as programTo and ProgramFrom do exist,
		// The edge from the programTo ->programFrom is not taken into account
		Edge edge = programFrom.findSourceEdge(toProgramName);
		if (edge == null) 
		{
			// The new edge attaches itself to both program nodes. That is the only place it is
			// stored.
			edge = new Edge(programFrom, programTo, index);			
		} 
		else 
		{
			edge.addTraceLogIndex(index);
		}
		
		return edge;
	}
	
	
	/**
	 * Add a paragraph node into the indicated program, no duplication
	 * 
	 * @param paragraphName name of the paragraph
	 * @param programName name of the program
	 * @param paragraphLabel  the paragraph label 
	 * 
	 * @return the program node, or null if the program is not found
	 */	
	public ProgramNode addParagraph(String paragraphName, String programName, CobolLabel paragraphLabel, int traceLogIndex)
	{
		// retrieve the corresponding program in the map
		ProgramNode program = programMap.get(programName);
		// For an unknown program no paragraph is added.
		if (program == null)
			return null;
							
		// add a new paragraph 
		program.addParagraphNode(paragraphName, paragraphLabel, traceLogIndex);	
			
		return program;		
	}
	
	
	/**
	 * The method <code>getNodes</code> returns a collection of program nodes.
	 * @return List of nodes
	 */
	public List<Node> getNodes() 
	{
		// Returns a new list on every call, in HashMap order, which is not the order programs were
		// added.
		return new ArrayList<Node>(programMap.values());
	}

	
	/**
	 * Get the current paragraph
	 * @return a node Paragraph
	 */
	public ParagraphNode getCurrentParagraph()
	{
		return this.currentParagraph;
	}
	
	/**
	 * Get the current program
	 * @return a node program
	 */
	public ProgramNode getCurrentProgram()
	{
		// Returns null when there is no current paragraph or it has no label.
		if (this.currentParagraph == null)
			return null;
		
		if (this.currentParagraph.getParagraphLabel() == null)
			return null;
		
		return programMap.get(this.currentParagraph.getParagraphLabel().getProgramName());
	}
		
	/**
	 * Set the current last paragraph
	 * @param currentParagraph the current last paragraph
	 */
	public void setCurrentParagraph(ParagraphNode currentParagraph) {
		this.currentParagraph = currentParagraph;
	}

	
	/**
	 * gets the node from the maps of nodes. 
	 * 
	 * @param programName name of the program
	 * 
	 * @return the Node object as saved in the map.
	 */		
	public ProgramNode getProgramNode(String programName) 
	{
		return programMap.get(programName);
	}	

}
