/* Stand-in for the draw2d type of the same name: only the members that the Graphical View uses. */
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Centres a figure on the middle of a connection.
 */
public class ConnectionLocator {

	private final PolylineConnection connection;

	public ConnectionLocator(PolylineConnection connection) {
		this.connection = connection;
	}

	public void relocate(Figure target) {
		Dimension size = target.getPreferredSize();
		Point middle = connection.getMidpoint();
		target.setBounds(new Rectangle(middle.x - size.width / 2, middle.y - size.height / 2, size.width, size.height));
	}
}
