/* Part of the stand-in for the host debugger: see README.md, "Stand-ins". */
package com.ca.intertest.ui;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.handlers.HandlerUtil;

import com.ca.intertest.debug.Debug;

/**
 * Debug Session...: debugs the session folder that the user picks.
 */
public class DebugSessionHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		DirectoryDialog dialog = new DirectoryDialog(HandlerUtil.getActiveShellChecked(event));
		dialog.setText("Debug Session");
		String folder = dialog.open();
		if (folder != null) {
			try {
				Debug.getInstance().debug(new File(folder));
			} catch (Exception e) {
				throw new ExecutionException("Cannot debug " + folder, e);
			}
		}
		return null;
	}
}
