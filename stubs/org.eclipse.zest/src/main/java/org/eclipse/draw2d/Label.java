/* Stand-in for the draw2d type of the same name: only the members that the Graphical View uses. */
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * A line or lines of text, centred in the figure's bounds.
 */
public class Label extends Figure {

	private String text;

	public Label(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public Dimension getPreferredSize() {
		GC gc = new GC(Display.getCurrent());
		if (getFont() != null) {
			gc.setFont(getFont());
		}
		Point extent = gc.textExtent(text);
		gc.dispose();
		return new Dimension(extent.x + 4, extent.y + 2);
	}

	@Override
	protected void paintFigure(GC gc) {
		if (getFont() != null) {
			gc.setFont(getFont());
		}
		gc.setForeground(getForegroundColor() != null ? getForegroundColor() : Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		Point extent = gc.textExtent(text);
		Rectangle r = getBounds();
		gc.drawText(text, r.x + (r.width - extent.x) / 2, r.y + (r.height - extent.y) / 2, true);
	}
}
