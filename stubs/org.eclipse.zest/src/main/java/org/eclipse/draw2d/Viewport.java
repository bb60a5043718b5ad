/* Stand-in for the draw2d type of the same name: only the members that the Graphical View uses. */
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;

/**
 * The scroll position of a FigureCanvas, in zoomed pixels.
 */
public class Viewport {

	private Point viewLocation = new Point(0, 0);

	public Point getViewLocation() {
		return new Point(viewLocation.x, viewLocation.y);
	}

	void setViewLocation(int x, int y) {
		viewLocation = new Point(x, y);
	}
}
