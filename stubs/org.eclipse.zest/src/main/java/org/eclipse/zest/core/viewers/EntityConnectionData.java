/* Stand-in for the Zest type of the same name: only the members that the Graphical View uses. */
package org.eclipse.zest.core.viewers;

import java.util.Objects;

/**
 * The data of a connection: its source and destination elements. Equal when both are equal.
 */
public final class EntityConnectionData {

	public final Object source;
	public final Object dest;

	public EntityConnectionData(Object source, Object dest) {
		this.source = source;
		this.dest = dest;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EntityConnectionData)) {
			return false;
		}
		EntityConnectionData other = (EntityConnectionData) obj;
		return Objects.equals(source, other.source) && Objects.equals(dest, other.dest);
	}

	@Override
	public int hashCode() {
		return Objects.hash(source, dest);
	}
}
