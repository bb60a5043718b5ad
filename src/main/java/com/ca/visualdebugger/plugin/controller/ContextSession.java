package com.ca.visualdebugger.plugin.controller;

import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.BacktraceLogMessage;
import com.ca.visualdebugger.plugin.model.GraphSession;

import java.util.List;

/**
 * 
 * This class stores the mapping of a debug session to its graph session,
 * its trace log and the navigation state
 *
 */
public class ContextSession {

	/**
	 * starting source session
	 */
	private debugSession debugSession;
	
	/**
	 * graph session bound to the debug session
	 */
	private GraphSession graphSession;
	
	/**
	 * index where the flow is located during navigation
	 */
	private int historyIndex;
	
	/**
	 * All transitions flow according to the trace log
	 */
	@SuppressWarnings("restriction")
	private List<BacktraceLogMessage.TraceLogRecord> traceLog;
	
	/**
	 * Only stored and returned here; it stays null until set.
	 */
	private String pathToListings;
	
	/**
	 * Constructor
	 */
	@SuppressWarnings("restriction")
	public ContextSession(debugSession debugSession, GraphSession graphSession, int historyIndex) {
		this.debugSession = debugSession;
		this.graphSession = graphSession;
		this.historyIndex = historyIndex;
	}

	public String getPathToListings() {
		return pathToListings;
	}

	public void setPathToListings(String pathToListings) {
		this.pathToListings = pathToListings;
	}
	
	@SuppressWarnings("restriction")
	public List<BacktraceLogMessage.TraceLogRecord> getTraceLog() {
		return traceLog;
	}

	@SuppressWarnings("restriction")
	public void setTraceLog(List<BacktraceLogMessage.TraceLogRecord> traceLog) {
		this.traceLog = traceLog;
	}

	public debugSession getDebugSession() {
		return debugSession;
	}

	public void setDebugSession(debugSession debugSession) {
		this.debugSession = debugSession;
	}

	public GraphSession getGraphSession() {
		return graphSession;
	}

	public void setGraphSession(GraphSession graphSession) {
		this.graphSession = graphSession;
	}

	/**
	 * No range check; callers keep the index within the trace log.
	 */
	public void setHistoryIndex(int i) {
		historyIndex = i;		
	}
	
	public int getHistoryIndex() {
		return historyIndex;
	}

}
