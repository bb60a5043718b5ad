/* Stand-in for the draw2d type of the same name: only the members that the Graphical View uses. */
package org.eclipse.draw2d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;

/**
 * A lightweight figure in graph coordinates: children with their constraints, colours, font, cursor,
 * tooltip and mouse listeners. Colours and font that are not set come from the parent.
 */
public class Figure implements IFigure {

	private Figure parent;
	private final List<Figure> children = new ArrayList<>();
	private final Map<Figure, Object> constraints = new HashMap<>();
	final List<MouseListener> mouseListeners = new ArrayList<>();
	final List<MouseMotionListener> mouseMotionListeners = new ArrayList<>();
	private LayoutManager layoutManager;
	private Rectangle bounds = new Rectangle(0, 0, 0, 0);
	private Color backgroundColor;
	private Color foregroundColor;
	private Font font;
	private IFigure toolTip;
	private Cursor cursor;
	private boolean visible = true;

	public void add(IFigure figure) {
		add(figure, null);
	}

	@Override
	public void add(IFigure figure, Object constraint) {
		// Unlike draw2d, this stub does not take the figure away from an earlier parent and does
		// not reject a figure that is an ancestor of this one; it only casts, links and stores it.
		Figure child = (Figure) figure;
		child.parent = this;
		children.add(child);
		constraints.put(child, constraint);
		repaint();
	}

	public void removeAll() {
		// Unlike draw2d, whose removeAll removes each child so that its parent becomes null, this
		// stub leaves the removed children still pointing to this figure as their parent.
		children.clear();
		constraints.clear();
		repaint();
	}

	public List<Figure> getChildren() {
		return children;
	}

	public Object getConstraint(Figure child) {
		return constraints.get(child);
	}

	public Figure getParent() {
		return parent;
	}

	public void setLayoutManager(LayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	@Override
	public void addMouseListener(MouseListener listener) {
		mouseListeners.add(listener);
	}

	@Override
	public void addMouseMotionListener(MouseMotionListener listener) {
		mouseMotionListeners.add(listener);
	}

	public void setBackgroundColor(Color color) {
		backgroundColor = color;
		repaint();
	}

	public Color getBackgroundColor() {
		return backgroundColor != null || parent == null ? backgroundColor : parent.getBackgroundColor();
	}

	public void setForegroundColor(Color color) {
		foregroundColor = color;
		repaint();
	}

	public Color getForegroundColor() {
		return foregroundColor != null || parent == null ? foregroundColor : parent.getForegroundColor();
	}

	public void setFont(Font font) {
		this.font = font;
		repaint();
	}

	public Font getFont() {
		return font != null || parent == null ? font : parent.getFont();
	}

	public void setToolTip(IFigure toolTip) {
		this.toolTip = toolTip;
	}

	public IFigure getToolTip() {
		return toolTip;
	}

	/**
	 * The canvas shows this cursor while the pointer is over the figure.
	 */
	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
		FigureCanvas canvas = getCanvas();
		if (canvas != null) {
			canvas.figureCursorChanged(this);
		}
	}

	public Cursor getCursor() {
		return cursor;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		repaint();
	}

	public boolean isVisible() {
		return visible;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		// Unlike draw2d, which repaints and tells listeners when the bounds change, this stub only
		// stores the rectangle.
		this.bounds = bounds;
	}

	public Dimension getPreferredSize() {
		if (layoutManager != null) {
			return layoutManager.getPreferredSize(this);
		}
		return new Dimension(bounds.width, bounds.height);
	}

	/**
	 * Lays out the children, then their children.
	 */
	public void validate() {
		if (layoutManager != null) {
			layoutManager.layout(this);
		}
		for (Figure child : children) {
			child.validate();
		}
	}

	public void paint(GC gc) {
		if (!visible) {
			return;
		}
		paintFigure(gc);
		for (Figure child : children) {
			child.paint(gc);
		}
	}

	protected void paintFigure(GC gc) {
		// a plain figure draws nothing of its own
	}

	public boolean containsPoint(int x, int y) {
		return bounds.contains(x, y);
	}

	/**
	 * The deepest figure at the point that has mouse listeners, or null.
	 */
	public Figure findMouseEventTargetAt(int x, int y) {
		if (!visible) {
			return null;
		}
		for (int i = children.size() - 1; i >= 0; i--) {
			Figure target = children.get(i).findMouseEventTargetAt(x, y);
			if (target != null) {
				return target;
			}
		}
		boolean listening = !mouseListeners.isEmpty() || !mouseMotionListeners.isEmpty();
		return listening && containsPoint(x, y) ? this : null;
	}

	protected FigureCanvas getCanvas() {
		return parent == null ? null : parent.getCanvas();
	}

	public void repaint() {
		FigureCanvas canvas = getCanvas();
		if (canvas != null && !canvas.isDisposed()) {
			canvas.redraw();
		}
	}
}
