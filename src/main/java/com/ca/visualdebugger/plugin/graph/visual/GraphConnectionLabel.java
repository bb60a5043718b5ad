/*
 * Draws a connection label as an ellipse holding one styled text label and a fixed tooltip, and
 * keeps a selection flag that callers set and read without changing the figure's appearance.
 */
package com.ca.visualdebugger.plugin.graph.visual;

import com.ca.visualdebugger.plugin.Colors;
import com.ca.visualdebugger.plugin.Constants;

import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.Label;

public class GraphConnectionLabel extends Ellipse {  
	
    /**
     * Defaults to false until setSelected is called.
     */
    private boolean selected;

    public GraphConnectionLabel(String label) {
		
		// The grid layout sizes and places the child label inside the ellipse.
		setLayoutManager(new GridLayout());
		
		Label connLabel = new Label(label);
		connLabel.setForegroundColor(Colors.CONNECTION_LABEL_FOREGROUND);
		connLabel.setFont(Constants.CONNECTION_LABEL_FONT);
		
		add(connLabel);
		
		// Add a tooltip over the label box.
		setToolTip(new Label(Constants.CONNECTION_TOOLTIP));
    }
    
    public boolean isSelected() {
        return selected;
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
