/*
 * Holds the shared tooltip texts, fonts and plug-in identifiers. The fonts are created at class
 * load from `Display.getCurrent()`, so the class must first be used on the UI thread.
 */
package com.ca.visualdebugger.plugin;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class Constants {
	
	public static final String CONNECTION_TOOLTIP = "Right click for last transfers";
	
	public static final String PROGRAM_TOOLTIP = "Double click to see the paragraphs";
	
	private Constants() {
		
		//private default constructor
	}

	/**
	 * Derives the node font from the system font, changing only its style, then allocates it on
	 * the current display.
	 */
	public static final Font NODE_FONT = FontDescriptor.createFrom(Display.getCurrent().getSystemFont()).setStyle(16).createFont(Display.getCurrent());
	
	public static final Font CONNECTION_LABEL_FONT = new Font(Display.getCurrent(), "Helvetica", 10, SWT.NORMAL);

	/**
	 * Equal to the package name and used as the plug-in identifier.
	 */
	public static final String VISUAL_DEBUGGER_PLUGIN_NAME = "com.ca.visualdebugger.plugin";

	public static final String VISUAL_DEBUGGER_KEYS_CONTEXT_ID = "com.ca.visualdebugger.plugin.context";
	
}
