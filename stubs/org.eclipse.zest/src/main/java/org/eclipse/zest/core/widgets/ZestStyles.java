/* Stand-in for the Zest type of the same name: only the members that the Graphical View uses. */
package org.eclipse.zest.core.widgets;

public final class ZestStyles {

	public static final int NONE = 0;

	public static final int CONNECTIONS_DIRECTED = 1 << 1;

	private ZestStyles() {
	}
}
