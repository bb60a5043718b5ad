/*
 * Styles the Zest graph of Node elements and their connections: items without history are hidden,
 * and the rest get colours, fonts, sizes, tooltips and shortened text. The current paragraph or
 * program also gets a thick highlighted border. Each visible connection carries a clickable
 * GraphConnectionLabel; a press resets all recorded connections, selects the connection data in
 * the GraphicalView taken from GraphController, and fires a Selection event. The start-flag image
 * lives as long as the provider and is freed in dispose.
 */
package com.ca.visualdebugger.plugin.graph.provider;

import com.ca.visualdebugger.plugin.Colors;
import com.ca.visualdebugger.plugin.Constants;
import com.ca.visualdebugger.plugin.Utils;
import com.ca.visualdebugger.plugin.controller.GraphController;
import com.ca.visualdebugger.plugin.graph.visual.GraphConnectionLabel;
import com.ca.visualdebugger.plugin.model.Edge;
import com.ca.visualdebugger.plugin.model.GraphSession;
import com.ca.visualdebugger.plugin.model.Node;
import com.ca.visualdebugger.plugin.model.ParagraphNode;
import com.ca.visualdebugger.plugin.model.ProgramNode;
import com.ca.visualdebugger.plugin.views.GraphicalView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.zest.core.viewers.EntityConnectionData;
import org.eclipse.zest.core.viewers.IEntityConnectionStyleProvider;
import org.eclipse.zest.core.viewers.ISelfStyleProvider;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.core.widgets.ZestStyles;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * {@link StyledLabelProvider} that provides style formatting for model elements {@link Node} and {@link Edge}
 */
public class StyledLabelProvider extends GraphLabelProvider implements IEntityConnectionStyleProvider, ISelfStyleProvider {

	/**
	 * Width 1 is the default for nodes, connections and labels. Width 2 marks the selected
	 * connection label. Width 3 marks the current paragraph or program, program nodes in the
	 * program-level view, and the selected connection.
	 */
	public final static Integer NODE_BORDER_WIDTH = 1;
	public final static Integer NODE_BORDER_WIDTH_ENHANCED = 2;
	public final static Integer NODE_BORDER_WIDTH_HIGHLIGHTED = 3;
	public final static Integer PROGRAM_NODE_WIDTH = 104;
	public final static Integer PROGRAM_NODE_HEIGHT = 34;
	/**
	 * Taken from GraphController when the provider is built, so the controller's viewer must exist
	 * by then; a viewer set later is not seen here.
	 */
	private GraphicalView graphicalView = GraphController.getInstance().getViewer();
	/**
	 * True from a press on a connection or its label until the pointer leaves it; read through
	 * isConnectionLabelClicked.
	 */
	private boolean connectionLabelClicked;
	/**
	 * Parallel to connectionList: index i holds the label added with the connection at index i,
	 * and both are pruned together.
	 */
	private List<GraphConnectionLabel> connectionLabelList = new ArrayList<>();
	private List<GraphConnection> connectionList = new ArrayList<>();
	private Bundle bundle = FrameworkUtil.getBundle(this.getClass());  
    private URL imageUrl = FileLocator.find(bundle,new Path("icons/start_flag.png"), null);
    /**
     * Loaded once from the bundle's icons folder and shown on first nodes; dispose frees it.
     */
    private Image firstNodeBackground = ImageDescriptor.createFromURL(imageUrl).createImage();
	
	
	/**
	 * Overrides the method in order to require a valid string for {@link Node} objects.
	 */
	@Override
	public String getText(Object element) {
		// The superclass gives a Node's or Edge's label and null for EntityConnectionData. Here
		// only labelled Nodes and EntityConnectionData pass, so Edges and Nodes with a null label
		// throw. Connections get empty text because their visible text comes from
		// GraphConnectionLabel.
		String label = super.getText(element);

		if (element instanceof Node && label != null) {
			return label;
		} else if(element instanceof EntityConnectionData) {
			return "";
		} else {
			throw new RuntimeException("Type not supported "
					+ element.getClass().toString());
		}
	}

	@Override
	public int getConnectionStyle(Object src, Object dest) {
		return ZestStyles.CONNECTIONS_DIRECTED;
	}

	@Override
	public Color getColor(Object src, Object dest) {
		return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
	}

	@Override
	public Color getHighlightColor(Object src, Object dest) {
		return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
	}

	@Override
	public int getLineWidth(Object src, Object dest) {
		return -1;
	}

	@Override
	public IFigure getTooltip(Object entity) {
		return null;
	}

