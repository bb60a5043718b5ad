/* Stand-in for the draw2d type of the same name: only the members that the Graphical View uses. */
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/**
 * An ellipse filled with the background colour and outlined in the foreground colour.
 */
public class Ellipse extends Figure {

	private int lineWidth = 1;

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		return new Dimension(Math.max(size.width + 8, size.height), size.height);
	}

	@Override
	protected void paintFigure(GC gc) {
		Rectangle r = getBounds();
		Display display = Display.getCurrent();
		gc.setBackground(getBackgroundColor() != null ? getBackgroundColor() : display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillOval(r.x, r.y, r.width, r.height);
		gc.setForeground(getForegroundColor() != null ? getForegroundColor() : display.getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.setLineWidth(lineWidth);
		gc.drawOval(r.x, r.y, r.width - 1, r.height - 1);
	}
}
