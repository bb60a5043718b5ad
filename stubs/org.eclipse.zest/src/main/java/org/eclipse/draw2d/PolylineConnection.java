/* Stand-in for the draw2d type of the same name: only the members that the Graphical View uses. */
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/**
 * A straight line between two points, with an arrow head at its end when directed. Its children are
 * placed by their ConnectionLocator.
 */
public class PolylineConnection extends Figure {

	private static final int ARROW_SIZE = 10;
	private Point start = new Point(0, 0);
	private Point end = new Point(0, 0);
	private int lineWidth = 1;
	private boolean directed;

	public void setEndpoints(Point start, Point end) {
		this.start = start;
		this.end = end;
		setBounds(new Rectangle(Math.min(start.x, end.x), Math.min(start.y, end.y), Math.abs(start.x - end.x) + 1, Math.abs(start.y - end.y) + 1));
	}

	public Point getMidpoint() {
		return new Point((start.x + end.x) / 2, (start.y + end.y) / 2);
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
		repaint();
	}

	public void setDirected(boolean directed) {
		this.directed = directed;
	}

	/**
	 * A point counts as on the line within three pixels, or half the line width if that is more.
	 */
	@Override
	public boolean containsPoint(int x, int y) {
		double dx = end.x - start.x;
		double dy = end.y - start.y;
		double lengthSquared = dx * dx + dy * dy;
		double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((x - start.x) * dx + (y - start.y) * dy) / lengthSquared));
		double px = start.x + t * dx - x;
		double py = start.y + t * dy - y;
		return Math.sqrt(px * px + py * py) <= Math.max(3, lineWidth / 2.0);
	}

	@Override
	public void validate() {
		for (Figure child : getChildren()) {
			if (getConstraint(child) instanceof ConnectionLocator) {
				((ConnectionLocator) getConstraint(child)).relocate(child);
			}
		}
		super.validate();
	}

	/**
	 * Draws the line alone; the children are painted after the nodes, so that they stay on top.
	 */
	@Override
	public void paintFigure(GC gc) {
		gc.setForeground(getForegroundColor() != null ? getForegroundColor() : Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.setBackground(gc.getForeground());
		gc.setLineWidth(lineWidth);
		gc.drawLine(start.x, start.y, end.x, end.y);
		double length = Math.hypot(end.x - start.x, end.y - start.y);
		if (directed && length > 0) {
			double ux = (end.x - start.x) / length;
			double uy = (end.y - start.y) / length;
			double bx = end.x - ux * ARROW_SIZE;
			double by = end.y - uy * ARROW_SIZE;
			gc.fillPolygon(new int[] { end.x, end.y, (int) (bx - uy * ARROW_SIZE / 2), (int) (by + ux * ARROW_SIZE / 2),
					(int) (bx + uy * ARROW_SIZE / 2), (int) (by - ux * ARROW_SIZE / 2) });
		}
	}
}
