/* Stand-in for the draw2d class of the same name: only the members that the Graphical View uses. */
package org.eclipse.draw2d.geometry;

public class Dimension {
	public int width;
	public int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public double preciseWidth() {
		return width;
	}

	public double preciseHeight() {
		return height;
	}
}
