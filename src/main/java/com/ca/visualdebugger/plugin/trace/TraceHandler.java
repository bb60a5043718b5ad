package com.ca.visualdebugger.plugin.trace;

import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.BacktraceLogMessage.TraceLogRecord;
import com.ca.visualdebugger.plugin.controller.GraphController;
import com.ca.visualdebugger.plugin.dev.TraceDataProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Saves the statement trace of the current debug session as a session folder, and loads one into the
 * Graphical View.
 */
public class TraceHandler {
	
	private static TraceHandler instance;
	
	private TraceHandler() {
		
		//private default constructor
	}
	
	public static TraceHandler getInstance() {
		if(instance == null) {
			instance = new TraceHandler();
		}
		return instance;
	}
	
	/**
	 * Saves the current session into the folder that the user picks.
	 */
	public void saveTraceData() {
		debugSession session = GraphController.getInstance().getDebugSession();
		if(session == null) {
			return;
		}
		DirectoryDialog dlg = new DirectoryDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
		String pathToFolder = dlg.open();
		if(pathToFolder == null) {
			return;
		}
		try {
			saveTraceData(session, new File(pathToFolder));
		} catch (IOException e) {
			throw new IllegalStateException("The trace cannot be saved in " + pathToFolder, e);
		}
	}
	
	/**
	 * Writes the session's trace, one line "PROGRAM STATEMENT text" a record, its title and the
	 * archives of its programs into the folder, as a session folder that loadTraceData reads.
	 */
	public void saveTraceData(debugSession session, File folder) throws IOException {
		List<String> lines = new ArrayList<String>();
		Set<String> programs = new LinkedHashSet<String>();
		for(TraceLogRecord record : new ArrayList<TraceLogRecord>(session.getTracelog())) {
			lines.add(record.program + " " + record.firstStatement + (record.text == null ? "" : " " + record.text));
			programs.add(record.program);
		}
		Files.write(new File(folder, session.getName() + ".trace").toPath(), lines);
		Files.write(new File(folder, "session.properties").toPath(),
				List.of("title=" + session.getTitle(), "batch=" + session.isBatch()));
		for(String program : programs) {
			debugFile file = session.getFile(program);
			if(file != null) {
				Files.copy(file.getResource().getLocation().toFile().toPath(), new File(folder, program + ".intertest").toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
	
	/**
	 * Loads the session folder of the trace file that the user picks, if a folder with one is picked.
	 */
	public void loadTraceData() {
		File traceFile = TraceDataProvider.getInstance().getTraceFile();
		if(traceFile != null) {
			loadTraceData(traceFile.getParentFile());
		}
	}
	
	/**
	 * Has the debugger read the session folder, then shows it in the Graphical View.
	 */
	public void loadTraceData(File folder) {
		try {
			GraphController.getInstance().refresh(Debug.getInstance().load(folder));
		} catch (Exception e) {
			throw new IllegalStateException("The trace cannot be loaded from " + folder, e);
		}
	}
}
