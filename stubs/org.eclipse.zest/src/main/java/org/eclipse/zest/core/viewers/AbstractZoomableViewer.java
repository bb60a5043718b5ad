/* Stand-in for the Zest type of the same name: only the members that the Graphical View uses. */
package org.eclipse.zest.core.viewers;

import org.eclipse.jface.viewers.StructuredViewer;

public abstract class AbstractZoomableViewer extends StructuredViewer {
}
