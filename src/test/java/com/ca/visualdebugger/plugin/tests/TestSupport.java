package com.ca.visualdebugger.plugin.tests;

import static org.junit.Assert.fail;

import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugSession;
import com.ca.visualdebugger.plugin.graph.visual.GraphConnectionLabel;
import com.ca.visualdebugger.plugin.model.Node;
import com.ca.visualdebugger.plugin.views.GraphicalView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.draw2d.Label;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.zest.core.viewers.EntityConnectionData;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphNode;

/**
 * Drives the workbench for the tests, which run on its UI thread: waits while the events are
 * dispatched, debugs copies of the sample session, reads the graph and clicks on it.
 */
final class TestSupport {

	private static final long TIMEOUT = 30000;

	private TestSupport() {
	}

	static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting until " + what);
			}
			if (!display().readAndDispatch()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	static void pump() {
		long end = System.currentTimeMillis() + 200;
		while (System.currentTimeMillis() < end) {
			display().readAndDispatch();
		}
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Shows the view at the transaction level, with no levels visited.
	 */
	static GraphicalView showView() throws Exception {
		GraphicalView view = (GraphicalView) page().showView(GraphicalView.ID);
		view.switchToTransactionLevel(false);
		view.cleanListOfStoredProgramNames();
		return view;
	}

	/**
	 * @return a copy of the sample session in a new folder of that name
	 */
	static File copySample(String name) throws IOException {
		Path target = Files.createTempDirectory("session").resolve(name);
		Files.createDirectories(target);
		try (Stream<Path> files = Files.list(Paths.get(System.getProperty("visualdebugger.sample"), "ORDERS"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				if (!file.getFileName().toString().startsWith(".")) {
					Files.copy(file, target.resolve(file.getFileName()));
				}
			}
		}
		return target.toFile();
	}

	/**
	 * @return a copy of the sample session whose trace first enters SYSLOG, a program without archive
	 */
	static File copySampleWithSystemProgram(String name) throws IOException {
		File folder = copySample(name);
		Path trace = folder.toPath().resolve("ORDERS.trace");
		List<String> lines = new ArrayList<>(Files.readAllLines(trace));
		lines.add(0, "SYSLOG 000001 ENTRY.");
		Files.write(trace, lines);
		return folder;
	}

	/**
	 * @return the text of a file of the sample session's sources
	 */
	static String sampleText(String name) throws IOException {
		return new String(Files.readAllBytes(Paths.get(System.getProperty("visualdebugger.sample"), "..", "..", "sample", "ORDERS", name)),
				StandardCharsets.UTF_8);
	}

	/**
	 * Replaces the archive of a program in a session folder by one that holds a single entry.
	 */
	static void pack(File folder, String program, String entry, String text) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, program + ".intertest")))) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Debugs a copy of the sample session and waits until its replay has ended.
	 */
	static debugSession replay(String name) throws Exception {
		debugSession session = Debug.getInstance().debug(copySample(name));
		waitUntil("the replay of " + name + " ends", session::isFinished);
		return session;
	}

	static Graph graph(GraphicalView view) {
		return view.getGraphViewer().getGraphControl();
	}

	/**
	 * @return the labels of the nodes shown, sorted
	 */
	static List<String> visibleNodes(GraphicalView view) {
		List<String> labels = new ArrayList<>();
		for (GraphNode node : graph(view).getNodes()) {
			if (node.isVisible()) {
				labels.add(((Node) node.getData()).getLabel());
			}
		}
		Collections.sort(labels);
		return labels;
	}

	static GraphNode node(GraphicalView view, String label) {
		for (GraphNode node : graph(view).getNodes()) {
			if (((Node) node.getData()).getLabel().equals(label)) {
				return node;
			}
		}
		throw new AssertionError("No node " + label);
	}

	static GraphConnection connection(GraphicalView view, String from, String to) {
		for (GraphConnection connection : graph(view).getConnections()) {
			EntityConnectionData data = (EntityConnectionData) connection.getData();
			if (((Node) data.source).getLabel().equals(from) && ((Node) data.dest).getLabel().equals(to)) {
				return connection;
			}
		}
		return null;
	}

	/**
	 * @return the count in the bubble of the arrow, or null when the arrow is not shown
	 */
	static String count(GraphicalView view, String from, String to) {
		GraphConnection connection = connection(view, from, to);
		if (connection == null || !connection.isVisible()) {
			return null;
		}
		GraphConnectionLabel bubble = (GraphConnectionLabel) connection.getConnectionFigure().getChildren().get(0);
		return ((Label) bubble.getChildren().get(0)).getText();
	}

	static <T> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/**
	 * Sends a press and a release of the left button at a point of the graph, in graph coordinates.
	 */
	static Event click(GraphicalView view, int x, int y) {
		Event event = new Event();
		event.button = 1;
		event.x = (int) (x * graph(view).getRootLayer().getScale()) - graph(view).getViewport().getViewLocation().x;
		event.y = (int) (y * graph(view).getRootLayer().getScale()) - graph(view).getViewport().getViewLocation().y;
		graph(view).notifyListeners(SWT.MouseDown, event);
		graph(view).notifyListeners(SWT.MouseUp, event);
		return event;
	}

	static Event click(GraphicalView view, String node) {
		GraphNode graphNode = node(view, node);
		return click(view, graphNode.getLocation().x + graphNode.getSize().width / 2, graphNode.getLocation().y + graphNode.getSize().height / 2);
	}

	static void doubleClick(GraphicalView view, String node) {
		graph(view).notifyListeners(SWT.MouseDoubleClick, click(view, node));
	}
}
