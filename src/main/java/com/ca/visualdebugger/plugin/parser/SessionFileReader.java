/*
 * Opens a session zip archive and hands out streams for its entries named metadata and listing.
 * The archive comes from a debug file's resource location, or from a name and project path looked
 * up through the trace data provider. It is opened on the first stream request and kept until
 * close, which releases it so that a later request opens it again. A missing archive, a missing
 * entry or an I/O error yields null, and the error is printed.
 */
package com.ca.visualdebugger.plugin.parser;

import com.ca.intertest.debug.debugFile;
import com.ca.visualdebugger.plugin.controller.GraphController;
import com.ca.visualdebugger.plugin.dev.TraceDataProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SessionFileReader {
	private ZipFile sessionFile = null;
	private String name;
	private String projectPath ="";
	private debugFile debugFile;

	public SessionFileReader(debugFile intertestProjectFile) {
		debugFile = intertestProjectFile;
		name = intertestProjectFile.getName();
		// Registers the graph controller to receive property changes from this debug file.
		debugFile.addPropertyChangeListener(GraphController.getInstance()); // my Notify component
	}
	
	public SessionFileReader(String intertestProjectPath) {
		name = null;
		projectPath = intertestProjectPath;
	}
	
	public SessionFileReader(String name, String intertestProjectPath) {
		this.name = name;
		projectPath = intertestProjectPath;
	}

	public InputStream getMetadataStream() {
		return getStreamFromZip("metadata");
	}
	
	public InputStream getListingStream() {
		return getStreamFromZip("listing");
	}

	private InputStream getStreamFromZip(String zipEntryName) {
		ZipFile zipFile = getSessionFile();
		if (zipFile == null) {
			return null;
		}
		ZipEntry zipEntry = zipFile.getEntry(zipEntryName);
		if (zipEntry == null) {
			return null;
		}
		try {
			// The stream reads from the open archive, and closing the archive also closes it, so
			// callers must finish reading before calling close.
			return zipFile.getInputStream(zipEntry);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private ZipFile getSessionFile() {
		if (sessionFile == null) {
			sessionFile = openSessionFile();
		}
		return sessionFile;
	}

	private ZipFile openSessionFile() {
		File metadata;
		if (debugFile != null) {
			metadata = debugFile.getResource().getLocation().toFile();
		} else {
			// Reached only for readers built from a path, where debugFile is null.
			metadata = TraceDataProvider.getInstance().getMetadata(name, projectPath);
		}
		if (metadata == null) {
			return null;
		}
		try {
			return new ZipFile(metadata);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void close() {
		try {
			closeSessionFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void closeSessionFile() throws IOException {
		if (sessionFile != null) {
			sessionFile.close();
			// Cleared so that the next getSessionFile call opens the archive again.
			sessionFile = null;
		}
	}

	@Override
	public void finalize() {
		try {
			super.finalize();
			closeSessionFile();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
