/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.widgets.Display;

import com.ca.intertest.common.IActionListener;
import com.ca.intertest.tools.BacktraceLogMessage;
import com.ca.intertest.tools.BacktraceLogMessage.TraceLogRecord;
import com.ca.intertest.tools.CVMI;
import com.ca.intertest.tools.CVMO;
import com.ca.intertest.tools.DebugMessage;

/**
 * A debug session: a folder, opened as a workspace project, with a PROGRAM.intertest archive per
 * program, a statement trace NAME.trace of lines "PROGRAM STATEMENT [text]" and, optionally,
 * session.properties with a title and batch=true.
 */
public class debugSession {

	private final IProject project;
	private final String title;
	private final boolean batch;
	private final Map<String, debugFile> files = new HashMap<>();
	private volatile ArrayList<TraceLogRecord> tracelog = new ArrayList<>();
	private final ArrayList<String> linelist = new ArrayList<>();
	private final Talker talker = new Talker();
	private final ListenerList<IDebugListener> debugListeners = new ListenerList<>();
	private volatile boolean finished;
	private volatile Thread replay;

	debugSession(IProject project) throws IOException {
		this.project = project;
		Properties properties = new Properties();
		File file = new File(getFolder(), "session.properties");
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			}
		}
		title = properties.getProperty("title", getFolder().getName());
		batch = Boolean.parseBoolean(properties.getProperty("batch"));
	}

	File getFolder() {
		return project.getLocation().toFile();
	}

	public String getName() {
		return project.getName();
	}

	public String getTitle() {
		return title;
	}

	/**
	 * @return the archive of the program, or null when the session has none
	 */
	public synchronized debugFile getFile(String program) {
		IFile archive = project.getFile(program + ".intertest");
		if (!archive.getLocation().toFile().exists()) {
			return null;
		}
		return files.computeIfAbsent(program, name -> new debugFile(archive));
	}

	synchronized Iterable<debugFile> getFiles() {
		return new ArrayList<>(files.values());
	}

	public IProject getResource() {
		return project;
	}

	public ArrayList<TraceLogRecord> getTracelog() {
		return tracelog;
	}

	public ArrayList<String> getLinelist() {
		return linelist;
	}

	public boolean isBatch() {
		return batch;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public Talker getTalker() {
		return talker;
	}

	public void addDebugListener(IDebugListener listener) {
		debugListeners.add(listener);
	}

	/**
	 * Sends an event whose source is the given object to the debug listeners, on the calling thread.
	 */
	public void fire(Object source) {
		debugEvent event = new debugEvent(source);
		for (IDebugListener listener : debugListeners) {
			listener.debugEventOccured(event);
		}
	}

	void fireOnUiThread(Object source) {
		Display.getDefault().syncExec(() -> fire(source));
	}

	/**
	 * @return the lines of the session's trace file, the first NAME.trace in name order
	 */
	ArrayList<String> readTrace() throws IOException {
		File[] traces = getFolder().listFiles((dir, name) -> name.endsWith(".trace"));
		if (traces == null || traces.length == 0) {
			throw new IOException("No .trace file in " + getFolder());
		}
		Arrays.sort(traces);
		return new ArrayList<>(Files.readAllLines(traces[0].toPath()));
	}

	static TraceLogRecord parse(String line) {
		String[] tokens = line.trim().split("\\s+", 3);
		TraceLogRecord record = new BacktraceLogMessage().new TraceLogRecord();
		record.program = tokens[0];
		record.firstStatement = tokens.length > 1 ? Integer.parseInt(tokens[1]) : 0;
		record.text = tokens.length > 2 ? tokens[2] : "";
		return record;
	}

	/**
	 * Reads the trace into the line list and the trace log at once, without stops.
	 */
	void load() throws IOException {
		linelist.clear();
		tracelog.clear();
		for (String line : readTrace()) {
			if (!line.isBlank()) {
				linelist.add(line);
				tracelog.add(parse(line));
			}
		}
	}

	/**
	 * Replays the trace on a background thread: each record is added to the trace log, then a stop
	 * goes to the debug listeners and the action listeners are told; at the end, the trace is logged.
	 * A session replayed or loaded before is first given a new trace log, which message 22 tells of, and
	 * its earlier replay stops.
	 */
	void replay(Iterable<IActionListener> actionListeners, long pause) throws IOException {
		ArrayList<String> lines = readTrace();
		Thread thread = new Thread(() -> {
			try {
				for (String line : lines) {
					if (replay != Thread.currentThread()) {
						return;
					}
					if (!line.isBlank()) {
						tracelog.add(parse(line));
						fire(new CVMO(new DebugMessage(1)));
						for (IActionListener listener : actionListeners) {
							listener.actionPerformed();
						}
						Thread.sleep(pause);
					}
				}
				fireOnUiThread(new CVMI(new DebugMessage(17)));
			} catch (InterruptedException e) {
				// a newer replay took its place
			}
		}, "Replay of " + getName());
		Thread previous = replay;
		replay = thread;
		if (previous != null) {
			previous.interrupt();
		}
		if (previous != null || !tracelog.isEmpty()) {
			tracelog = new ArrayList<>();
			fireOnUiThread(new CVMI(new DebugMessage(22)));
		}
		thread.start();
	}

	/**
	 * Stops the replay, and tells the listeners that the session is closed.
	 */
	void close() {
		Thread previous = replay;
		replay = null;
		if (previous != null) {
			previous.interrupt();
		}
		fireOnUiThread(new CVMI(new DebugMessage(26)));
	}
}
