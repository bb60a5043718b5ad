/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.debug;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.ca.intertest.common.IActionListener;
import com.ca.intertest.common.IViewConnector;
import com.ca.intertest.ui.lister.ListerEditor;

/**
 * The debugger: its sessions, the listeners of its views, and the listing editor. Debugging a session
 * folder replays its statement trace as the stops of a debug session; loading one reads the trace
 * without stops.
 */
public class Debug {

	/**
	 * The property whose change tells of a session started or loaded; its new value is the session.
	 */
	public static final String SESSIONS_PROPERTY = "com.ca.intertest.ui.views.debug";

	private static Debug instance;
	private final List<debugSession> sessions = new CopyOnWriteArrayList<>();
	private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<>();
	private final ListenerList<IViewConnector> views = new ListenerList<>();
	private final ListenerList<IActionListener> actionListeners = new ListenerList<>();
	private volatile debugSession loadedSession;

	private Debug() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this::resourceChanged, IResourceChangeEvent.POST_CHANGE);
	}

	public static synchronized Debug getInstance() {
		if (instance == null) {
			instance = new Debug();
		}
		return instance;
	}

	public List<debugSession> getSessions() {
		return sessions;
	}

	/**
	 * @return the session started or loaded last
	 */
	public debugSession getLoadedSession() {
		return loadedSession;
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		listeners.add(listener);
	}

	public void addItemToViewsList(IViewConnector view) {
		views.add(view);
	}

	public void addItemToActionListenerList(IActionListener listener) {
		actionListeners.add(listener);
	}

	/**
	 * Starts debugging a session folder: its trace is replayed with a pause after each stop, of the
	 * milliseconds that the system property intertest.replay.pause gives (500 by default).
	 */
	public debugSession debug(File folder) throws CoreException, IOException {
		debugSession session = open(folder);
		session.replay(actionListeners, Long.getLong("intertest.replay.pause", 500));
		return session;
	}

	/**
	 * Reads a session folder, its trace as lines and as records, without replaying it.
	 */
	public debugSession load(File folder) throws CoreException, IOException {
		debugSession session = open(folder);
		session.load();
		return session;
	}

	/**
	 * Ends a session: its replay stops and its listeners are told.
	 */
	public void close(debugSession session) {
		session.close();
	}

	/**
	 * The session of the folder becomes the loaded one; a folder not debugged before is opened as a
	 * workspace project and its session is registered.
	 */
	private debugSession open(File folder) throws CoreException, IOException {
		File location = folder.getCanonicalFile();
		debugSession session = null;
		for (debugSession known : sessions) {
			if (known.getFolder().equals(location)) {
				session = known;
			}
		}
		if (session == null) {
			session = new debugSession(openProject(location));
			sessions.add(session);
		}
		loadedSession = session;
		PropertyChangeEvent event = new PropertyChangeEvent(this, SESSIONS_PROPERTY, null, session);
		for (IPropertyChangeListener listener : listeners) {
			listener.propertyChange(event);
		}
		return session;
	}

	/**
	 * @return the project at the folder, named after it; a name that another folder holds gets a
	 *         number
	 */
	private static IProject openProject(File folder) throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(folder.getName());
		for (int n = 2; project.exists() && !folder.equals(project.getLocation().toFile()); n++) {
			project = workspace.getRoot().getProject(folder.getName() + "_" + n);
		}
		if (!project.exists()) {
			IProjectDescription description = workspace.newProjectDescription(project.getName());
			description.setLocation(new Path(folder.getPath()));
			project.create(description, null);
		}
		project.open(null);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project;
	}

	/**
	 * Opens the listing of a program of the session, on the UI thread.
	 * 
	 * @return the editor, or null when the session has no such program
	 */
	public ListerEditor openListerEditor(String program, debugSession session) {
		debugFile file = session.getFile(program);
		if (file == null) {
			return null;
		}
		ListerEditor[] editor = new ListerEditor[1];
		Display.getDefault().syncExec(() -> {
			try {
				editor[0] = (ListerEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
						file.getResource(), ListerEditor.ID);
			} catch (PartInitException e) {
				throw new IllegalStateException(e);
			}
		});
		return editor[0];
	}

	/**
	 * @return the session of the project, or null
	 */
	public debugSession getSession(IProject project) {
		for (debugSession session : sessions) {
			if (session.getResource().equals(project)) {
				return session;
			}
		}
		return null;
	}

	/**
	 * Tells the archives of the sessions that changed or went.
	 */
	private void resourceChanged(IResourceChangeEvent event) {
		for (debugSession session : sessions) {
			for (debugFile file : session.getFiles()) {
				IFile resource = file.getResource();
				if (event.getDelta() != null && event.getDelta().findMember(resource.getFullPath()) != null) {
					file.changed(event.getDelta().findMember(resource.getFullPath()).getKind());
				}
			}
		}
	}
}
