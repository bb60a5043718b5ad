package com.ca.visualdebugger.plugin.controller;

import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.visualdebugger.plugin.model.Edge;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Keeps one controller per program name in a static map. Entries are only ever added.
 */
public class AnnotationController {

	public static final String EDGE_ANNOTATION_TYPE = "com.ca.visualdebugger.lister.edge";
	
	private static final String EDGE_ANNOTATION_MESSAGE = "Transfer of control: from {0} to {1}";

	private static HashMap<String, AnnotationController> instances = new HashMap<String, AnnotationController>();
	
	/**
	 * The first call for a name creates the controller, which captures whichever debug session is
	 * current at that moment.
	 */
	public static AnnotationController getInstance(String programName) {
		AnnotationController ac = instances.get(programName);
		if(ac == null) {
			ac = new AnnotationController(programName);
			instances.put(programName, ac);
		}
		return ac;
	}
	
	/**
	 * Clears the annotations of every program. The controllers stay registered for reuse.
	 */
	public static void removeAllAnnotations() {
		for(AnnotationController ac : instances.values()) {
			ac.removeAnnotations();
		}
	}
	
	/**
	 * Name of the debug program for which annotations will be edited
	 */
	private String programName;
	
	/**
	 * Name of the debug session that was current when this controller was created
	 */
	private String debugSessionName;
	
	/**
	 * List of the annotations added by this controller
	 */
	private List<Annotation> annotations = new LinkedList<Annotation>();

	/**
	 * Editor found by the last lookup
	 */
	private ListerEditor editor;
	
	/**
	 * Add an annotation for a transfer of control to the {@link ListerEditor} of the program
	 * @param edge - the transfer of control
	 * @param position - position of the annotation in the listing
	 */
	public void addEdgeAnnotation(Edge edge, Position position) {
		String annotationText = MessageFormat.format(EDGE_ANNOTATION_MESSAGE, edge.getFromNode().getLabel(), edge.getToNode().getLabel());
		addAnnotation(EDGE_ANNOTATION_TYPE, annotationText, position);
	}
	
	private void addAnnotation(String annotationType, String annotationText, Position position) {
		// false marks the annotation as not persistent. It is recorded even when no editor is
		// open, so removeAnnotations still tries to remove it later.
		Annotation annotation = new Annotation(annotationType, false, annotationText);
		annotations.add(annotation);
		IAnnotationModel aModel = getAnnotationModel();
		if(aModel != null) {
			aModel.addAnnotation(annotation, position);
		}
	}

	/**
	 * Each iteration repeats the editor lookup, one syncExec per annotation. The list is cleared
	 * even if no model was found.
	 */
	public void removeAnnotations() {
		for(Annotation annotation : annotations) {
			IAnnotationModel aModel = getAnnotationModel();
			if(aModel != null) {
				aModel.removeAnnotation(annotation);
			}
		}
		annotations.clear();
	}

	private AnnotationController(String programName) {
		this.programName = programName;
		// Lookups use this name, not the session current at lookup time.
		debugSessionName = GraphController.getInstance().getDebugSession().getName();
	}
	
	/**
	 * Retrieves the editor for the given (program) file name.
	 * 
	 * @return the editor for the listing file
	 */
	private ListerEditor getEditor() {		
		// Reset first so a failed lookup returns null rather than the previous editor. A field is
		// used because the Runnable cannot assign a local, and syncExec blocks until the UI thread
		// has run it.
		editor  = null;
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				debugSession session = GraphController.getInstance().getDebugSession(debugSessionName);
				if(session != null) {
					debugFile file = session.getFile(programName);
					if(file != null) {
						IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart().getSite().getPage();
						// findEditor gives null when the file is not open. The cast assumes any
						// editor open on the file is a ListerEditor.
						editor = (ListerEditor) activePage.findEditor(new FileEditorInput((IFile) file.getResource()));
					}
				}
			}
		});
		return editor;
	}


	private IAnnotationModel getAnnotationModel() {
		ListerEditor localEditor = getEditor();
		if (localEditor != null) {
		    return localEditor.getDocumentProvider().getAnnotationModel(localEditor.getEditorInput());
		} else {
			return null;
		}
	}

	
	
}
