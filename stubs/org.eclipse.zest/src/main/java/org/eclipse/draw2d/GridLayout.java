/* Stand-in for the draw2d type of the same name: only the members that the Graphical View uses. */
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * One column of children, centred in the container, with a margin of five pixels.
 */
public class GridLayout implements LayoutManager {

	private static final int MARGIN = 5;

	@Override
	public void layout(Figure container) {
		Rectangle area = container.getBounds();
		Dimension size = getPreferredSize(container);
		int y = area.y + (area.height - size.height) / 2 + MARGIN;
		for (Figure child : container.getChildren()) {
			Dimension d = child.getPreferredSize();
			child.setBounds(new Rectangle(area.x + (area.width - d.width) / 2, y, d.width, d.height));
			y += d.height;
		}
	}

	@Override
	public Dimension getPreferredSize(Figure container) {
		Dimension size = new Dimension(0, 0);
		for (Figure child : container.getChildren()) {
			Dimension d = child.getPreferredSize();
			size.width = Math.max(size.width, d.width);
			size.height += d.height;
		}
		size.width += 2 * MARGIN;
		size.height += 2 * MARGIN;
		return size;
	}
}
