package com.ca.visualdebugger.plugin.model;

import com.ca.visualdebugger.plugin.controller.GraphController;
import com.ca.visualdebugger.plugin.parser.CobolLabel;
import com.ca.visualdebugger.plugin.parser.CobolListingReader;
import com.ca.visualdebugger.plugin.parser.CobolMetadataReader;
import com.ca.visualdebugger.plugin.parser.CobolVerb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A program in the graph. It holds its paragraphs and the programs it exchanged control with, both
 * keyed by name. Its readers and statement map come from the program's debug file.
 */
public class ProgramNode extends Node 
{
	// map contains all paragraph child of this program
	private Map<String, ParagraphNode> paragraphMap;	
	
	// map contains all program called by this program
	private Map<String, ProgramNode> externalProgramMap;
		
    // CobolReader that contains the information of the corresponding input file/Listing
    private CobolMetadataReader cobolReader;
	
	// map containing a mapping between statement number and a verb
	// that is associated to this statement number
	// used to optimize the algorithm and avoid to search the listing for each request of the same program name  	
	private Map<Integer, CobolVerb> statementList;
	
	// listing code variable
    private CobolListingReader cobolListingReader;
	
	/**
	 * Constructor Node
	 * @param label The name of the program
	 * @param idx index
	 */
	public ProgramNode(String label, int idx)
	{
		super(idx);
		paragraphMap = new HashMap<String, ParagraphNode>();
		externalProgramMap = new HashMap<String, ProgramNode>();
		this.setLabel(label);
		statementList = null;

		// Building a program node reads the metadata and listing for its label, so that label's
		// debug file must be resolvable now.
		cobolReader = CobolMetadataReader.getMetadataReaderFor(GraphController.getInstance().getdebugFile(label));
		
		// optimize the algorithm for searching a verb in the listing file 
		// all verbs in a program are taken only once
		statementList = cobolReader.getVerbsByStatementNumber();
		
		cobolListingReader = CobolListingReader.getListingReaderFor(GraphController.getInstance().getdebugFile(label));

	}

	/**
	 * Constructor Node
	 * @param cloneNode the node to clone
	 * @param idx index
	 */
	public ProgramNode(ProgramNode cloneNode, int idx)
	{
		// This copy shares the original's readers and statement map but starts with empty maps and
		// no edges. Edges added in another program's view attach to the copy, not to the session
		// node.
		super(idx);
		paragraphMap = new HashMap<String, ParagraphNode>();
		externalProgramMap = new HashMap<String, ProgramNode>();
		this.setLabel(cloneNode.getLabel());
		this.cobolReader= cloneNode.getCobolReader();
		this.statementList = cloneNode.getStatementList();
		this.cobolListingReader = cloneNode.getCobolListingReader();
	}
	
	/**
	 * Add a paragraph node into this program, no duplication
	 * 
	 * @param paragraphName name of the paragraph
	 * @param paragraphLabel  the paragraph label 
	 * @return the paragraph node
	 */
	public ParagraphNode addParagraphNode(String paragraphName, CobolLabel paragraphLabel, int traceLogIndex)
	{		
		// search if the paragraph already exist in the map
		ParagraphNode paragraphNode = paragraphMap.get(paragraphName);
		// An existing paragraph is returned unchanged, and later trace log indexes are ignored.
		if (paragraphNode != null) {
			return paragraphNode;
		}
			
		// not found, create new one
		paragraphNode = new ParagraphNode(paragraphName, paragraphLabel, traceLogIndex);
		
		// if first paragraph and first program, update it
		if (paragraphMap.isEmpty() && this.isFirstNode() && !paragraphNode.isFirstNode()) 
			paragraphNode.setFirstNode(true);
		
		// add paragraph node into map
		paragraphMap.put(paragraphName, paragraphNode);		

		// Only the first paragraph of the first program becomes a first node.
		return paragraphNode;		
	}	
	
	/**
	 * Add a program node into the map of external programs, no duplication
	 * 
	 * @param programNode the program to add
	 * @param index the trace log index
	 * @return the external program node
	 */	
	public ProgramNode addExternalProgramNode(ProgramNode programNode, int index)
	{
		// search if the program already exist in the map
		ProgramNode externalProgramNode = externalProgramMap.get(programNode.getLabel());
		// Keyed by label. Each program keeps its own copy, created with the index of the first
		// exchange.
		if (externalProgramNode == null) 
		{
			// not found, create new one
			externalProgramNode = new ProgramNode(programNode, index);
			externalProgramMap.put(programNode.getLabel(), externalProgramNode);
		} 		
		return externalProgramNode;		
	}
	
