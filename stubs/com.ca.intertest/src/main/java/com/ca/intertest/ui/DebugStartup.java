/* Part of the stand-in for the host debugger: see README.md, "Stand-ins". */
package com.ca.intertest.ui;

import java.io.File;

import org.eclipse.ui.IStartup;

import com.ca.intertest.debug.Debug;

/**
 * Debugs the session folder that the system property intertest.session names, once the workbench is
 * up.
 */
public class DebugStartup implements IStartup {

	@Override
	public void earlyStartup() {
		String folder = System.getProperty("intertest.session");
		if (folder != null && !folder.isEmpty()) {
			try {
				Debug.getInstance().debug(new File(folder));
			} catch (Exception e) {
				throw new IllegalStateException("Cannot debug " + folder, e);
			}
		}
	}
}