	/**
	 * Pruning walks backwards so that removals by index leave unvisited entries in place and keep
	 * both lists aligned. The tooltip is set before the history check, so hidden connections keep
	 * it too. Each matching edge with history adds another label, listener set and list entry. The
	 * first matching edge without history hides the connection and stops, leaving any earlier
	 * additions in place.
	 */
	@Override
	public void selfStyleConnection(Object element, GraphConnection connection) {
		
		// Connections disposed by a refresh are dropped with their labels.
		for (int i = connectionList.size() - 1; i >= 0; i--) {
			if (connectionList.get(i).isDisposed()) {
				connectionList.remove(i);
				connectionLabelList.remove(i);
			}
		}
		IFigure tooltip = new Label(Constants.CONNECTION_TOOLTIP);
		connection.setTooltip(tooltip);
		
		if (element instanceof EntityConnectionData) {
			EntityConnectionData ecd = (EntityConnectionData) element;
			Node src = (Node) ecd.source;
			Node dst = (Node) ecd.dest;
					
			for (Edge edge : src.getSourceEdges()) {
				if (edge.getToNode().equals(dst)) {
					String historyLabel = edge.getHistoryLabel();	
					if (historyLabel == null || historyLabel.isEmpty()) {
						// Connections without history are hidden
						connection.setVisible(false);
						return;
					}
					final GraphConnectionLabel label = new GraphConnectionLabel(historyLabel);
					
					// ConnectionLocator's default alignment centres the label on the line.
					connection.getConnectionFigure().add(label, new ConnectionLocator(connection.getConnectionFigure()));
					// Listeners go on both the line figure and the label, so pressing or hovering
					// either one selects and styles the connection.
					connection.getConnectionFigure().addMouseListener(createConnLabelMouseListener(label, connection, ecd));
					connection.getConnectionFigure().addMouseMotionListener(createConnLabelMouseMotionListener(label));
					label.addMouseMotionListener(createConnLabelMouseMotionListener(label));
					label.addMouseListener(createConnLabelMouseListener(label, connection, ecd));
					connection.setHighlightColor(Colors.NODE_BORDER_HIGHLIGHTED);					
					// Both lists record every styled connection, until a refresh disposes it, so
					// deselectAllConnections can reset them all.
					connectionLabelList.add(label);
					connectionList.add(connection);
				}
			}
		} 
	}
	
	@Override
	public void selfStyleNode(Object element, GraphNode node) {
		
		if(((Node) element).getHistoryLabel().isEmpty()) {
			// Nodes without history are hidden
			node.setVisible(false);
			return;
		} else {
			//Find the first Node and apply the Start Flag Image
			if(((Node) element).isFirstNode()) {
				node.setImage(firstNodeBackground);
			}
		}
		
		node.setBackgroundColor(Colors.NODE_BACKGROUND);
		node.setBorderColor(Colors.NODE_BORDER);
		node.setBorderWidth(NODE_BORDER_WIDTH);
		node.setForegroundColor(Colors.NODE_LABEL);
		node.setBorderHighlightColor(Colors.NODE_BORDER_HIGHLIGHTED);
		node.setHighlightColor(Colors.NODE_BACKGROUND_SELECTED);
		node.setFont(Constants.NODE_FONT);
		node.setNodeStyle(ZestStyles.NONE);
		
		// Read on each call, so the highlight follows whichever paragraph or program is current
		// when styling runs.
		GraphSession model = GraphController.getInstance().getCurrentSession();
		
		if(element instanceof ParagraphNode) {
			IFigure tooltip;
			if(((Node) element).isFirstNode()) {
				tooltip = new Label("Entry point\n" + node.getText());
			} else {
				tooltip = new Label(node.getText());
			}
			node.setTooltip(tooltip);
			// The tooltip already holds the full text. Texts over 25 characters become the first
			// 24 plus "...", so a 30-character name shows as 27 characters.
			if (node.getText().length() > 25) {
				node.setText( node.getText().substring(0,24) + "..." );
			}
		}
		
		if (element instanceof ParagraphNode && model.getCurrentParagraph() != null) {
			ParagraphNode paragraphNode = (ParagraphNode) element;
			if (model.getCurrentParagraph().equals(paragraphNode)) {
				node.setBorderColor(Colors.NODE_BORDER_HIGHLIGHTED);
				node.setBorderWidth(NODE_BORDER_WIDTH_HIGHLIGHTED);
			}
		} else if(element instanceof ProgramNode) {
			
			IFigure tooltip;
			if(((Node) element).isFirstNode()) {
				tooltip = new Label("Entry point\n" + node.getText() + "\n" + Constants.PROGRAM_TOOLTIP);
			} else {
				tooltip = new Label(node.getText() + "\n" + Constants.PROGRAM_TOOLTIP);
			}
			
			// Text over 8 characters is cut to 7 plus "...": "PROGRAMAB" (9) becomes "PROGRAM..."
			// (10). The tooltip was built from the full text.
			if (node.getText().length() > 8) {
				node.setText( node.getText().substring(0,7) + "..." );
			}
			node.setTooltip(tooltip);
			node.setSize(PROGRAM_NODE_WIDTH, PROGRAM_NODE_HEIGHT);
			
			// At program level every program node gets the external-program background and width
			// 3, and its border highlight is the plain border colour.
			if (graphicalView.isProgramLevel()) {
				node.setBackgroundColor(Colors.NODE_BACKGROUND_EXTERNAL_PROGRAM);
				node.setSize(PROGRAM_NODE_WIDTH, PROGRAM_NODE_HEIGHT);
				node.setBorderWidth(NODE_BORDER_WIDTH_HIGHLIGHTED);
				node.setBorderHighlightColor(Colors.NODE_BORDER);
			}
			
			// Runs after the program-level branch, so the current program's highlighted border
			// colour wins.
			if(model.getCurrentProgram() != null) {
				ProgramNode programNode = (ProgramNode) element;
				if(model.getCurrentProgram().equals(programNode)) {
					node.setBorderColor(Colors.NODE_BORDER_HIGHLIGHTED);
					node.setBorderWidth(NODE_BORDER_WIDTH_HIGHLIGHTED);
				}
			}
		}
	}
	
