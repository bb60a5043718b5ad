/*
 * Wraps a composite and its label as one clickable breadcrumb of the blue bar, colouring both
 * alike on hover and selection. A mouse-up on either widget fires "selectButton" to the listeners
 * added through addPropertyChangeListener. The selected flag decides which colour comes back when
 * the pointer leaves.
 */
package com.ca.visualdebugger.plugin.views;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * A breadcrumb button of the blue bar: the transaction button (type 0) or a program button (type 1).
 * A click sends the property "selectButton" with the button as source.
 */
public class BlueBarButton {
	
	private static final int TRANSACTION_BUTTON = 0;
	private static final int PROGRAM_BUTTON = 1;
	
	private Composite compButton;
	private CLabel buttonLabel;
	/**
	 * Compared with TRANSACTION_BUTTON (0) and PROGRAM_BUTTON (1); any other value answers false
	 * to both isTransactionButton and isProgramButton.
	 */
	private int type;
	/**
	 * The text the button stands for, kept apart from the label so that other threads can read it.
	 */
	private String name;
	/**
	 * Set by setSelectedState and cleared by setDefaultState, so that mouseExit restores the
	 * selected colour rather than always the plain background.
	 */
	private boolean selected;
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	public BlueBarButton(Composite compButton, CLabel buttonLabel, int type) {
		this.compButton = compButton;
		this.buttonLabel = buttonLabel;
		this.type = type;
		// Read once here; a later change to the label's text does not change the name.
		this.name = buttonLabel.getText();
		
		MouseAdapter clickListener = new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// Old and new values are both null, and PropertyChangeSupport fires whenever
				// either value is null, so every click reaches the listeners.
				pcs.firePropertyChange("selectButton", null, null);
			}
		};
		MouseTrackAdapter hoverListener = new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				setBackground(GraphicalView.BLUE_BAR_BUTTON_HOVER);
			}
			
			public void mouseExit(MouseEvent e) {
				setBackground(selected ? GraphicalView.BLUE_BAR_BUTTON_SELECTED : GraphicalView.BLUE_BAR_BACKGROUND);
			}
		};
		// Both widgets get the same two listeners, so clicking or hovering over the label or the
		// padding around it behaves the same.
		compButton.addMouseListener(clickListener);
		buttonLabel.addMouseListener(clickListener);
		compButton.addMouseTrackListener(hoverListener);
		buttonLabel.addMouseTrackListener(hoverListener);
	}
	
	public boolean isTransactionButton() {
		return type == TRANSACTION_BUTTON;
	}
	
	public boolean isProgramButton() {
		return type == PROGRAM_BUTTON;
	}
	
	public String getName() {
		return name;
	}
	
	public CLabel getButtonLabel() {
		return buttonLabel;
	}
	
	public Composite getCompButton() {
		return compButton;
	}
	
	public void setSelectedState() {
		selected = true;
		setBackground(GraphicalView.BLUE_BAR_BUTTON_SELECTED);
	}
	
	public void setDefaultState() {
		selected = false;
		setBackground(GraphicalView.BLUE_BAR_BACKGROUND);
	}
	
	private void setBackground(Color color) {
		compButton.setBackground(color);
		buttonLabel.setBackground(color);
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}
}
