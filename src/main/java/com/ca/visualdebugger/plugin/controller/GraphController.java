/*
 * Keeps one graph context per debug session, keyed by session name, and builds a graph model from
 * that session's trace log or line list after filtering it down to entries of COBOL programs.
 * Debug calls debugEventOccured at each stop; it swaps in the session's context, extends the
 * existing model through ModelBuilder, picks fixed or random layout from how many nodes appeared,
 * and refreshes the GraphicalView. Most UI work needs a view passed to setView first, and many
 * methods return early or skip steps while it is null. The history index in the current context
 * caps which edge trace indexes feed the editor arrows and the last-statements menu.
 * findTraceLogRecord maps those 1-based indexes back into the filtered trace log.
 */
package com.ca.visualdebugger.plugin.controller;

import com.ca.intertest.common.IActionListener;
import com.ca.intertest.common.IViewConnector;
import com.ca.intertest.common.XMLTraceUtils;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.BacktraceLogMessage;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.visualdebugger.plugin.model.Edge;
import com.ca.visualdebugger.plugin.model.GraphSession;
import com.ca.visualdebugger.plugin.model.ModelBuilder;
import com.ca.visualdebugger.plugin.model.Node;
import com.ca.visualdebugger.plugin.model.ParagraphNode;
import com.ca.visualdebugger.plugin.model.ProgramNode;
import com.ca.visualdebugger.plugin.parser.CobolListingReader;
import com.ca.visualdebugger.plugin.parser.CobolMetadataReader;
import com.ca.visualdebugger.plugin.trace.TraceHandler;
import com.ca.visualdebugger.plugin.views.GraphicalView;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Receives workbench property changes and Debug action callbacks, and registers itself with Debug
 * as a view so it gets stop events.
 */
public class GraphController implements IPropertyChangeListener, IActionListener, IViewConnector {

	public static final String EDGE_ANNOTATION_TYPE = "com.ca.visualdebugger.lister.edge";
	private static GraphController instance = null;
	/**
	 * Used only to save and load trace data, and shared by every controller.
	 */
	private static TraceHandler traceHandler = TraceHandler.getInstance();

	private GraphicalView view;
	/**
	 * Keyed by debugSession.getName(). The current context is usually one of these values, but the
	 * constructor and resetCurrentSession create contexts that are not stored here.
	 */
	private Map<String, ContextSession> contextSessionMap = new HashMap<String, ContextSession>();
	/**
	 * Methods dereference this without a null check, so it must always hold a context; the
	 * constructor sets one before anything else runs.
	 */
	private ContextSession currentContext;
	private ModelBuilder modelBuilder;
	private static Debug debug;
	private Boolean debugStarted = false;
	/**
	 * Fires "TransactionChange" on the UI thread after each stop and each refresh.
	 */
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	/**
	 * Starts from the toggle command's state when the controller is built and changes later only
	 * through setSyncToggle. It gates editor arrows and the focus on the executing node.
	 */
	private boolean syncToggleOn;

	/**
	 * Parallel to lastCallMenuStatementPositions: entry k of each describes the same menu item,
	 * because setLastTransitionStatements appends to both or to neither.
	 */
	private List<String> lastCallMenuStatements = new ArrayList<String>();
	private List<Integer> lastCallMenuStatementPositions = new ArrayList<Integer>();

	public GraphController() {
		debug = Debug.getInstance();
		currentContext = new ContextSession(debug.getLoadedSession(), null, 0);
		// Reads the toggle's current state so the synchronization setting matches the toolbar from
		// the start.
		syncToggleOn = (boolean) PlatformUI.getWorkbench().getService(ICommandService.class)
				.getCommand("com.ca.visualdebugger.plugin.ui.ToggleSynchronizeCommand")
				.getState("org.eclipse.ui.commands.toggleState").getValue();
		modelBuilder = new ModelBuilder();
		// Registers as a view and as an action listener, so Debug calls debugEventOccured and
		// actionPerformed on this object.
		debug.addItemToViewsList(this);
		debug.addItemToActionListenerList(this);
	}

	/**
	 * The instance is created on the first call, but initDebugSessionListeners runs on every call.
	 * It registers listeners for whatever sessions exist at that moment.
	 */
	public static synchronized GraphController getInstance() {
		if (instance == null) {
			instance = new GraphController();
		}
		initDebugSessionListeners();
		return instance;
	}

