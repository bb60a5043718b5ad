/* Stand-in for the draw2d type of the same name: only the members that the Graphical View uses. */
package org.eclipse.draw2d;

import java.util.EventObject;

/**
 * A mouse event on a figure, in graph coordinates; its source is the figure.
 */
public class MouseEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public final int x;
	public final int y;
	public final int button;

	public MouseEvent(IFigure source, int x, int y, int button) {
		super(source);
		this.x = x;
		this.y = y;
		this.button = button;
	}
}
