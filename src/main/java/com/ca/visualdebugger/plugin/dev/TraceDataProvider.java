/*
 * Finds trace and metadata files in one session directory, which is chosen once and cached in a
 * static field. getInstance clears that cache on every call, so the next lookup takes the
 * directory from the given path or, without one, from a directory dialog. Later lookups reuse that
 * directory until getInstance runs again.
 */
package com.ca.visualdebugger.plugin.dev;

import java.io.File;
import java.io.FilenameFilter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;

public class TraceDataProvider {
	private static TraceDataProvider instance;
	private static File sessionDir;
	
	public static TraceDataProvider getInstance() {
		if(instance == null) {
			instance = new TraceDataProvider();
		}
		
		TraceDataProvider.sessionDir = null;
		return instance;
	}
	
	public File getTraceFile() {
		// An empty name matches every file ending in "trace"; the first entry is taken, and
		// listFiles returns entries in no guaranteed order. Without a trace file, null is returned.
		File[] traceFiles = getMatchingFiles("", "trace", null);
		return traceFiles == null || traceFiles.length == 0 ? null : traceFiles[0];
	}
	
	/**
	 * Returns the first file whose name starts with name and ends in "intertest", or null.
	 * pathToListing counts only when no directory is cached yet.
	 */
	public File getMetadata(String name, String pathToListing) {		
		File[] matchingFiles =  getMatchingFiles(name, "intertest", pathToListing);
		
		if(matchingFiles == null || matchingFiles.length == 0) {
			return null;
		} else {
			return matchingFiles[0];
		}
	}
	
	private File getSessionDir(String path) {
		if(sessionDir == null) {
			sessionDir = openSessionDir(path);
		}
		return sessionDir; 
	}

	
	private File openSessionDir(String path) {
		if(path == null || path.isEmpty()) {
			DirectoryDialog dlg = new DirectoryDialog(Display.getCurrent().getActiveShell(), SWT.OPEN);
			String pathToFolder = dlg.open();
			return pathToFolder == null ? null : new File(pathToFolder);
		} else {
			return new File(path);
		}
	}
	
	/**
	 * Returns null when the dialog is cancelled or listFiles fails, for example on a path that is
	 * not a directory. With fName and ext both empty, the filter rejects every name.
	 */
	private File[] getMatchingFiles(String fName, String ext, String path) {
		if (getSessionDir(path) == null) {
			return null;
		}
		File[] list = getSessionDir(path).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (!fName.isEmpty() && ! ext.isEmpty()) {
					return (name.startsWith(fName) && name.endsWith(ext));
				} else if (!fName.isEmpty()) {
					return (name.startsWith(fName));
				} else if (!ext.isEmpty()) {
					return (name.endsWith(ext));
				} else {
					return false;
				}
			}
				
		});

		return list;
	}
}
