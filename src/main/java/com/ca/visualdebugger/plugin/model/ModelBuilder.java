package com.ca.visualdebugger.plugin.model;

import com.ca.intertest.tools.BacktraceLogMessage;
import com.ca.intertest.tools.BacktraceLogMessage.TraceLogRecord;
import com.ca.visualdebugger.plugin.controller.GraphController;
import com.ca.visualdebugger.plugin.parser.CobolVerb;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The ModelBuilder is responsible for building the model.
 */
public class ModelBuilder {
	
	// map containing a mapping between statement number and a verb
	// that is associated to this statement number 
	// used to optimize the algorithm and avoid to search the listing for each request of the same program name  	
	private Map<Integer, CobolVerb> statementList;
	
	// boolean variable that is set true if difference build
	private boolean deltaBuild = false;

	// getters
	public boolean isDeltaBuild(){return deltaBuild;}
	
	/**
	 * Create a TraceLogRecord from a line 
	 * The line holds up to three tokens separated by blanks:<br>
	 * the program name, optionally the statement number,
	 * and optionally some remaining text<br>
	 * 01 000003 Some text<br>
	 * @param line from the trace log entry
	 * @return the trace log record, or null if the line is empty
	 */
	private TraceLogRecord createTraceLogRecord(String line)
	{
		// split the token into 3 parts
		String[] entryTokens = line.trim().split("[ ]+", 3);
		
		// A blank or whitespace-only line splits into one empty token, so it yields null.
		if (entryTokens.length > 0 && entryTokens[0].isEmpty())
			return null;
				
		// TraceLogRecord is an inner class, so it needs an enclosing BacktraceLogMessage instance.
		TraceLogRecord traceLogRecord = (new BacktraceLogMessage()).new TraceLogRecord();

		// filled the program property in traceLogEntry
		traceLogRecord.program = entryTokens[0];
				
		// filled firstStatment in traceLogEntry
		try {
			// Example: "01 000003 Some text" gives program "01", firstStatement 3 and text "Some
			// text". A non-numeric second token gives -1. With a single token, firstStatement
			// keeps its default.
			if (entryTokens.length > 1) 			
				traceLogRecord.firstStatement =  Integer.parseInt(entryTokens[1]);			
	    } catch (NumberFormatException e) {
	    	traceLogRecord.firstStatement = -1;
    	}
		// filled text in traceLogEntry
		// only if entryTokens as length = 3
		if (entryTokens.length == 3)
			traceLogRecord.text = entryTokens[2];
								
		return traceLogRecord;
	}
	
