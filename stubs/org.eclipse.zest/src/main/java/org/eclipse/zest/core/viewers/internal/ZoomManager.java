/* Stand-in for the Zest type of the same name: only the members that the Graphical View uses. */
package org.eclipse.zest.core.viewers.internal;

import org.eclipse.draw2d.ScalableLayer;
import org.eclipse.draw2d.Viewport;

/**
 * Sets the zoom of a graph, as the scale of its root layer, kept between the lowest and the highest
 * zoom level.
 */
public class ZoomManager {

	private final ScalableLayer pane;
	private double[] zoomLevels = { 1 };

	public ZoomManager(ScalableLayer pane, Viewport viewport) {
		this.pane = pane;
	}

	public void setZoomLevels(double[] zoomLevels) {
		this.zoomLevels = zoomLevels.clone();
	}

	public double getZoom() {
		return pane.getScale();
	}

	/**
	 * @param zoomText a percentage, such as "151.0" or "151%"
	 */
	public void setZoomAsText(String zoomText) {
		double zoom = Double.parseDouble(zoomText.replace("%", "").trim()) / 100;
		double lowest = zoomLevels[0];
		double highest = zoomLevels[0];
		for (double level : zoomLevels) {
			lowest = Math.min(lowest, level);
			highest = Math.max(highest, level);
		}
		pane.setScale(Math.max(lowest, Math.min(highest, zoom)));
	}

	public String getZoomAsText() {
		return Math.round(getZoom() * 100) + "%";
	}
}
