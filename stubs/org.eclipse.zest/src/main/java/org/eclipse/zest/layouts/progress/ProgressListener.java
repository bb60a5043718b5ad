/* Stand-in for the Zest type of the same name: only the members that the Graphical View uses. */
package org.eclipse.zest.layouts.progress;

public interface ProgressListener {

	void progressStarted(ProgressEvent e);

	void progressUpdated(ProgressEvent e);

	void progressEnded(ProgressEvent e);
}
