/* Stand-in for the Zest type of the same name: only the members that the Graphical View uses. */
package org.eclipse.zest.core.widgets;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * A box with an image and a text. Until setSize is called its size follows its content.
 */
public class GraphNode extends GraphItem {

	private static final int PADDING = 6;
	private double x;
	private double y;
	private boolean placed;
	private double width = -1;
	private double height = -1;
	private Color backgroundColor;
	private Color foregroundColor;
	private Color borderColor;
	private Color borderHighlightColor;
	private Color highlightColor;
	private int borderWidth = 1;
	private Font font;
	private IFigure tooltip;
	private Dimension contentSize;

	public GraphNode(Graph graph, int style) {
		super(graph, style);
		graph.addNode(this);
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		contentSize = null;
		redraw();
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		contentSize = null;
		redraw();
	}

	public void setBackgroundColor(Color color) {
		backgroundColor = color;
		redraw();
	}

	public void setForegroundColor(Color color) {
		foregroundColor = color;
		redraw();
	}

	public void setBorderColor(Color color) {
		borderColor = color;
		redraw();
	}

	public void setBorderHighlightColor(Color color) {
		borderHighlightColor = color;
	}

	public void setHighlightColor(Color color) {
		highlightColor = color;
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
		redraw();
	}

	public void setFont(Font font) {
		this.font = font;
		contentSize = null;
		redraw();
	}

	/**
	 * The style argument is ignored in this stub, unlike Zest, where node styles such as
	 * ZestStyles.NODES_HIDE_TEXT change how the node is drawn.
	 */
	public void setNodeStyle(int style) {
		// every node is drawn as a box
	}

	public void setTooltip(IFigure tooltip) {
		this.tooltip = tooltip;
	}

	public IFigure getTooltip() {
		return tooltip;
	}

	public Point getLocation() {
		return new Point((int) x, (int) y);
	}

	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
		placed = true;
		redraw();
	}

	public boolean isPlaced() {
		return placed;
	}

	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
		redraw();
	}

	public Dimension getSize() {
		if (width >= 0) {
			return new Dimension((int) width, (int) height);
		}
		if (contentSize == null) {
			GC gc = new GC(Display.getCurrent());
			if (font != null) {
				gc.setFont(font);
			}
			org.eclipse.swt.graphics.Point text = gc.textExtent(getText());
			gc.dispose();
			contentSize = new Dimension(text.x + 2 * PADDING, text.y + 2 * PADDING);
			if (getImage() != null) {
				contentSize.width += getImage().getBounds().width + PADDING;
				contentSize.height = Math.max(contentSize.height, getImage().getBounds().height + 2 * PADDING);
			}
		}
		return new Dimension(contentSize.width, contentSize.height);
	}

	Rectangle getBounds() {
		Dimension size = getSize();
		return new Rectangle((int) x, (int) y, size.width, size.height);
	}

	void paint(GC gc) {
		Display display = getDisplay();
		Rectangle r = getBounds();
		boolean highlighted = isHighlighted();
		Color background = highlighted && highlightColor != null ? highlightColor : backgroundColor;
		Color border = highlighted && borderHighlightColor != null ? borderHighlightColor : borderColor;
		gc.setBackground(background != null ? background : display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(r.x, r.y, r.width, r.height);
		gc.setForeground(border != null ? border : display.getSystemColor(SWT.COLOR_GRAY));
		gc.setLineWidth(borderWidth);
		gc.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
		if (font != null) {
			gc.setFont(font);
		}
		org.eclipse.swt.graphics.Point text = gc.textExtent(getText());
		int left = r.x + PADDING;
		int contentWidth = text.x;
		if (getImage() != null) {
			contentWidth += getImage().getBounds().width + PADDING;
			left = r.x + Math.max(PADDING, (r.width - contentWidth) / 2);
			gc.drawImage(getImage(), left, r.y + (r.height - getImage().getBounds().height) / 2);
			left += getImage().getBounds().width + PADDING;
		} else {
			left = r.x + (r.width - contentWidth) / 2;
		}
		gc.setForeground(foregroundColor != null ? foregroundColor : display.getSystemColor(SWT.COLOR_BLACK));
		gc.drawText(getText(), left, r.y + (r.height - text.y) / 2, true);
	}
}