	/**
	 * Entering removes the view's own mouse-move listener while the pointer is on the connection,
	 * and shows a hand cursor with the hover colour. Leaving restores the arrow and the colour
	 * that matches the label's selection state, lets the view re-add its listener, and clears the
	 * click flag.
	 */
	private MouseMotionListener createConnLabelMouseMotionListener(final GraphConnectionLabel label) {
		return new MouseMotionListener() {
			@Override
			public void mouseDragged(MouseEvent me) {
				// do nothing
			}
			@Override
			public void mouseEntered(MouseEvent me) {
				graphicalView.getGraphViewer().getGraphControl().removeMouseMoveListener(graphicalView.getMouseMoveListener());
				Utils.changeCursor(me, SWT.CURSOR_HAND);
				label.setBackgroundColor(Colors.CONNECTION_HOVER_COLOR);
			}
			@Override
			public void mouseExited(MouseEvent me) {
				Utils.changeCursor(me, SWT.CURSOR_ARROW);
				if(label.isSelected()) {
					label.setBackgroundColor(Colors.CONNECTION_SELECTED_COLOR);
				} else {
					label.setBackgroundColor(Colors.CONNECTION_DEFAULT_COLOR);
				}
				graphicalView.checkAndAddMouseMoveListener();
				setConnectionLabelClicked(false);
			}
			@Override
			public void mouseHover(MouseEvent me) {
				//do nothing
			}
			@Override
			public void mouseMoved(MouseEvent me) {
				//do nothing
			}
		};
	}
	
	/**
	 * deselectAllConnections runs first because it resets every recorded connection, including
	 * this one, and would otherwise undo the new width and colour. Selection is then set on the
	 * view and a Selection event is fired on the graph control before the label and connection are
	 * styled.
	 */
	private MouseListener createConnLabelMouseListener(final GraphConnectionLabel label, final GraphConnection connection, final EntityConnectionData ecd) {
		return new MouseListener() {
			@Override
			public void mousePressed(MouseEvent me) {
				setConnectionLabelClicked(true);
				deselectAllConnections();
				graphicalView.setSelection(ecd);
				graphicalView.getGraphViewer().getGraphControl().notifyListeners(SWT.Selection, new Event());
				label.setLineWidth(NODE_BORDER_WIDTH_ENHANCED);
				label.setBackgroundColor(Colors.CONNECTION_SELECTED_COLOR);
				label.setSelected(true);
				connection.setLineWidth(NODE_BORDER_WIDTH_HIGHLIGHTED);
				connection.setLineColor(Colors.NODE_BORDER_HIGHLIGHTED);
				connection.unhighlight();
			}
			@Override
			public void mouseReleased(MouseEvent me) {
				//do nothing
			}
			@Override
			public void mouseDoubleClicked(MouseEvent me) {
				//do nothing
			}
		};
	}

	public boolean isConnectionLabelClicked() {
		return connectionLabelClicked;
	}

	public void setConnectionLabelClicked(boolean connectionLabelClicked) {
		this.connectionLabelClicked = connectionLabelClicked;
	}
	
	/**
	 * Frees the start-flag image before the superclass cleanup.
	 */
	@Override
	public void dispose() {
		firstNodeBackground.dispose();
		super.dispose();
	}
	
	/**
	 * Resets every recorded connection to width 1 and the plain border colour, but stops at the
	 * first selected label. mousePressed deselects before selecting, which keeps at most one
	 * recorded label selected.
	 */
	public void deselectAllConnections() {
		for(GraphConnection conn : connectionList) {
			conn.setLineWidth(NODE_BORDER_WIDTH);
			conn.setLineColor(Colors.NODE_BORDER);
		}
		for(GraphConnectionLabel lbl : connectionLabelList) {
			if(lbl.isSelected()) {
				lbl.setSelected(false);
				lbl.setBackgroundColor(Colors.CONNECTION_DEFAULT_COLOR);
				lbl.setLineWidth(NODE_BORDER_WIDTH);
				break;
			}
		}
	}
}