	/**
	 * build the model according to the trace log
	 * 
	 * @param model the current model
	 * @param traceLogEntries contains the new trace log
	 * @param isTransmittedTrace true to try a differential build
	 * @return updated model
	 */		
	public GraphSession build(GraphSession model, List<?> traceLogEntries, boolean isTransmittedTrace) {		
    	
		// A fresh session is always filled. It is swapped for the old model only once every old
		// entry has matched.
		GraphSession workModel = new GraphSession();
				
		// The trace log used by the graph before replacing it
		// We take the log in the GraphController and not the model
		// because we need the old one to do the comparison.
		List<TraceLogRecord> traceLogOld = GraphController.getInstance().getTraceLog();		
		
		int currentStatementNumber = 0;
		String currentProgramName = null;
		// Starts at -1 because it is incremented before use, so the first entry gets index 0.
		int traceLogIndex = -1;
		int traceLogIndexOld = 0;
		
		String lastCallerName = null;
		String lastParagraphName = null;
		
		ProgramNode programNode = null;
		
		// check if the model is empty : never build before or sessionClose before
		if (model == null || model.getNodes().isEmpty())
			isTransmittedTrace = false;

		// data is the new trace log
		for (Iterator<?> entryIterator = traceLogEntries.iterator(); entryIterator.hasNext();) 
		{
			
			// trace log can be in format string or in format TraceLogRecord
			// strings are converted into a TraceLogRecord
			
			TraceLogRecord traceLogRecord = null;
			Object objectLog = entryIterator.next();
			if (objectLog instanceof String)
				traceLogRecord = createTraceLogRecord((String)objectLog);
			else
				traceLogRecord = ((BacktraceLogMessage.TraceLogRecord)objectLog);		
			
			// optimization. if the graph is not empty, and the new trace starts with the old trace
			// then we do a differential build. 
			if (isTransmittedTrace)
			{
				// Each new entry is compared with the old entry at the same position. The <= lets
				// the index reach the old size; at that point the old log is a prefix of the new
				// one, and later entries are added to the existing model.
				if (traceLogIndexOld <= traceLogOld.size())   // very important the <= (not <)
				{
					if (traceLogIndexOld == traceLogOld.size())
					{
						workModel = model;
					}
					else
					{
						TraceLogRecord traceLogOldRecord = traceLogOld.get(traceLogIndexOld);
						if (!(traceLogRecord.program.equals(traceLogOldRecord.program)) 
							|| traceLogRecord.firstStatement != traceLogOldRecord.firstStatement)
						{
							// Once cleared, this stays false. The full rebuild continues in the
							// fresh workModel, which already holds every entry read so far.
							isTransmittedTrace = false;						
						}
					}
				}
			}
			
			// increase numbers
			traceLogIndexOld++;			
			// Both counters advance even for entries skipped below, so traceLogIndex stays the
			// position in traceLogEntries.
			traceLogIndex++;
			
			// treat the call; a blank line gave no record and is skipped below
			String pgmName = traceLogRecord == null ? null : traceLogRecord.program;
			
			if (pgmName == null || pgmName.isEmpty())
				continue;
						
			// Existing programs are reused. The index is only stored when a program first appears.
			programNode = workModel.addProgramNode(pgmName, traceLogIndex);
			statementList = programNode.getStatementList();
			
			// retrieve the current statement number
			int statementNumber = traceLogRecord.firstStatement;
			
			// if is set False if verb is not found
			Boolean verbFound = statementList.containsKey(statementNumber);
			
			// Statements not found in the program's listing are skipped, including the -1 from an
			// unparsable number. Caller and paragraph state stay untouched.
			if (!verbFound)
				continue;
					
			currentStatementNumber = statementNumber;
			currentProgramName = pgmName;
			CobolVerb cobolVerb = statementList.get(currentStatementNumber);
			
			// add the paragraph to the model
			String paragraphName = cobolVerb.getParagraph().getName();			
			workModel.addParagraph(paragraphName, pgmName, cobolVerb.getParagraph(), traceLogIndex);
			
			// from the beginning there is no caller, so we don't create the edge 
			// we only save the program name
			if (lastCallerName == null)
			{
				lastCallerName = pgmName;
			}
			else 
			{
				// A change of program adds a session-level edge and edges inside both programs.
				// lastParagraphName is updated here, so the paragraph step below adds no
				// intra-program edge for this transfer.
				if (!lastCallerName.equals(pgmName))
				{
					// add the program from the model
					workModel.addEdge(lastCallerName, pgmName, traceLogIndex);					
					
					// update the program names
					updateProgramLevel(workModel, lastCallerName, pgmName, lastParagraphName, paragraphName, traceLogIndex);
					
					// save the latest call information
					lastCallerName = pgmName;
					lastParagraphName = paragraphName;				
				}					
			}
			
			// paragraph
			// if it is the first paragraph captured, the link is not created
			if (lastParagraphName == null)
			{
				lastParagraphName = paragraphName;
			}
			else 
			{
				// A change of paragraph within the same program adds an edge inside that program.
				if (!lastParagraphName.equals(paragraphName))
				{
					// add the paragraph from the model
					programNode.addEdge(lastParagraphName, paragraphName, traceLogIndex);

					// save the latest call information
					lastParagraphName = paragraphName;
				}
			}
		}
		
		// The build counts as a delta only if no entry differed and every old entry was matched. A
		// new trace shorter than the old one falls back to workModel.
		if (isTransmittedTrace && traceLogIndexOld >= traceLogOld.size())
			this.deltaBuild = true;
		else
		{
			// set the value false as the build is not differential 
			this.deltaBuild = false;

			model = workModel;
		}

		// retrieve the current paragraph. 
		ProgramNode currentProgramNode = model.getProgramNode(currentProgramName);
		ParagraphNode paragraphNode = currentProgramNode == null ? null : currentProgramNode.findParagraphNodeByStmnt(currentStatementNumber);       
		// The current paragraph is looked up in the returned model, in the program of the last
		// statement number that was found.
		model.setCurrentParagraph(paragraphNode);     

		// set the trace log at the last entry
		GraphController.getInstance().setHistoryTraceLogIndex(traceLogIndex);			
		
		// inform the treatment of the new entry
		GraphController.getInstance().updateNewIndex(traceLogIndex);
		
		// The viewer is notified only after the history position and index have moved to the last
		// entry.
		GraphController.getInstance().getViewer().handleNoteDebug();

		return model;
	}	
	

	/*
	 * This methods update connection at the program level
	 * @param model: the model that we want to update
	 * @param lastCallerName: the source program 
	 * @param pgmName: the destination program
	 * @param lastParagraphName: the link connected to source program 
	 * @param paragraphName: the link connected to the destination program 
	 * @param traceLogIndex: the index in the history slider
	 */
	private void updateProgramLevel(GraphSession model, String lastCallerName, String pgmName, 
																String lastParagraphName, String paragraphName, int traceLogIndex)
	{
		// retrieve the source program node
		ProgramNode fromProgramNode = model.getProgramNode(lastCallerName);
		// retrieve the destination program node
		ProgramNode toProgramNode = model.getProgramNode(pgmName);
		
		// we have to check if this program is already included or not in the nodes lists
		// toNode
		fromProgramNode.addExternalProgramNode(toProgramNode, traceLogIndex);
		// fromNode
		toProgramNode.addExternalProgramNode(fromProgramNode, traceLogIndex);
		
		// add the edge, 'lastParagraphName' will be associated with fromProgramNode
		fromProgramNode.addEdge(lastParagraphName, pgmName, traceLogIndex);
		// add an edge, 'paragraphName' will be associated with toProgramNode
		toProgramNode.addEdge(lastCallerName, paragraphName, traceLogIndex);

	}
	
}
