/* Stand-in for the draw2d type of the same name: only the members that the Graphical View uses. */
package org.eclipse.draw2d;

public interface IFigure {

	void add(IFigure figure, Object constraint);

	void addMouseListener(MouseListener listener);

	void addMouseMotionListener(MouseMotionListener listener);
}
