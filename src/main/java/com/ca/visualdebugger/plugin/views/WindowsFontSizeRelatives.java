package com.ca.visualdebugger.plugin.views;

import org.eclipse.swt.widgets.Display;

/**
 * Layout offsets of the Graphical View that follow the display's font scaling, so that the blue bar,
 * the zoom scale and the history label fit at 100 %, 125 % and 150 %.
 */
public class WindowsFontSizeRelatives {

	/**
	 * Font scaling of the display in percent, from its vertical resolution (96 dpi is 100 %).
	 */
	private int scaling = Display.getDefault().getDPI().y * 100 / 96;
	
	public int getRelativecompBlueBarBottom() {
		return relative(30, 36, 42);
	}
	
	public int getRelativeScaleBottom() {
		return relative(-2, -1, 0);
	}
	
	public int getRelativeScaleTop() {
		return relative(2, 1, 0);
	}
	
	public int getRelativelblCurrentHistoryTop() {
		return relative(11, 9, 7);
	}
	
	private int relative(int at100, int at125, int at150) {
		if(scaling >= 150) {
			return at150;
		}
		if(scaling >= 125) {
			return at125;
		}
		return at100;
	}
}