	/**
	 * With no graph built yet, this returns a new empty list rather than asking the graph session.
	 */
	public List<Node> getNodes(String programName) {
		if (currentContext.getGraphSession() == null) {
			return new ArrayList<Node>();
		}
		return currentContext.getGraphSession().getProgramNode(programName).getNodes();

	}

	public void saveGraphData() {
		traceHandler.saveTraceData();
	}

	public void loadGraphData() {
		traceHandler.loadTraceData();
	}

	/**
	 * Update maximum value of the slider, according to the passed maximum value
	 * 
	 * @param newIndex
	 *            integer value
	 */
	public void updateNewIndex(int newIndex) {
		// The controller can exist before its view does, so the slider update is skipped until
		// setView is called.
		if (view != null) {
			view.setHistorySliderMaximum(newIndex);
		}

	}

	/**
	 * Relies on getInstance having already assigned instance, which it does before calling this.
	 */
	private static void initDebugSessionListeners() {
		for (debugSession dbgSession : Debug.getInstance().getSessions())
			DebugSessionEventListener.register(dbgSession, instance);
		Debug.getInstance().addPropertyChangeListener(instance);
	}

	@Override
	/**
	 * Registers listeners for new debug sessions and drops the cached readers of
	 * changed debug files
	 * 
	 * @param event
	 *            The debug event.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// A newly announced debug session gets its own listener, so its later events reach this
		// controller.
		if (event.getProperty().equalsIgnoreCase("com.ca.intertest.ui.views.debug")) {
			if (event.getNewValue() instanceof debugSession) {
				debugSession dbgSession = (debugSession) event.getNewValue();
				DebugSessionEventListener.register(dbgSession, instance);
			}
		}
		if (event.getProperty().equalsIgnoreCase("DEBUG_FILE_CHANGED")) {
			if (event.getSource() instanceof debugFile) {
				debugFile source = (debugFile) event.getSource();
				if (event.getNewValue() instanceof Integer) {
					switch ((int) event.getNewValue()) {
					case 2:
					case 4:
						// Dropping the cached readers for this file makes the next
						// getMetadataReaderFor or listing lookup read it again.
						CobolMetadataReader.removeMetadataReaderFor(source);
						CobolListingReader.removeListingReaderFor(source);
						break;
					}
				}
			}
		}
	}

	/**
	 * Selects the node that has a ParagraphLabel near the line that is 'lineNum'
	 */
	public void selectNodeBasedOnListing(String programName, int lineNum) {
		// The listing-to-graph sync needs both a built graph and a view; otherwise it does
		// nothing.
		if (currentContext.getGraphSession() == null || view == null) {
			return;
		}

		ProgramNode programNode = currentContext.getGraphSession().getProgramNode(programName);

		if (programNode == null) {
			return;
		}

		// When the view's last selection source already names this program, the method returns and
		// leaves the graph selection as it is.
		if (view.getLastSourceProgramName() != null && view.getLastSourceProgramName().equals(programNode.toString())) {
			return;
		}

		// At program level, or for selection-change events, the line is mapped to a paragraph. At
		// transaction level the whole program node is selected instead.
		if (view.isProgramLevel() || view.isEventFiredFromSelectionChanged()) {
			ParagraphNode paragraphNode = programNode.findParagraphNodeByLine(lineNum);

			if (paragraphNode == null) {
				return;
			}

			// Selection moves only for events not fired from a selection change and only within
			// the program the view shows. It returns early if that paragraph was already the last
			// source.
			if (!view.isEventFiredFromSelectionChanged() && programName.equals(view.getSelectedProgramName())) {
				if (view.getLastSourceProgramName() != null && view.getLastSource() instanceof ParagraphNode
						&& paragraphNode.equals(view.getLastSource())) {
					return;
				}
				// Old edge arrows and highlighted connections are cleared before the new node is
				// selected and centred.
				AnnotationController.removeAllAnnotations();
				view.deselectAllConnections();
				view.setSelection(paragraphNode);
				view.centerOnNode(paragraphNode);
			}
		} else {
			AnnotationController.removeAllAnnotations();
			view.deselectAllConnections();
			view.setSelection(programNode);
			view.centerOnNode(programNode);
		}
	}

