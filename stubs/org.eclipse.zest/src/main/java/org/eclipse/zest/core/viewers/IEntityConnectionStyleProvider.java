/* Stand-in for the Zest type of the same name: only the members that the Graphical View uses. */
package org.eclipse.zest.core.viewers;

import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.graphics.Color;

/**
 * Style of the connection between two nodes; the viewer applies its style and colour.
 */
public interface IEntityConnectionStyleProvider {

	int getConnectionStyle(Object src, Object dest);

	Color getColor(Object src, Object dest);

	Color getHighlightColor(Object src, Object dest);

	int getLineWidth(Object src, Object dest);

	IFigure getTooltip(Object entity);
}
