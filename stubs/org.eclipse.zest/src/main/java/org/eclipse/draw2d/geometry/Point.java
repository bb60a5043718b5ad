/* Stand-in for the draw2d class of the same name: only the members that the Graphical View uses. */
package org.eclipse.draw2d.geometry;

public class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public double preciseX() {
		return x;
	}

	public double preciseY() {
		return y;
	}
}
