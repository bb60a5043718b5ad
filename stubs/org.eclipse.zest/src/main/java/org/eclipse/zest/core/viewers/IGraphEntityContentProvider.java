/* Stand-in for the Zest type of the same name: only the members that the Graphical View uses. */
package org.eclipse.zest.core.viewers;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Gives the nodes of the input, and for each node the nodes it has a connection to.
 */
public interface IGraphEntityContentProvider extends IStructuredContentProvider {

	Object[] getConnectedTo(Object entity);
}
