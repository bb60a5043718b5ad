/* Stand-in for the draw2d type of the same name: only the members that the Graphical View uses. */
package org.eclipse.draw2d;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Canvas;

/**
 * A canvas that draws figures in graph coordinates, scaled by its root layer and scrolled by its
 * viewport. It sends the mouse events over a figure to that figure's listeners.
 */
public class FigureCanvas extends Canvas {

	private final ScalableLayer rootLayer = new ScalableLayer(this);
	private final Viewport viewport = new Viewport();
	private Figure hoverFigure;

	public FigureCanvas(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
	}

	public ScalableLayer getRootLayer() {
		return rootLayer;
	}

	public Viewport getViewport() {
		return viewport;
	}

	public void scrollTo(int x, int y) {
		viewport.setViewLocation(x, y);
		redraw();
	}

	/**
	 * @return the graph coordinate of a pixel of this canvas
	 */
	protected int toGraph(int pixel, boolean vertical) {
		int offset = vertical ? viewport.getViewLocation().y : viewport.getViewLocation().x;
		return (int) Math.floor((pixel + offset) / rootLayer.getScale());
	}

	void figureCursorChanged(Figure figure) {
		if (figure == hoverFigure) {
			setCursor(figure.getCursor());
		}
	}

	protected Figure getHoverFigure() {
		return hoverFigure;
	}

	/**
	 * Sends mouseExited to the figure the pointer left and mouseEntered to the one it is over now.
	 */
	protected void setHoverFigure(Figure figure, int x, int y) {
		if (figure == hoverFigure) {
			return;
		}
		if (hoverFigure != null) {
			MouseEvent me = new MouseEvent(hoverFigure, x, y, 0);
			for (MouseMotionListener listener : hoverFigure.mouseMotionListeners.toArray(new MouseMotionListener[0])) {
				listener.mouseExited(me);
			}
		}
		hoverFigure = figure;
		if (figure != null) {
			MouseEvent me = new MouseEvent(figure, x, y, 0);
			for (MouseMotionListener listener : figure.mouseMotionListeners.toArray(new MouseMotionListener[0])) {
				listener.mouseEntered(me);
			}
			if (figure.getCursor() != null) {
				setCursor(figure.getCursor());
			}
		}
	}

	/**
	 * @param type SWT.MouseDown, SWT.MouseUp or SWT.MouseDoubleClick
	 */
	protected void dispatchMouseEvent(Figure figure, int type, int x, int y, int button) {
		MouseEvent me = new MouseEvent(figure, x, y, button);
		for (MouseListener listener : figure.mouseListeners.toArray(new MouseListener[0])) {
			if (type == SWT.MouseDown) {
				listener.mousePressed(me);
			} else if (type == SWT.MouseUp) {
				listener.mouseReleased(me);
			} else {
				listener.mouseDoubleClicked(me);
			}
		}
	}
}
