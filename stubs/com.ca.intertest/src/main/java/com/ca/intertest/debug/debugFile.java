/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.debug;

import java.io.File;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import com.ca.intertest.tools.XMLFile;

/**
 * The archive of one program of a session, PROGRAM.intertest: a zip with the entries metadata and
 * listing.
 */
public class debugFile {

	public static final String DEBUG_FILE_CHANGED = "DEBUG_FILE_CHANGED";

	/**
	 * The language code of COBOL, the language this stand-in debugs; a member that names no language
	 * is taken to be COBOL.
	 */
	private static final int COBOL = 32;

	private final IFile resource;
	private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<>();
	private Integer language;

	debugFile(IFile resource) {
		this.resource = resource;
	}

	/**
	 * @return the program's name
	 */
	public String getName() {
		return resource.getFullPath().removeFileExtension().lastSegment();
	}

	public IFile getResource() {
		return resource;
	}

	public synchronized int getLanguage() {
		if (language == null) {
			language = COBOL;
			File archive = resource.getLocation().toFile();
			try (ZipFile zip = new ZipFile(archive)) {
				if (zip.getEntry("metadata") != null) {
					String code = new XMLFile(zip.getInputStream(zip.getEntry("metadata"))).getFirstMember().getAttribute("language");
					language = code.isEmpty() ? COBOL : Integer.parseInt(code);
				}
			} catch (Exception e) {
				// an archive that cannot be read keeps the default
			}
		}
		return language;
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * @param kind the IResourceDelta kind of the archive's change
	 */
	synchronized void changed(int kind) {
		language = null;
		PropertyChangeEvent event = new PropertyChangeEvent(this, DEBUG_FILE_CHANGED, null, Integer.valueOf(kind));
		for (IPropertyChangeListener listener : listeners) {
			listener.propertyChange(event);
		}
	}
}