	/**
	 * Opens the ListerEditor for the given program and selects the given line in
	 * that given program
	 */
	public void positionEditorOnLine(String programName, int lineNum) {
		// The view's event-state flag is set before the editor selection changes, and the graph
		// view is activated again afterwards because opening the editor can take focus.
		ListerEditor editor = (ListerEditor) debug.openListerEditor(programName, currentContext.getDebugSession());

		if (editor == null) {
			return;
		}
		Position position = editor.getLinePosition(lineNum);
		view.updateEventstate(true);
		editor.selectAndReveal(position.getOffset(), position.getLength());
		activateGraphicalView();
	}

	/**
	 * Opens the ListerEditor for the given program and selects the given statement
	 * in that given program
	 */
	public void positionEditorOnStmt(String programName, int stmtNum) {
		// Same flow as positionEditorOnLine, but the position comes from a statement number
		// instead of a listing line.
		ListerEditor editor = (ListerEditor) debug.openListerEditor(programName, currentContext.getDebugSession());

		if (editor == null) {
			return;
		}
		Position position = editor.getStmntPosition(stmtNum);
		view.updateEventstate(true);
		editor.selectAndReveal(position.getOffset(), position.getLength());
		activateGraphicalView();
	}

	/**
	 * Puts arrow on the ListerEditor for the given program.
	 * 
	 */
	public void setAnnotationInEditor(String programName, Edge edge) {
		// Arrows are removed even when the edge is null or sync is off, so turning sync off leaves
		// none behind.
		AnnotationController.removeAllAnnotations();
		if (edge == null || !isSyncToggleOn()) {
			return;
		}
		final AnnotationController annotationController = AnnotationController.getInstance(programName);
		ListerEditor editor = (ListerEditor) debug.openListerEditor(programName, currentContext.getDebugSession());
		if (editor == null) {
			return;
		}
		// Only traversals at or before the history slider position are annotated.
		final List<Integer> indexes = adjustEdgeTraceLogIndexes(edge.getTraceLogIndexes());
		final List<Position> sources = new ArrayList<Position>();

		for (Integer i : indexes) {
			BacktraceLogMessage.TraceLogRecord t = findTraceLogRecord(i, edge);
			if (t == null) {
				continue;
			}
			final Position source = editor.getStmntPosition(t.firstStatement);
			// Several traversals can start at the same statement; Position equality compares
			// offset and length, so each source statement gets one arrow.
			if (!sources.contains(source)) {
				sources.add(source);
				// syncExec blocks until the runnable finishes, so the last element of sources it
				// reads is the position just added.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						annotationController.addEdgeAnnotation(edge, sources.get(sources.size() - 1));
					}
				});
			}
		}

		view.updateEventstate(true);
		// The editor reveals the most recent traversal's source statement.
		if (sources.size() > 0)
			editor.selectAndReveal(sources.get(sources.size() - 1).getOffset(),
					sources.get(sources.size() - 1).getLength());
		activateGraphicalView();
	}

	public final void addPropertyChangeListener(PropertyChangeListener current) {
		pcs.addPropertyChangeListener(current);
	}

	public final void removePropertyChangeListener(PropertyChangeListener current) {
		pcs.removePropertyChangeListener(current);
	}
	
	/**
	 * Updates the context and the graph of the given debug session
	 * @param session
	 */
	public void debugEventOccured(debugSession session) {
		// Set when a different session's context was current before this event. It forces a view
		// refresh even if the node count did not change.
		boolean switchProjects = false;

		if (contextSessionMap.containsKey(session.getName())) {
			if (currentContext != contextSessionMap.get(session.getName())) {
				switchProjects = true;
			}
			currentContext = contextSessionMap.get(session.getName());
		} else {
			currentContext = new ContextSession(session, null, 0);
			contextSessionMap.put(session.getName(), currentContext);
		}

		currentContext.setDebugSession(session);
		// The listing path is recomputed from the session's resource at every stop.
		currentContext.setPathToListings(session.getResource().getLocationURI().getPath());
		debugStarted = true;

		// check to make sure trace log is not null
		if (session.getTracelog() != null) {
			if (!session.getTracelog().isEmpty()) {
				// Counts nodes before the build, either of the selected program at program level
				// or of the whole graph, to measure growth afterwards.
				int preNodeSize = 0;
				ProgramNode selectedProgramNode = null;
				if (view != null && currentContext.getGraphSession() != null && view.isProgramLevel()) {
					String selectedProgram = view.getSelectedProgramName();
					selectedProgramNode = currentContext.getGraphSession().getProgramNode(selectedProgram);
				}
				if (currentContext.getGraphSession() != null) {
					if (selectedProgramNode != null) {
						if (selectedProgramNode.getNodes() != null)
							preNodeSize = selectedProgramNode.getNodes().size();
					} else {
						if (currentContext.getGraphSession().getNodes() != null)
							preNodeSize = currentContext.getGraphSession().getNodes().size();
					}
				}

				// Non-COBOL entries are dropped so the model and the history indexes cover COBOL
				// programs only.
				ArrayList<?> adjustedTraceList = adjustTraceList(session.getTracelog());

				// Unlike refresh and buildModelOnInitialization, this passes the existing graph
				// session and true, so the model is extended from the previous one.
				if (view != null && adjustedTraceList != null && adjustedTraceList.size() > 0)
					currentContext.setGraphSession(modelBuilder.build(currentContext.getGraphSession(), adjustedTraceList,
							true));
				// A copy, so that the next build compares the session's grown trace log with this one.
				currentContext.setTraceLog(new ArrayList<BacktraceLogMessage.TraceLogRecord>(session.getTracelog()));

				// Growth of at most one node keeps the algorithm's positions. For example, 10
				// nodes before and 11 after gives a delta of 1, so setRandom(false); 14 after
				// gives 4, so random placement.
				int nodeDelta = 0;
				if (view != null && currentContext.getGraphSession() != null && modelBuilder.isDeltaBuild()) {
					if (selectedProgramNode != null) {
						if (selectedProgramNode.getNodes() != null)
							nodeDelta = selectedProgramNode.getNodes().size() - preNodeSize;

					} else {
						if (currentContext.getGraphSession().getNodes() != null)
							nodeDelta = currentContext.getGraphSession().getNodes().size() - preNodeSize;
					}

					if (nodeDelta <= 1) {
						view.getDefaultLayoutAlgorithm().setRandom(false); // use algorithm position
					} else {
						view.getDefaultLayoutAlgorithm().setRandom(true); // random...
					}

				} else {
					// Builds that are not delta builds always get random placement.
					if (view != null)
						view.getDefaultLayoutAlgorithm().setRandom(true);
				}

				// selectedProgramNode is non-null only if the view was non-null above. A delta
				// build that added no nodes leaves the current input untouched.
				if (selectedProgramNode != null) {
					if (!modelBuilder.isDeltaBuild() || selectedProgramNode.getNodes().size() != preNodeSize) {
						view.setInputAndRefresh(selectedProgramNode.getNodes());
					}
				} else if (currentContext.getGraphSession() != null) {
					if (!modelBuilder.isDeltaBuild()
							|| (currentContext.getGraphSession().getNodes().size() != preNodeSize || switchProjects)) {
						if (view != null)
							view.setInputAndRefresh(currentContext.getGraphSession().getNodes());
					}
				}

			} else {
				// An empty trace log clears the stored copy; a null trace log leaves it as it was.
				currentContext.setTraceLog(null);
			}
		}
		// notify the listeners that the transaction changed
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				pcs.firePropertyChange("TransactionChange", null, null);
			}
		});

	}

	public void addSessionToMap(debugSession session, ContextSession currentSession) {
		// Replaces any context already stored under the same session name.
		contextSessionMap.put(session.getName(), currentSession);
	}

	public String getSessionName() {
		if (currentContext.getDebugSession() != null) {
			return currentContext.getDebugSession().getName();
		}
		return null;
	}

	public String getSessionTransactionName() {
		if (currentContext.getDebugSession() != null) {
			return currentContext.getDebugSession().getTitle();
		}
		return null;
	}

	public void resetCurrentSession() {
		// The new context is not put in the map. Stored contexts stay there, and the next event
		// for a known session makes its stored context current again.
		currentContext = new ContextSession(null, null, 0);
	}

	public void setView(GraphicalView view) {
		this.view = view;
	}

	public GraphicalView getViewer() {
		return this.view;
	}

	public GraphSession getCurrentSession() {
		return currentContext.getGraphSession();
	}

	public debugFile getdebugFile(String name) {
		if (currentContext.getDebugSession() != null) {
			return currentContext.getDebugSession().getFile(name);
		}
		return null;
	}

	public String getPathToListings() {
		return currentContext.getPathToListings();
	}

	public void setPathToListings(String path) {
		currentContext.setPathToListings(path);
	}

	public void refresh(debugSession session) {
		// Must run first: isCobol below reads the debug session of the context selected here.
		setDebugSession(session);
		boolean isListingEmpty = false;
		// The first program name is used to open the editor whether or not it is COBOL.
		String programName = XMLTraceUtils.getProgramName().iterator().next();
		// Non-COBOL names are skipped. The first COBOL program lacking readable metadata shows an
		// error, resets the view and stops the whole refresh.
		for (String name : XMLTraceUtils.getProgramName()) {
			if (!isCobol(name)) {
				continue;
			}
			CobolMetadataReader cobolMetadataReader = null;
			if (session.getFile(name) != null) {
				cobolMetadataReader = CobolMetadataReader.getMetadataReaderFor(session.getFile(name));
			}
			if (cobolMetadataReader == null || cobolMetadataReader.isEmpty()
					|| cobolMetadataReader.getMetadataStream() == null) {
				view.resetInitialState();
				MessageDialog.openError(getViewer().getSite().getShell(), "Graphical View",
						"The graph cannot be loaded. Program symbolic is missing.");
				isListingEmpty = true;
				break;
			} else {
				isListingEmpty = false;
				continue;
			}
		}
		if (!isListingEmpty) {
			debug.openListerEditor(programName, session);
			view.setBlueBarButtonVisible(true);
			if (session == null) {
				return;
			}

			currentContext.setDebugSession(session);

			if (currentContext.getDebugSession() != null) {
				IResource listingResource = currentContext.getDebugSession().getResource();
				if (listingResource != null) {
					currentContext.setPathToListings(listingResource.getLocationURI().getPath());
				}
			}

			IResource listingResource = currentContext.getDebugSession().getResource();
			if (listingResource != null) {
				currentContext.setPathToListings(listingResource.getLocationURI().getPath());
				ArrayList<String> lineList = currentContext.getDebugSession().getLinelist();
				if (lineList == null || lineList.isEmpty()) {
					return;
				}
				// Listeners are told about the transaction before the model is rebuilt.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						pcs.firePropertyChange("TransactionChange", null, null);
					}
				});

				// The graph is rebuilt from scratch out of the line list, with no previous session
				// and false. If no COBOL entries remain, the view is cleared instead.
				ArrayList<?> adjustedLineList = adjustTraceList(lineList);
				if (adjustedLineList != null && adjustedLineList.size() > 0) {
					currentContext.setGraphSession(modelBuilder.build(null, adjustedLineList, false));
				} else {
					clearGraphView();
				}
				// Stores the context under the session name so later stop events reuse it.
				contextSessionMap.put(session.getName(), currentContext);
				view.switchToTransactionLevel(true);
			}
		}
	}

	/**
	 * A null name, or a name with no file in the current session, is not COBOL. The current
	 * context must have a debug session.
	 */
	private boolean isCobol(final String pgmName) {

		// 32 is the language code of COBOL programs
		if (pgmName != null && currentContext.getDebugSession().getFile(pgmName) != null
				&& currentContext.getDebugSession().getFile(pgmName).getLanguage() == 32
				 ) {
			return true;
		}
		return false;
	}

	private String getProgramNameFromEntry(Object entry) {
		if (entry instanceof String) {
			// Takes the first whitespace-separated token: "PGMA   0012 MOVE X" gives "PGMA". A
			// blank string splits to one empty token, so it gives null, which isCobol rejects.
			String[] entryTokens = ((String) entry).trim().split("[ ]+", 3);
			if (entryTokens.length > 0 && entryTokens[0].isEmpty()) {
				return null;
			} else {
				return entryTokens[0];
			}
		} else if (entry instanceof BacktraceLogMessage.TraceLogRecord) {
			return ((BacktraceLogMessage.TraceLogRecord) entry).program;
		}

		return null;
	}

	private ArrayList<?> adjustTraceList(
			ArrayList<?> traceList) {
		
		// A new list is always returned, never null, and it keeps the original order. For example,
		// [PGMA, ASMB, PGMC] with ASMB not COBOL gives [PGMA, PGMC].
		ArrayList<Object> adjustedTraceList = new ArrayList<Object>();

		if (traceList == null || traceList.size() == 0) {
			return adjustedTraceList;
		}

		for (Object entry : traceList) {
			if (isCobol(getProgramNameFromEntry(entry))) {
				adjustedTraceList.add(entry);
			}
		}
		return adjustedTraceList;
	}

	/**
	 * A context without a debug session is left without a graph.
	 */
	public void buildModelOnInitialization() {
		if (currentContext.getDebugSession() == null) {
			return;
		}
		if (currentContext.getDebugSession() != null) {

			ArrayList<?> trace = currentContext.getDebugSession().getTracelog();

			// Falls back to the line list when there is no trace log or it is empty. As at each
			// stop, only the entries of COBOL programs are built.
			if (trace == null || trace.size() == 0) {
				// No existing comment repeated here: a null or empty trace log makes the line list
				// the source for the initial model.
				trace = currentContext.getDebugSession().getLinelist();
			}
			trace = adjustTraceList(trace);
			IResource listingResource = currentContext.getDebugSession().getResource();
			if (trace != null && trace.size() > 0 && listingResource != null) {
				// Builds a fresh model with no previous session, then stores a copy of the trace
				// log for the next stop's comparison.
				currentContext.setGraphSession(modelBuilder.build(null, trace, false));
				currentContext.setTraceLog(new ArrayList<BacktraceLogMessage.TraceLogRecord>(currentContext.getDebugSession().getTracelog()));
				contextSessionMap.put(currentContext.getDebugSession().getName(), currentContext);
				if (view != null) {
					view.switchToTransactionLevel(true);
				}
			}
		}
	}

	public debugSession getDebugSession() {
		return currentContext.getDebugSession();
	}

	public debugSession getDebugSession(String sessionName) {
		// Looks only at stored contexts, so a session whose context was never stored returns null.
		ContextSession ctx = contextSessionMap.get(sessionName);
		if (ctx != null) {
			return ctx.getDebugSession();
		}
		return null;

	}

	/**
	 * Selects the context of the given debugSession and sets up its trace list and
	 * listing path
	 * 
	 * @param currentDebugSession
	 *            The debugSession.
	 */
	private void setDebugSession(debugSession currentDebugSession) {
		// A context created here is not added to the map; refresh stores it after a successful
		// build.
		if (contextSessionMap.containsKey(currentDebugSession.getName())) {
			currentContext = contextSessionMap.get(currentDebugSession.getName());
		} else {
			currentContext = new ContextSession(currentDebugSession, null, 0);
		}
		currentContext.setDebugSession(currentDebugSession);
		currentContext.setTraceLog(currentDebugSession.getTracelog());
		currentContext.setPathToListings(currentDebugSession.getResource().getLocationURI().getPath());
	}

	public int getHistoryTraceLogIndex() {
		return currentContext.getHistoryIndex();
	}

	/**
	 * Nothing happens without a view or when the index is unchanged, so repeated calls with the
	 * same value do not refresh.
	 */
	public void setHistoryTraceLogIndex(final int historyTraceLogIndex) {
		if (view == null) {
			return;
		}
		if (currentContext.getHistoryIndex() != historyTraceLogIndex) {
			currentContext.setHistoryIndex(historyTraceLogIndex);
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					// For index 5 and slider maximum 20, the tooltip reads "5 out of 20 statements
					// visualized". The viewer refresh redraws the graph for the new history
					// position.
					view.getLblCurrentHistory().setText(Integer.toString(historyTraceLogIndex));
					view.getLblCurrentHistory().setToolTipText(Integer.toString(historyTraceLogIndex) + " out of "
							+ view.getMaxHistorySliderIndex() + " statements visualized");
					view.getGraphViewer().refresh();
				}
			});

		}
	}

	public Boolean isDebugStarted() {
		return debugStarted;
	}

	public void setDebugStarted(Boolean debugStarted) {
		this.debugStarted = debugStarted;
	}

	public void setSyncToggle(boolean value) {
		syncToggleOn = value;
	}

	public boolean isSyncToggleOn() {
		return syncToggleOn;
	}

	public List<BacktraceLogMessage.TraceLogRecord> getTraceLog() {
		return currentContext.getTraceLog();
	}

	/**
	 * Focuses the currently executing node when synchronization is on
	 */
	@Override
	public void actionPerformed() {
		// needs a debug session and a view
		if (currentContext.getDebugSession() == null || view == null)
			return;

		// The toggle is checked when the runnable runs on the UI thread, so a toggle change made
		// before then still applies.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {

				if (isSyncToggleOn()) {
					view.focusOnCurrentlyExecutingNode();
				}
			}
		});

	}

	public void showCurrentSession(String project) {

		// The argument is used as a session-name key. Nothing happens when that context is already
		// current.
		if (contextSessionMap.containsKey(project)) {
			if (currentContext != contextSessionMap.get(project)) {
				currentContext = contextSessionMap.get(project);

				if (currentContext.getGraphSession() != null) {
					view.setInputAndRefresh(currentContext.getGraphSession().getNodes());
				}

				if (contextSessionMap.get(project).getTraceLog() != null) {
					// The slider maximum is the last record index: a trace log with 25 records
					// gives 24.
					setHistoryTraceLogIndex(contextSessionMap.get(project).getTraceLog().size() - 1);
					view.setHistorySliderMaximum(contextSessionMap.get(project).getTraceLog().size() - 1);
				} else {
					setHistoryTraceLogIndex(0);
					view.setHistorySliderMaximum(0);
				}
				view.updateGraphView();
			}
		}
	}

	/**
	 * Resets the history slider and the graph view to their initial state
	 * 
	 */
	public void clearGraphView() {
		// If the index is already 0, setHistoryTraceLogIndex does nothing, but the slider and view
		// are still reset.
		setHistoryTraceLogIndex(0);
		view.setHistorySliderMaximum(0);
		view.resetInitialState();
	}

	public void removeFromMap(debugSession session) {
		// The entry stays in the map: it becomes current, and its graph and history index are
		// cleared so the session starts empty.
		if (contextSessionMap.containsKey(session.getName())) {
			currentContext = contextSessionMap.get(session.getName());
			currentContext.setDebugSession(session);
			currentContext.setGraphSession(null);
			currentContext.setHistoryIndex(0);
		}
	}

	public void setLastTransitionStatements(String programNameForSelectedEdge, Edge edge) {
		lastCallMenuStatementPositions.clear();
		lastCallMenuStatements.clear();
		// Uses at most the last three indexes up to the slider. For example, [3, 7, 9, 12] with
		// history 10 becomes [3, 7, 9], all three used.
		List<Integer> edgeTraceLogIndexes = adjustEdgeTraceLogIndexes(edge.getTraceLogIndexes());
		List<Integer> last3tracelogIndexes = edgeTraceLogIndexes
				.subList(Math.max(edgeTraceLogIndexes.size() - 3, 0), edgeTraceLogIndexes.size());
		for (Integer i : last3tracelogIndexes) {
			BacktraceLogMessage.TraceLogRecord t = findTraceLogRecord(i, edge);
			if (t == null) {
				continue;
			}

			lastCallMenuStatementPositions.add(t.firstStatement);
			// A source line such as "000120 PERFORM X" for statement 120 loses its leading number
			// and becomes "PERFORM X"; lines whose number differs keep it.
			String sourceLine = edge.getLineByStatementNumber(t.firstStatement, programNameForSelectedEdge);
			try {
				int lineStatementNo = Integer.valueOf(sourceLine.trim().split(" ")[0]);
				if (t.firstStatement == lineStatementNo) {
					sourceLine = sourceLine.trim().substring(sourceLine.trim().indexOf(" ")).trim();
				}
			} catch (NumberFormatException e) {
				// the line does not start with a statement number, keep it as it is
			}

			// With two or more entries the last one gets the "(LAST)" prefix and ends the loop. A
			// single entry gets the blank-space prefix. Statements are zero-padded to six digits,
			// so 120 becomes "000120".
			if (last3tracelogIndexes.size() > 1
					&& i.equals(last3tracelogIndexes.get(last3tracelogIndexes.size() - 1))) {
				lastCallMenuStatements.add("(LAST)" + String.format("%06d", t.firstStatement) + " " + sourceLine);
				return;
			} else {
				lastCallMenuStatements.add("           " + String.format("%06d", t.firstStatement) + " " + sourceLine);
			}
		}

	}

	/**
	 * Adjust the total history index list with the graph slider (current) index so
	 * that the edge annotation is not displayed for before or after the current
	 * slider index
	 * 
	 * @param originalTraceLogIndexes
	 * @return adjustedTraceLogIndexes
	 */
	private List<Integer> adjustEdgeTraceLogIndexes(List<Integer> originalTraceLogIndexes) {
		// Assumes ascending indexes, since it stops at the first one past the slider. For example,
		// [2, 5, 9] with history 6 gives [2, 5].
		List<Integer> adjustedTraceLogIndexes = new ArrayList<Integer>();

		for (Integer item : originalTraceLogIndexes) {
			if (item > currentContext.getHistoryIndex()) {
				break;
			} else {
				adjustedTraceLogIndexes.add(item);
			}
		}
		return adjustedTraceLogIndexes;
	}

	/**
	 * Finds the trace log record from Trace log at i and from the edge.
	 * Also, provides a validation for batch programs trace log
	 *
	 */

	private BacktraceLogMessage.TraceLogRecord findTraceLogRecord(int i, Edge edge) {
		// The filtered trace log is rebuilt on each call, so record positions match the COBOL-only
		// lists the graph was built from.
		debugSession currentDebugSession = currentContext.getDebugSession();
		if (currentDebugSession == null || currentDebugSession.getTracelog() == null
				|| currentDebugSession.getTracelog().isEmpty()) {
			return null;
		}
		// History indexes count the entries of COBOL programs, as the graph was built from them.
		List<?> tracelog = adjustTraceList(currentDebugSession.getTracelog());
		// Indexes are 1-based, so index i maps to record i-1 and is expected to lie within the
		// filtered log.
		BacktraceLogMessage.TraceLogRecord t = (BacktraceLogMessage.TraceLogRecord) tracelog.get(i - 1);
		// For batch sessions, record i-2 is used only when record i-1 is the target's own entry,
		// meaning its statement equals the target paragraph's label or its program equals the
		// target program's label. Otherwise record i-1 stays, so i must be at least 2 here.
		if (currentDebugSession.isBatch()) {
			t = (BacktraceLogMessage.TraceLogRecord) tracelog.get(i - 2);
			if (edge.getToNode() instanceof ParagraphNode) {
				if (((ParagraphNode) edge.getToNode()).getParagraphLabel()
						.getStatementNumber() != ((BacktraceLogMessage.TraceLogRecord) tracelog.get(i - 1)).firstStatement) {
					t = (BacktraceLogMessage.TraceLogRecord) tracelog.get(i - 1);
				}
			} else {
				ProgramNode pgmNode = (ProgramNode) edge.getToNode();
				if (!(((BacktraceLogMessage.TraceLogRecord) tracelog.get(i - 1)).program
						.equals(pgmNode.getLabel()))) {
					t = (BacktraceLogMessage.TraceLogRecord) tracelog.get(i - 1);
				}
			}
		}
		return t;
	}

	/**
	 * Positions the editor on the statement of the selected menu entry, in the
	 * program selected for the edge.
	 */
	public void positionEditorForMenuStatement(int menuIndex) {
		// menuIndex indexes the positions list, so it must come from the menu last built by
		// setLastTransitionStatements.
		positionEditorOnStmt(view.getProgramNameSelectedForTheEdge(),
				lastCallMenuStatementPositions.get(menuIndex));

	}

	/**
	 * returns last3 statements executed for the selected edge.*
	 */
	public List<String> getLastTransitionStatements() {
		// Returns the live list, which the next setLastTransitionStatements call clears and
		// refills.
		return this.lastCallMenuStatements;
	}

	public void activateGraphicalView() {
		if (view != null) {
			// Queued with asyncExec so activation runs after the current UI work, such as opening
			// the editor, has finished.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(view);
				}
			});
		}
	}
}
