/* Stand-in for the Zest type of the same name: only the members that the Graphical View uses. */
package org.eclipse.zest.layouts.progress;

/**
 * Tells a ProgressListener that a layout started or ended.
 */
public class ProgressEvent {
}
