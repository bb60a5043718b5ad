/* Stand-in for the Zest type of the same name: only the members that the Graphical View uses. */
package org.eclipse.zest.core.viewers;

import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphNode;

/**
 * Called by the viewer for each node and connection it has made, after its own styling.
 */
public interface ISelfStyleProvider {

	void selfStyleConnection(Object element, GraphConnection connection);

	void selfStyleNode(Object element, GraphNode node);
}
