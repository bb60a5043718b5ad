package com.ca.visualdebugger.plugin.model;

import com.ca.visualdebugger.plugin.parser.CobolLabel;

/**
 * A paragraph of a COBOL program in the graph. Its label is the paragraph's name.
 */
public class ParagraphNode extends Node 
{
	// label of the paragraph in the program's metadata
	private CobolLabel paragraphLabel;
	
	/**
	 * Constructor Node
	 * @param label The name of the paragraph
	 * @param paragraphLabel the paragraph label
	 * @param idx index
	 */
	public ParagraphNode(String label, CobolLabel paragraphLabel, int idx)
	{
		super(idx);
		this.setLabel(label);
		this.paragraphLabel = paragraphLabel;
	}
	
	public CobolLabel getParagraphLabel() {
		return paragraphLabel;
	}
}
