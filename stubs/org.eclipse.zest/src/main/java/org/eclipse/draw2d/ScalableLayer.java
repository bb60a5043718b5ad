/* Stand-in for the draw2d type of the same name: only the members that the Graphical View uses. */
package org.eclipse.draw2d;

/**
 * The root figure of a FigureCanvas; its scale is the zoom that drawing and hit tests use.
 */
public class ScalableLayer extends Figure {

	private final FigureCanvas canvas;
	private double scale = 1;

	ScalableLayer(FigureCanvas canvas) {
		this.canvas = canvas;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
		repaint();
	}

	@Override
	protected FigureCanvas getCanvas() {
		return canvas;
	}
}
