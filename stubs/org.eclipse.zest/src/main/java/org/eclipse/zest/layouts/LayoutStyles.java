/* Stand-in for the Zest type of the same name: only the members that the Graphical View uses. */
package org.eclipse.zest.layouts;

public final class LayoutStyles {

	public static final int NO_LAYOUT_NODE_RESIZING = 1;

	private LayoutStyles() {
	}
}
