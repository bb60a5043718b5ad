package com.ca.visualdebugger.plugin;

import java.io.InputStream;
import java.net.URL;
import java.util.EventObject;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.Figure;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.zest.core.widgets.Graph;
import org.osgi.framework.Bundle;

public class Utils {

	private Utils() {
		
		//private default constructor
	}
	
	/**
	 * Set the cursor for an object
	 * @param e - the event
	 * @param cursor - int value of the cursor to be set
	 */
	public static void changeCursor(EventObject e, int cursor) {
		// The two checks are independent. A source that is neither a Graph nor a Figure is left
		// unchanged, and the system cursor requires the UI thread.
		Object source = e.getSource();
		if(source instanceof Graph) {
			Graph gr = (Graph) source;
			gr.setCursor(Display.getCurrent().getSystemCursor(cursor));
		}
		if(source instanceof Figure) {
			Figure figure = (Figure) source;
			figure.setCursor(Display.getCurrent().getSystemCursor(cursor));
		}
	}

	/**
	 * Create an image from an entry of the given bundle
	 * @param projectName - symbolic name of the bundle
	 * @param path - path of the image inside the bundle
	 * @return the image, or null if it could not be loaded
	 */
	public static Image createImage(String projectName, String path) {
		// Platform.getBundle is outside the try, so only failures from getEntry onward are caught.
		Bundle bundle = Platform.getBundle(projectName);
		URL url = bundle.getEntry(path);
		Image image = null;
		try (InputStream stream = url.openStream()) {
			// A missing entry leaves url null. That failure and any read or decode error are
			// swallowed, and null is returned.
			ImageData id = new ImageData(stream);
			image = new Image(Display.getCurrent(), id);
		} catch (Throwable t) {
	
		}
		return image;
	}
	
}
