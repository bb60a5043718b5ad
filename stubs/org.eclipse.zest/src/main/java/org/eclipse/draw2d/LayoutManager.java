/* Stand-in for the draw2d type of the same name: only the members that the Graphical View uses. */
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Dimension;

/**
 * Places the children of a figure inside its bounds.
 */
public interface LayoutManager {

	void layout(Figure container);

	Dimension getPreferredSize(Figure container);
}