	/**
	 * The method addEdge manages the frequencies by checking if the
	 * edge already exists. If an edge already exists the method adds
	 * the trace log index to it
	 * 
	 * @param fromNodeName The name of the source node
	 * @param toNodeName The name of the destination node
	 * @param index the trace log index
	 * @return updated edge, or null if the source node is not found
	 */
	public Edge addEdge(String fromNodeName, String toNodeName, int index) 
	{
		// All the names given to this function can be a paragraph name or program name
		
		// search if the list of link contain link between fromName and toName 
		Node nodeFrom = paragraphMap.get(fromNodeName);
		// Names are looked up among paragraphs first and then among external programs. A paragraph
		// wins over a program with the same name.
		Node nodeTo = paragraphMap.get(toNodeName);
		
		// if nodeFrom does not exist, we search for the same program in the list of external links
		if (nodeFrom == null)			
			nodeFrom = externalProgramMap.get(fromNodeName);		
		
		// if we don't find the source node, we drop the processing of this link
		if (nodeFrom == null)
			return null;
		
		// if nodeTo does not exist, we search for the same program in the list of external links
		if (nodeTo == null)			
			nodeTo = externalProgramMap.get(toNodeName);	
			
		// check the label
		Edge edge = nodeFrom.findSourceEdge(toNodeName);
		// An existing edge from nodeFrom to a node with this label gets the index appended.
		// Otherwise a new edge attaches itself to both nodes.
		if (edge == null) 
			edge = new Edge(nodeFrom, nodeTo, index);
		 else 
		 	edge.addTraceLogIndex(index);			
		
		return edge;
	}
	
	
	/**
	 * Find the paragraph node of this program that contain the coming statement number 
	 * We search the first stamentNumber that include the coming paragraph in pargraph label
	 * 
	 * @param stmntNumber the statement number
	 * @return paragraph node
	 */
	public ParagraphNode findParagraphNodeByStmnt(int stmntNumber)
	{	
		// search first in the list of statement
		CobolVerb verb = statementList.get(stmntNumber);
		// When the statement is known, its paragraph name decides the result, which may be null,
		// and the label scan below is not tried.
		if (verb != null)
		{
			String paragraphName = verb.getParagraph().getName();
			if (paragraphName != null && !paragraphName.isEmpty())
				return getParagraphNode(paragraphName);			
		}
		// get paragraph node from list of paragraph node
		Iterator<ParagraphNode> paragraphIterator = paragraphMap.values().iterator();
		// Fallback: a paragraph whose label starts at exactly this statement number.
		while (paragraphIterator.hasNext()) 
		{
			ParagraphNode paragraphNode = paragraphIterator.next();
			if (paragraphNode.getParagraphLabel() != null &&  paragraphNode.getParagraphLabel().getStatementNumber() == stmntNumber) 			
				return paragraphNode; 			
		}
		return null;
	}
	
	/**
	 * Find the paragraph node of this program that contain the given line number 
	 * 
	 * @param lineNumber line number in the listing
	 * @return paragraph node
	 */
	public ParagraphNode findParagraphNodeByLine(int lineNumber)
	{	
		//search first in the list of statement
		CobolVerb verb = cobolReader.getVerbByLine(lineNumber);

		// if verb is null, then search in the paragraph label to find the paragraph name
		if (verb == null)
		{
			// get paragraph node from list of paragraph node
			Iterator<ParagraphNode> paragraphIterator = paragraphMap.values().iterator();
			// Fallback: a paragraph whose label starts at exactly this listing line.
			while (paragraphIterator.hasNext()) 
			{
				ParagraphNode paragraphNode = paragraphIterator.next();
				if (paragraphNode.getParagraphLabel() != null &&  paragraphNode.getParagraphLabel().getFirstLineNumber() == lineNumber) 			
					return paragraphNode; 			
			}
			return null;
		}

		// if the verb is not null we search into the paragraph list for the paragraph having the name
		// indicate in the current verb paragraph
		String paragraphName = verb.getParagraph().getName();
		// Returns null if that paragraph has not yet been reached in this program.
		return  paragraphMap.get(paragraphName);				
	}
	
	/*
	 * Returns the line number of the ID Division of the current program in the listing.
	 * @return the program line number in the listing
	 */
	public int getProgramLineInListing()
	{
		return cobolReader.getIdDivisionLine();
	}
	
	/**
	 * The method <code>getNodes</code> returns a collection of external programs and paragraph.
	 * @return List of nodes
	 */
	public List<Node> getNodes() 
	{
		// Returns a new list with paragraphs first and then external programs, each group in
		// HashMap order.
		ArrayList<Node> nodes = new ArrayList<Node>();
		nodes.addAll(paragraphMap.values());
		nodes.addAll(externalProgramMap.values());
		return nodes;
	}	
	
	
	// getters
	public Map<Integer, CobolVerb> getStatementList()
	{
		// Returns the shared map that copies also hold, so changes to it affect every node that
		// shares it.
		return statementList;
	}
	
	/**
	 * gets the paragraph node from the map of paragraph nodes. 
	 * 
	 * @param name of the paragraph node name
	 * 
	 * @return the paragraph Node object as saved in the map.
	 */		
	public ParagraphNode getParagraphNode(String name) 
	{
		return paragraphMap.get(name);
	}	
	
	/**
	 * gets the external program node from the map of external program node. 
	 * 
	 * @param name the external program node name 
	 * 
	 * @return the program Node object as saved in the map.
	 */		
	public ProgramNode getExternalProgramNode(String name) 
	{
		return externalProgramMap.get(name);
	}	
	
	// Getters
	public CobolListingReader getCobolListingReader() {
		return cobolListingReader;
	}
	
	public CobolMetadataReader getCobolReader() {
		return cobolReader;
	}
}
