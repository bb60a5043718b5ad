/*
 * Holds the shared SWT colors for graph nodes and connections, all created once when the class is
 * first loaded. Some are system colors taken from `Display.getCurrent()`, which is null off the UI
 * thread, so the class must first be touched on the UI thread. The others are built from RGB
 * values through `ColorDescriptor` on the workbench display.
 */
package com.ca.visualdebugger.plugin;

import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class Colors {

	private Colors() {
		
		//private default constructor
	}
	
	/**
	 * System colors belong to the display, so callers must not dispose this one.
	 */
	public static final Color NODE_BACKGROUND = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
	
	/**
	 * Created with `createColor`, so this is a newly allocated color resource, unlike the system
	 * colors.
	 */
	public static final Color NODE_BACKGROUND_EXTERNAL_PROGRAM = ColorDescriptor.createFrom(new RGB(220,220,220)).createColor(PlatformUI.getWorkbench().getDisplay());
	
	public static final Color NODE_LABEL = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

	public static final Color NODE_BORDER = ColorDescriptor.createFrom(new RGB(128,128,128)).createColor(PlatformUI.getWorkbench().getDisplay());

	public static final Color NODE_BACKGROUND_SELECTED = ColorDescriptor.createFrom(new RGB(165,208,236)).createColor(PlatformUI.getWorkbench().getDisplay());

	public static final Color NODE_BACKGROUND_HOVER = ColorDescriptor.createFrom(new RGB(232,242,254)).createColor(PlatformUI.getWorkbench().getDisplay());
	
	public static final Color NODE_BORDER_HIGHLIGHTED = ColorDescriptor.createFrom(new RGB(0,121,203)).createColor(PlatformUI.getWorkbench().getDisplay());

	/**
	 * Same RGB as `NODE_BACKGROUND_HOVER`, so a hovered connection matches a hovered node.
	 */
	public static final Color CONNECTION_HOVER_COLOR = ColorDescriptor.createFrom(new RGB(232,242,254)).createColor(PlatformUI.getWorkbench().getDisplay());

	/**
	 * Same RGB as `NODE_BACKGROUND_SELECTED`, so selected connections and nodes share one
	 * highlight.
	 */
	public static final Color CONNECTION_SELECTED_COLOR = ColorDescriptor.createFrom(new RGB(165,208,236)).createColor(PlatformUI.getWorkbench().getDisplay());

	public static final Color CONNECTION_DEFAULT_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
	
	public static final Color CONNECTION_LABEL_FOREGROUND = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
	
}
