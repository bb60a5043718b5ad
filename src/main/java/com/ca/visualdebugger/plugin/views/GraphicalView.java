/*
 * Shows an execution trace as a Zest graph inside an Eclipse view, with a breadcrumb bar on top (a
 * transaction chip, plus a program chip at program level) and a status bar below holding a history
 * slider and zoom controls. One static GraphController is shared by every instance; the
 * constructor registers the view with it, and the controller then feeds node lists and history
 * limits back through public methods such as setInputAndRefresh and setHistorySliderMaximum.
 * Mouse, key, drag and selection listeners on the graph keep track of the last selection, drive
 * ALT-click zooming and push editor annotations through the controller. A list of visited level
 * names, read through a moving index, supports back and forward navigation, and each change asks
 * the evaluation service to re-test the two list-position properties. createPartControl builds
 * every widget, so it must run before any method that touches them.
 */
package com.ca.visualdebugger.plugin.views;

import com.ca.visualdebugger.plugin.Colors;
import com.ca.visualdebugger.plugin.Constants;
import com.ca.visualdebugger.plugin.Utils;
import com.ca.visualdebugger.plugin.controller.AnnotationController;
import com.ca.visualdebugger.plugin.controller.GraphController;
import com.ca.visualdebugger.plugin.graph.provider.GraphNodeContentProvider;
import com.ca.visualdebugger.plugin.graph.provider.StyledLabelProvider;
import com.ca.visualdebugger.plugin.model.Edge;
import com.ca.visualdebugger.plugin.model.Node;
import com.ca.visualdebugger.plugin.model.ParagraphNode;
import com.ca.visualdebugger.plugin.model.ProgramNode;

import java.awt.AWTException;
import java.awt.Robot;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.services.IEvaluationService;
import org.eclipse.zest.core.viewers.AbstractZoomableViewer;
import org.eclipse.zest.core.viewers.EntityConnectionData;
import org.eclipse.zest.core.viewers.GraphViewer;
import org.eclipse.zest.core.viewers.IZoomableWorkbenchPart;
import org.eclipse.zest.core.viewers.internal.ZoomManager;
import org.eclipse.zest.core.widgets.GraphItem;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.layouts.LayoutStyles;
import org.eclipse.zest.layouts.algorithms.SpringLayoutAlgorithm;
import org.eclipse.zest.layouts.progress.ProgressEvent;
import org.eclipse.zest.layouts.progress.ProgressListener;

/**
 * 
 * Handler for the Graphical view
 * 
 * 
 */
public class GraphicalView extends ViewPart  implements PropertyChangeListener, IZoomableWorkbenchPart {
	
	/**
	 * Shared by all instances of this view; it is fetched from the singleton only on the first
	 * construction and then reused.
	 */
	private static GraphController graphController;
	
	/**
	 * Each new instance becomes the controller's current view and subscribes to its property
	 * changes; dispose undoes both registrations.
	 */
	public GraphicalView() {
		if(graphController == null) {
			graphController = GraphController.getInstance();
		}
		graphController.setView(this);
		graphController.addPropertyChangeListener(this);
	}
	
	public static final String ID = "com.ca.visualdebugger.plugin.views.TraceGraphicalView";
	
	//PARTS
	private Composite compBlueBar;
	/**
	 * Null means the view is at transaction level; a non-null composite holds the slash and
	 * program chip, and isProgramLevel and isBlueBarAtTransactionLevel both decide the level from
	 * this field alone.
	 */
	private Composite compProgramLevelPart;
	/**
	 * The transaction chip is built with index 0 and the program chip with index 1; buttonProgram
	 * is null whenever no program part exists.
	 */
	private BlueBarButton buttonTransaction;
	private BlueBarButton buttonProgram;
	private GraphViewer graphViewer;
	
	private Composite compTransaction;
	private CLabel lblTransaction;
	/**
	 * Selection captured on mouse down and on drag; mouseUp restores it when the press left more
	 * than one item selected.
	 */
	private ISelection previousGraphSelection;
	private GraphItem previousGraphItem;
	/**
	 * Text of the first selected item at the last press or drag; unhighlightSelection keeps this
	 * item highlighted, and a single space is stored when the canvas is clicked empty.
	 */
	private String previousGraphItemName;
	/**
	 * Receives the text of every selected item on each mouse down.
	 */
	private ArrayList<String> previousGraphItemsNames = new ArrayList<String>();
  
    private Button zoomOutButton;
    private ZoomManager zoomManager;
    private Scale zoomScale;
    private CLabel zoomLabel;
    /**
     * Direction of ALT-click zooming and of the hold-to-repeat zoom timer: true steps up by one
     * percent, false steps down.
     */
    private boolean zoomIn = false;
    /**
     * True while ALT is held on the graph; cleared on ALT release and on focus loss.
     */
    private boolean alt = false;
	private Composite compStatusBar;
    /**
     * Zoom factors given to the ZoomManager, where 1 stands for 100 percent.
     */
    private double[] zoomLevels = new double[] {0.2, 0.5, 0.75, 1, 1.5, 2,
            2.5, 3, 4 };
    /**
     * Set only through updateEventstate and read through isEventFiredFromSelectionChanged.
     */
    private boolean eventFiredFromSelectionChanged = false;
	private Slider historySlider;
	
	/**
	 * The same F2 key in two toolkits: the AWT code below is what Robot sends, and it arrives in
	 * keyReleased as SWT.F2.
	 */
	private static final int REV_KEY_CODE = SWT.F2;
	private static final int F2_KEY_CODE = java.awt.event.KeyEvent.VK_F2;
	private Label lblCurrentHistory;
    
	//Colors
	public static final Color BLUE_BAR_BACKGROUND = ColorDescriptor.createFrom(new RGB(214,231,247)).createColor(PlatformUI.getWorkbench().getDisplay());
	/**
	 * Like the background color above, these are created when the class is loaded, on the
	 * workbench display, so the class can only be initialised while the workbench is running.
	 */
	public static final Color BLUE_BAR_BUTTON_HOVER = ColorDescriptor.createFrom(new RGB(155,214,250)).createColor(PlatformUI.getWorkbench().getDisplay());
	public static final Color BLUE_BAR_BUTTON_SELECTED = ColorDescriptor.createFrom(new RGB(165,208,236)).createColor(PlatformUI.getWorkbench().getDisplay());
	public static final Color STATUS_BAR_BACKGROUND = ColorDescriptor.createFrom(new RGB(239,239,239)).createColor(PlatformUI.getWorkbench().getDisplay());
	public static final Color COLOR_WHITE = ColorDescriptor.createFrom(new RGB(255,255,255)).createColor(PlatformUI.getWorkbench().getDisplay());
	
	//Strings
	private static final String BLUE_BAR_SLASH = "/";
	
	// Additionals
	private boolean isFocusFromOtherProgram;
	/**
	 * Kept so the layout and its progress listener can be reused through
	 * getDefaultLayoutAlgorithm.
	 */
	private SpringLayoutAlgorithm defaultLayoutAlgorithm;
	/**
	 * Held in a field because it is removed on mouse down and on drag, and
	 * checkAndAddMouseMoveListener re-adds it only after comparing listener identity against this
	 * exact instance.
	 */
	private MouseMoveListener mouseMoveListener;
	private StyledLabelProvider styledLabelProvider;
	private FormData fd_lblCurrentHistory;
	/**
	 * The program name and edge of the last clicked connection; moving the history slider reuses
	 * both to redraw the editor annotation.
	 */
	private String programNameForSelectedEdge;
	/**
	 * Set when a drag switches the cursor to the move shape, so that the next mouse up restores
	 * the arrow.
	 */
	private boolean cursorChanged;
	private Edge selectedEdge;
	/**
	 * Placeholder note shown until handleNoteDebug hides it.
	 */
	private Text noteStartDebug;
	/**
	 * Context menu created in addContextMenu and shared by the graph control and the placeholder
	 * note.
	 */
	private Menu menu;

	/**
	 * Visited levels, oldest first; once anything is stored, entry 0 is the session transaction
	 * name, and the list is capped at MAX_LENGTH_OF_STORED_PRG_NAMES entries.
	 */
	private List<String> programNameSelectedList = new ArrayList<String>();
	/**
	 * -1 means the newest entry is the one shown; any other value is the position reached by back
	 * or forward navigation.
	 */
	private int previousProgramIndex = -1;
	private static final int MAX_LENGTH_OF_STORED_PRG_NAMES = 32;
	/**
	 * Read through isBottomListItem and isLastListItem after requestPropertyEvaluation, telling
	 * whether the index sits at the first or last stored entry.
	 */
	private boolean bottomListItem = true;
	private boolean lastListItem = true;
	private int maxHistorySliderIndex;
	/**
	 * Supplies pixel offsets for the blue bar, the zoom scale and the history label.
	 */
	private WindowsFontSizeRelatives windowsFontSizeRelatives = new WindowsFontSizeRelatives();
	
	/**
	 * Initialization of The Graphical View
	 */
	public final void createPartControl(Composite parent) {
		// The container uses a FormLayout: the note, then the blue bar across the top, the graph
		// below it down to 37 pixels above the bottom, and the status bar in that strip.
		Composite container = new Composite(parent,SWT.NONE);
		container.setLayout(new FormLayout());
		container.setBackground(STATUS_BAR_BACKGROUND);
		
		// The note is created before the other children and stays visible until handleNoteDebug
		// hides it.
		displayStartDebug(container);
		// Starts at transaction level, since a null program part is what marks that level.
		compProgramLevelPart = null;
		compBlueBar = new Composite(container, SWT.NONE);	
		compBlueBar.setBackground(GraphicalView.BLUE_BAR_BACKGROUND);
		FormData fd_compBlueBar = new FormData();
        fd_compBlueBar.top = new FormAttachment(0);
        fd_compBlueBar.right = new FormAttachment(100);
        // The bar's height is a fixed pixel offset from the top, taken from the font-size helper.
        fd_compBlueBar.bottom = new FormAttachment(0,windowsFontSizeRelatives.getRelativecompBlueBarBottom());
        fd_compBlueBar.left = new FormAttachment(0);
        compBlueBar.setLayoutData(fd_compBlueBar);
		compBlueBar.setLayout(new FormLayout());
		
		compTransaction = new Composite(compBlueBar,SWT.BORDER);
		compTransaction.setBackground(BLUE_BAR_BACKGROUND);
		// A font is created for this label alone and disposed together with it by the dispose
		// listener below.
		Font font = new Font(null, new FontData("Arial", 10, SWT.NONE));
		FormData fd_Transaction = new FormData();
		fd_Transaction.top = new FormAttachment(10, 0);
		fd_Transaction.left = new FormAttachment(1, 0);
		fd_Transaction.bottom = new FormAttachment(90, 0);
	    compTransaction.setLayoutData(fd_Transaction);
		compTransaction.setLayout(new FormLayout());
		lblTransaction = new CLabel(compTransaction,SWT.SHADOW_NONE); 
		lblTransaction.setFont(font);
		lblTransaction.addDisposeListener(e -> font.dispose());
        lblTransaction.setBackground(BLUE_BAR_BACKGROUND);
        // Before debugging starts the chip carries placeholder text and is hidden;
        // updateTransactionButton later sets the session name and shows it.
        if (!graphController.isDebugStarted()) {
				lblTransaction.setText("Transaction"); 
				compTransaction.setVisible(false);
		} else {
				lblTransaction.setText(graphController.getSessionTransactionName());
		}
		FormData fd_lblTransaction = new FormData();
		fd_lblTransaction.left = new FormAttachment(0);
		fd_lblTransaction.bottom = new FormAttachment(100,1);
		lblTransaction.setLeftMargin(10);
		lblTransaction.setRightMargin(10);
		lblTransaction.setLayoutData(fd_lblTransaction);
		
		// The chip reports clicks as "selectButton" property changes, which propertyChange turns
		// into a switch to transaction level.
		buttonTransaction = new BlueBarButton(compTransaction,lblTransaction,0);
		buttonTransaction.addPropertyChangeListener(this);
		buttonTransaction.setSelectedState();
		
		graphViewer = new GraphViewer(container, SWT.BORDER);
		
		Control graphControl = graphViewer.getControl();
        FormData fd_graphControl = new FormData();
        fd_graphControl.top = new FormAttachment(compBlueBar);
        // Leaves a 37-pixel strip under the graph, which the status bar fills.
        fd_graphControl.bottom = new FormAttachment(100, -37);
        // Aligned to the blue bar's own left and right edges, so both stay the same width.
        fd_graphControl.left = new FormAttachment(compBlueBar, 0, SWT.LEFT);
        fd_graphControl.right = new FormAttachment(compBlueBar, 0, SWT.RIGHT);
        graphControl.setLayoutData(fd_graphControl);
	
        styledLabelProvider = new StyledLabelProvider();
		graphViewer.setLabelProvider(styledLabelProvider);
		graphViewer.setContentProvider(new GraphNodeContentProvider());
		/*
		 * default layout; its progress listener re-centers the graph
		 * once a layout has ended.
		 */
		defaultLayoutAlgorithm = new SpringLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING);
		// The progress listener is what re-centres on the current paragraph once a layout started
		// by a program switch has finished.
		defaultLayoutAlgorithm.addProgressListener(createLayoutProgressListener());
		// Turns off random initial placement, so the same input is laid out the same way each
		// time.
		defaultLayoutAlgorithm.setRandom(false);
		
		// The second argument asks the viewer to apply the algorithm as soon as it is set.
		graphViewer.setLayoutAlgorithm(defaultLayoutAlgorithm, true);
		graphViewer.applyLayout();
		
		graphViewer.getGraphControl().addKeyListener(addKeyListener());
		graphViewer.getGraphControl().addMouseListener(getMouseAdapter());
		graphViewer.addSelectionChangedListener(getSelectionChangedListener());	
		graphViewer.getGraphControl().addDragDetectListener(getDragDetectListener());
		mouseMoveListener = createMouseMoveListener();
		graphViewer.getGraphControl().addMouseMoveListener(mouseMoveListener);	
		graphViewer.getGraphControl().addFocusListener(addFocusListener());
		// Top and bottom are both attached, so the strip under the graph, not the height of 200,
		// sets the bar's real size.
		compStatusBar = new Composite(container,SWT.NONE);
		FormData fd_compStatusBar = new FormData();
		fd_compStatusBar.height = 200;
		fd_compStatusBar.top = new FormAttachment(graphViewer.getControl(), 0, SWT.BOTTOM);
		fd_compStatusBar.left = new FormAttachment(0);
		fd_compStatusBar.right = new FormAttachment(100);
		fd_compStatusBar.bottom = new FormAttachment(100);
		compStatusBar.setLayoutData(fd_compStatusBar);
		addContextMenu();
		addZoomSlider();
		addHistorySlider();
		// Called only once the viewer and both sliders exist.
		graphController.buildModelOnInitialization();
		// The placeholder note gets the same context menu as the graph.
		noteStartDebug.setMenu(menu);
		// Activates the plug-in's key-binding context for this part.
		activateContext();
     }

	/**
	 * Losing focus clears both ALT flags, so an ALT release that happens elsewhere cannot leave
	 * ALT-click zooming switched on.
	 */
	private FocusListener addFocusListener() {
		FocusListener listener = new FocusListener() {
		public void focusLost(FocusEvent e) {
			alt = false;
			zoomIn = false;
		}

		public void focusGained(FocusEvent e) {
			// Do nothing
			}
		};
		return listener;
	}
	
	/**
	 * Worked sequence: ALT down sets alt and zoomIn; SHIFT down while ALT is held sets zoomIn
	 * false (zoom out); SHIFT up sets it back to true; ALT up clears both.
	 */
	private KeyListener addKeyListener() {
		KeyListener listener = new KeyListener() {
			
			public void keyPressed(KeyEvent e) {
				if(e.keyCode == SWT.ALT) {
					alt= true;
					zoomIn = true;
				}
				if(e.keyCode == SWT.SHIFT && alt) {
					zoomIn = false;
				}
			}
			
			public void keyReleased(KeyEvent e) {
				// Also fires for the synthetic F2 that generatePseudoKeyPressed sends after a drag
				// on an empty selection.
				if(e.keyCode == REV_KEY_CODE)
				{
					unhighlightSelection();
				}
				if(e.keyCode == SWT.ALT) {
					alt= false;
					zoomIn = false;
				}
				if(e.keyCode == SWT.SHIFT && alt) {
					zoomIn = true;
				}
			}
		};
		return listener;
	}
	
	private MouseAdapter getMouseAdapter() {
		MouseAdapter adapter = new MouseAdapter() {
			/*
			 * Mouse button released:
			 * make required selection...
			 */
			public void mouseUp(MouseEvent e) {

				// The selections are compared by reference; when the press left several items
				// selected, the selection recorded at mouse down or drag is put back.
				if(previousGraphSelection != null && previousGraphSelection != graphViewer.getSelection() && graphViewer.getGraphControl().getSelection().size() > 1 ){
					graphViewer.setSelection(previousGraphSelection);
				}
				else if(graphViewer.getGraphControl().getSelection().isEmpty()){

					// A click on empty canvas clears every editor annotation and records the empty
					// selection, with a single-space name that no item text is expected to match.
					AnnotationController.removeAllAnnotations();
					previousGraphSelection = graphViewer.getSelection();
					previousGraphItemName= " ";
                }
                // Ends the drag state set by the drag listener by restoring the arrow cursor.
                if(cursorChanged){
                  Utils.changeCursor(e, SWT.CURSOR_ARROW);
                  cursorChanged= false;
                }
                // re-adding mouse move listener on mouse up call back
                // only when connection label in the graphical view is not clicked by user.
                if (!styledLabelProvider.isConnectionLabelClicked()) {
					checkAndAddMouseMoveListener();
                }

			}
			
			public void mouseDown(MouseEvent e) {
				
				// Records the selection before the press changes it; every selected item's text is
				// appended to the name list, and the first item ends up as previousGraphItem.
				if(!graphViewer.getSelection().isEmpty()){
					previousGraphSelection = graphViewer.getSelection();
					for (int i=0; i<graphViewer.getGraphControl().getSelection().size(); i++) {
						previousGraphItem = (GraphItem) graphViewer.getGraphControl().getSelection().get(i);
						previousGraphItemName = previousGraphItem.getText();
						previousGraphItemsNames.add(previousGraphItemName);
					}
					previousGraphItem = (GraphItem) graphViewer.getGraphControl().getSelection().get(0);
					previousGraphItemName = previousGraphItem.getText();
					}
				// ALT-click steps the zoom by one percentage point; for example a zoom of 1.0
				// gives "101.0", and the label and scale are then re-read from the manager's own
				// text, with the scale taking the integer before "%".
				if(alt) {
					if(zoomIn) {
						zoomManager.setZoomAsText(String.valueOf(zoomManager.getZoom()*100+1));
						zoomLabel.setText(zoomManager.getZoomAsText());
						zoomScale.setSelection(Integer.valueOf(zoomManager.getZoomAsText().split("%")[0]));
					}
					else
					{
						zoomManager.setZoomAsText(String.valueOf(zoomManager.getZoom()*100-1));
						zoomLabel.setText(zoomManager.getZoomAsText());
						zoomScale.setSelection(Integer.valueOf(zoomManager.getZoomAsText().split("%")[0]));
					}
				}
				// As soon as the button is pressed, remove the mouse move listener.
				graphViewer.getGraphControl().removeMouseMoveListener(mouseMoveListener);
			}
			
			// Only a single ProgramNode reacts; it is stored in the visit history first and then
			// opened at program level.
			public void mouseDoubleClick(MouseEvent e) {
				ISelection selection = graphViewer.getSelection();
				if(selection == null || !(selection instanceof IStructuredSelection))
					return;
				IStructuredSelection strucSelection = ((IStructuredSelection)selection);
				if(strucSelection.size() > 1)
					return;
				Object selectedElement = strucSelection.getFirstElement();
				
				if(selectedElement instanceof ProgramNode) {
					ProgramNode selectedNode = (ProgramNode) selectedElement;
					//get the selected program's name from the model
					storeSelectedProgramName(selectedNode.getLabel());
					//switch to program level
					switchToProgramLevel(selectedNode.getLabel());
				} 
			}
		};
		return adapter;
	}
	
	/**
	 * Pushes the new selection to the editor through the controller: program nodes and paragraph
	 * nodes move the editor only when sync is on, while connections always set annotations.
	 */
	private ISelectionChangedListener getSelectionChangedListener() {
		ISelectionChangedListener listener = new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				//deselect all connections
				deselectAllConnections();
				
				//get the selection (if in program label, when a program is selected highlight the source code)
				ISelection selection = event.getSelection();
				if(selection == null || !(selection instanceof IStructuredSelection))
					return;
				IStructuredSelection strucSelection = ((IStructuredSelection)selection);
				if(strucSelection.size() > 1)
					return;
				Object selectedElement = strucSelection.getFirstElement();
				
				// An empty selection clears all annotations and hands activation back to the
				// graphical view.
				if(selectedElement == null) {
					removeAnnotationsAndActivateGraphView();
					return;
				}
				
				// A null edge is passed with the program name, and the editor is then positioned
				// on the program's line in the listing.
				if(selectedElement instanceof ProgramNode && graphController.isSyncToggleOn()) {
					ProgramNode programNode = (ProgramNode) selectedElement;
					graphController.setAnnotationInEditor(programNode.getLabel(), null);
					graphController.positionEditorOnLine(programNode.getLabel(), programNode.getProgramLineInListing());
				}
				
				if(selectedElement instanceof ParagraphNode && graphController.isSyncToggleOn()) {
					ParagraphNode paragraphNode = (ParagraphNode) selectedElement;
					// The program comes from the program chip, so at transaction level it stays
					// null; paragraphs without a paragraph label end the handling here.
					String programName = null;
					if(buttonProgram != null) {
						programName = buttonProgram.getName();
					}
					int line = 0;
					if(paragraphNode.getParagraphLabel() == null) {
						return;
					}
					line = paragraphNode.getParagraphLabel().getStatementNumber();
					graphController.setAnnotationInEditor(programName, null);
					graphController.positionEditorOnStmt(programName, line);
				}
				if (selectedElement instanceof EntityConnectionData) {
					// Both ends are cast to Node; the edge is found from the source by the
					// destination's label and stored so that history-slider moves can redraw its
					// annotation.
					Node src =  (Node) ((EntityConnectionData)selectedElement).source;
					Node dst =  (Node) ((EntityConnectionData)selectedElement).dest;
					//the following line keeps the last selected edge, which is needed ...
					// ... to draw an annotation for the selected edge.
					selectedEdge=src.findSourceEdge(dst.getLabel());
					programNameForSelectedEdge = selectedEdge.getProgramNameSourceNode();
					graphController.setLastTransitionStatements(programNameForSelectedEdge, selectedEdge);
					graphController.setAnnotationInEditor(programNameForSelectedEdge, selectedEdge);
				}
			}
		};
		return listener;
	}

	private void removeAnnotationsAndActivateGraphView() {
		// Annotations for a Node will be present only if connection label of that entity connection data is selected.
		// Removing all annotations so that annotations of non related editors are removed and ...
		// ...when the same file is opened again those annotations will not appear.
		AnnotationController.removeAllAnnotations();
		graphController.activateGraphicalView();
	}
	
	/**
	 * A drag removes the hover listener and switches to the move cursor; mouse up restores both.
	 */
	private DragDetectListener getDragDetectListener() {
		DragDetectListener listener = new DragDetectListener() {
			
			public void dragDetected(DragDetectEvent e) {
				/*
				 * given the implementation, mouse move listener drags all 
				 * the selected fig simultaneously. but we don't want to do it...
				 * hence temp.... if drag occurs, remove listener, 
				 * so that mouse move is not affected when a fig is dragged.
				 */
				graphViewer.getGraphControl().removeMouseMoveListener(mouseMoveListener);
				Utils.changeCursor(e, SWT.CURSOR_SIZEALL);
				cursorChanged= true;
				// The same selection bookkeeping as mouse down, but only the first item is
				// recorded.
				if(!graphViewer.getSelection().isEmpty()){
					previousGraphSelection = graphViewer.getSelection();
					previousGraphItem = (GraphItem) graphViewer.getGraphControl().getSelection().get(0);
					previousGraphItemName = previousGraphItem.getText();
					}
				// To lock the moving nodes on their adjacent edges.
				// Generating a pseudo F2 key press.
				if(graphViewer.getSelection().isEmpty()){
					
					// With nothing selected, a drag selects every node and sends a synthetic F2,
					// whose release unhighlights each selected item except the one named by
					// previousGraphItemName; the viewer is then refreshed.
					graphViewer.getGraphControl().getGraph().selectAll();
					generatePseudoKeyPressed();
					graphViewer.refresh();
					}
			}
		};
		return listener;
	}
	
	@Override
	public void dispose() {
		// Undoes the constructor's registration; the static controller field itself keeps its
		// value for the next instance.
		graphController.setView(null);
		graphController.removePropertyChangeListener(this);
		AnnotationController.removeAllAnnotations();
		super.dispose();
	}
	
	/**
	 * A null node passes a null selection to the viewer.
	 */
	public void setSelection(Node node) {
		StructuredSelection selection = null;
		if(node != null) {
			selection = new StructuredSelection(node);
		}
		graphViewer.setSelection(selection);
	}

	/**
	 * Set the history slider upper limit in the status bar
	 * NOTE: runs on the main (GUI) thread.
	 * @param index is the index of the selected trace on the History Slider
	 */
	public void setHistorySliderMaximum(final int index) {
		//runs on main/GUI thread, so any invocation 
		//is wrapped in Display.getDefault().syncExec
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				
				//enable the history slider
				historySlider.setEnabled(true);
				// With a thumb of 1 the slider's highest reachable value is maximum minus thumb,
				// so index 41 gives maximum 42 and a selectable range of 0 to 41, with the thumb
				// placed on 41.
				historySlider.setMaximum(index + 1);
				historySlider.setSelection(index);
				maxHistorySliderIndex = index;
				// Tooltip reads, for example, "12 out of 41 statements visualized", pairing the
				// controller's current index with the maximum just stored.
				lblCurrentHistory.setToolTipText(graphController.getHistoryTraceLogIndex() + " out of "
						+ maxHistorySliderIndex + " statements visualized");
			}
		});
		
	}
	
	/**
	 * Reset highlighting of nodes which may occur during expand/collapse
	 */
	private void unhighlightSelection() {
		// Unhighlights each selected item except those whose text equals previousGraphItemName,
		// which keep their highlight.
		for (int i=0; i<graphViewer.getGraphControl().getSelection().size(); i++) {
			GraphItem item = (GraphItem) graphViewer.getGraphControl().getSelection().get(i);
			if (!item.getText().equals(previousGraphItemName)) {
				item.unhighlight();
			}
		}
	}
	
	/**
	 * Uses AWT Robot to press and release F2 at the system level; if the Robot cannot be created,
	 * the trace is printed and no key is sent.
	 */
	private void generatePseudoKeyPressed(){
		Robot r=null;
		try {
			r = new Robot();
		} catch (AWTException e) 
		{
			e.printStackTrace();
			return;
		}
		r.keyPress(F2_KEY_CODE);
		r.keyRelease(F2_KEY_CODE);
	}

	
private void addZoomSlider()
   {
		
		// The manager scales the graph's root layer inside its viewport; the zoom label, the scale
		// and the hover hit test all read its current zoom.
		zoomManager = new ZoomManager(graphViewer.getGraphControl().getRootLayer(),
        		graphViewer.getGraphControl().getViewport());
        zoomManager.setZoomLevels(zoomLevels); 

        

		// The status bar's layout is set here, the first of its builders to run.
		compStatusBar.setLayout(new FormLayout());

		zoomScale = new Scale(compStatusBar, SWT.NONE);
		// The scale covers 20 to 180 percent and starts at 100; a page increment of 160 spans the
		// whole range in one step.
		zoomScale.setMaximum(180);
		zoomScale.setMinimum(20);
		zoomScale.setSelection(100);
		zoomScale.setPageIncrement(160);
		final FormData fd_scale = new FormData();
		fd_scale.bottom = new FormAttachment(100, windowsFontSizeRelatives.getRelativeScaleBottom());
		fd_scale.top  = new FormAttachment(0, windowsFontSizeRelatives.getRelativeScaleTop());
		zoomScale.setLayoutData(fd_scale);
		
		zoomLabel = new CLabel(compStatusBar, SWT.NONE);
		FormData fd_zoomLabel = new FormData();
		fd_zoomLabel.right = new FormAttachment(100, -10);
		fd_zoomLabel.top = new FormAttachment(0, 5);
		fd_zoomLabel.bottom = new FormAttachment(100, -6);

		zoomLabel.setLayoutData(fd_zoomLabel);
		
		zoomLabel.setText(zoomManager.getZoomAsText());
		
		zoomOutButton = new Button(compStatusBar, SWT.CENTER | SWT.FLAT);
		// The scale stretches between the zoom-out and zoom-in buttons.
		fd_scale.left = new FormAttachment(zoomOutButton);
		FormData fd_zoomOutButton = new FormData();
		fd_zoomOutButton.bottom = new FormAttachment(100, -10);

		fd_zoomOutButton.width = 16;
		fd_zoomOutButton.height = 16;
		fd_zoomOutButton.top = new FormAttachment(0, 10);
		// The zoom-out button is fixed 268 pixels in from the right edge, and the history widgets
		// are laid out to the left of the scale.
		fd_zoomOutButton.right = new FormAttachment(100, -268);
	
		zoomOutButton.setLayoutData(fd_zoomOutButton);
		
		zoomOutButton.setImage(Utils.createImage(Constants.VISUAL_DEBUGGER_PLUGIN_NAME, "icons/minus.png"));
		
		final Button zoomInButton= new Button(compStatusBar, SWT.CENTER);
		fd_scale.right = new FormAttachment(zoomInButton);
		FormData fd_zoomInButton = new FormData();
		fd_zoomInButton.right = new FormAttachment(zoomLabel, -5);
		fd_zoomInButton.bottom = new FormAttachment(100, -10);
		fd_zoomInButton.top = new FormAttachment(0, 10);
		fd_zoomInButton.height=16;
		fd_zoomInButton.width=16;
			
		zoomInButton.setLayoutData(fd_zoomInButton);
		
		zoomInButton.setImage(Utils.createImage(Constants.VISUAL_DEBUGGER_PLUGIN_NAME, "icons/plus.png"));
		
		// Each run schedules itself again 100 ms later and then steps the zoom by one point in the
		// zoomIn direction, so it repeats until it is cancelled on mouse up.
		Runnable timer = new Runnable() {
			public void run() {
				Display.getDefault().timerExec(100, this);
				if(zoomIn){
				zoomManager.setZoomAsText(String.valueOf(zoomManager.getZoom()*100+1));
				}
				else {
					zoomManager.setZoomAsText(String.valueOf(zoomManager.getZoom()*100-1));
				}
				zoomLabel.setText(zoomManager.getZoomAsText());
				zoomScale.setSelection(Integer.valueOf(zoomManager.getZoomAsText().split("%")[0]));
			}
			};
		
		// A press steps the zoom by one point at once and starts the repeat timer after 200 ms;
		// holding for one second therefore gives about 1 + (1000 - 200) / 100 = 9 points.
		Listener zoomListener = new Listener() {
	        public void handleEvent(Event e) {
	                if(e.type == SWT.MouseDown ){
	                	if(e.widget.equals(zoomOutButton)){
	                		
	                		zoomIn=false;
	                	    zoomManager.setZoomAsText(String.valueOf(zoomManager.getZoom()*100-1));
	                	    zoomLabel.setText(zoomManager.getZoomAsText());
		                	zoomScale.setSelection(Integer.valueOf(zoomManager.getZoomAsText().split("%")[0]));
	                	    Display.getDefault().timerExec(200, timer);
		                	// Focus goes back to the graph so its key listener keeps receiving ALT
		                	// and SHIFT.
		                	graphViewer.getGraphControl().setFocus();
	                	}
	                	if(e.widget.equals(zoomInButton)){
	                		
	                		zoomIn=true;
		                	zoomManager.setZoomAsText(String.valueOf(zoomManager.getZoom()*100+1));
		                	zoomLabel.setText(zoomManager.getZoomAsText());
		                	zoomScale.setSelection(Integer.valueOf(zoomManager.getZoomAsText().split("%")[0]));
		                	Display.getDefault().timerExec(200, timer);
		                	graphViewer.getGraphControl().setFocus();
		                }

	                }
	                
	                // A negative delay cancels the pending timer run, which stops the repeat on
	                // release of either button.
	                if(e.type == SWT.MouseUp)
	                	 Display.getDefault().timerExec(-1, timer);
	                    
	                }

			
	    };
	    
	    zoomOutButton.addListener(SWT.MouseDown, zoomListener);
	    zoomOutButton.addListener(SWT.MouseUp, zoomListener);
	    zoomInButton.addListener(SWT.MouseDown, zoomListener);
	    zoomInButton.addListener(SWT.MouseUp, zoomListener);
		
		// Moving the scale sets the label straight from the scale value, without a round trip
		// through the manager text, and then sets the zoom from that value.
		zoomScale.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				zoomLabel.setText(String.valueOf(zoomScale.getSelection())+"%");
				zoomManager.setZoomAsText(String.valueOf(zoomScale.getSelection()));
				graphViewer.getGraphControl().setFocus();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
   }
   

/**
 * The menu starts empty; registering the manager with the site, keyed to the viewer, lets
 * contributions fill it with items for the current selection.
 */
private void addContextMenu() {
	   MenuManager menuManager = new MenuManager();

	   menu = menuManager.createContextMenu(graphViewer.getGraphControl());
	   graphViewer.getGraphControl().setMenu(menu);
	   getSite().registerContextMenu(menuManager, graphViewer);
   }

   /**
    * The label sits 20 pixels left of the zoom scale, and the slider fills the space from the left
    * edge up to the label.
    */
   private void addHistorySlider() {
	lblCurrentHistory = new Label(compStatusBar, SWT.NONE);
	lblCurrentHistory.setText(Integer.toString(graphController.getHistoryTraceLogIndex()));
	fd_lblCurrentHistory = new FormData();
	fd_lblCurrentHistory.right = new FormAttachment(zoomScale, -20);
	fd_lblCurrentHistory.bottom = new FormAttachment(100, -8);
	fd_lblCurrentHistory.top = new FormAttachment(0, windowsFontSizeRelatives.getRelativelblCurrentHistoryTop());
	fd_lblCurrentHistory.width = 90;
	lblCurrentHistory.setLayoutData(fd_lblCurrentHistory);

	historySlider = new Slider(compStatusBar, SWT.BORDER);
	FormData fd_historySlider = new FormData();
	fd_historySlider.right = new FormAttachment(lblCurrentHistory, -5);
	fd_historySlider.bottom = new FormAttachment(100, -8);
	fd_historySlider.top = new FormAttachment(0, 8);
	fd_historySlider.left = new FormAttachment(0, 5);
	historySlider.setLayoutData(fd_historySlider);
	// A thumb of 1 gives one slider position per trace index, which setHistorySliderMaximum relies
	// on.
	historySlider.setThumb(1);
	//the history slider starts disabled
	historySlider.setEnabled(false);
	historySlider.setBackgroundImage(Utils.createImage(
			Constants.VISUAL_DEBUGGER_PLUGIN_NAME,
			"icons/sliderBGdarkgrey.png"));
	// Both kinds of selection event go through the same update.
	historySlider.addSelectionListener(new SelectionListener() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			updateIndexAndAnnotation(e);
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			updateIndexAndAnnotation(e);
		}
	});
	
	
}      

public Label getLblCurrentHistory() {
	return lblCurrentHistory;
}


public void setLblCurrentHistory(Label lblCurrentHistory) {
	this.lblCurrentHistory = lblCurrentHistory;
}

/**
 * The trace index is updated on every event, but the annotation is redrawn only for detail 0, sent
 * when a drag ends, and for arrow steps, so a thumb drag in progress or a page click does not
 * redraw it.
 */
private void updateIndexAndAnnotation(SelectionEvent e) {
	graphController.setHistoryTraceLogIndex(historySlider.getSelection());
	if (e.detail == 0 || e.detail == SWT.ARROW_UP || e.detail == SWT.ARROW_DOWN)
	           graphController.setAnnotationInEditor(programNameForSelectedEdge, selectedEdge);
}

	
	public void setFocus() {
		graphViewer.getControl().setFocus();
	}
	
	public GraphViewer getGraphViewer() {
		return graphViewer;
	}
	
	public void setSelectedState() {
		buttonTransaction.setSelectedState();
	}
	
	/**
	 * Leaving program level disposes the program part and forgets the program chip; with a session
	 * the chip is updated and, if asked, the graph is reloaded with the session's nodes, and with
	 * no session the graph input is cleared.
	 */
	public void switchToTransactionLevel(boolean doRefresh) {
		if(!isBlueBarAtTransactionLevel()) {
			if(compProgramLevelPart != null) {
				compProgramLevelPart.dispose();
				compProgramLevelPart = null;
			}
			buttonProgram = null;
		}
		
		if(graphController.getCurrentSession() != null) {
			updateTransactionButton();
			if(doRefresh) {
				setInputAndRefresh(graphController.getCurrentSession().getNodes());	
			}
		} else {
			setInputAndRefresh(null);
		}
	}
	
	/**
	 * Rebuilds the breadcrumb for the program, marks its chip as selected and loads that program's
	 * nodes.
	 */
	public void switchToProgramLevel(String programNameSelected) {
		updateBlueBarToProgramLevel(programNameSelected);
		updateButtonStates(buttonProgram);
		setInputAndRefresh(graphController.getNodes(programNameSelected));
	}
	
	/**
	 * Checks whether blue bar is at transaction level;
	 * @return true if no program level part is shown
	 */
	private boolean isBlueBarAtTransactionLevel() {
		if(compProgramLevelPart == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Any earlier program part is disposed; the new one sits 6 pixels right of the transaction
	 * chip and matches that chip's top and bottom.
	 */
	private void createProgramLevelComposite() {
		if(compProgramLevelPart != null) {
			compProgramLevelPart.dispose();
		}
		compProgramLevelPart = new Composite(compBlueBar, SWT.NONE);
		compProgramLevelPart.setBackground(BLUE_BAR_BACKGROUND);
		FormData fd_compProgramLevel = new FormData();
		fd_compProgramLevel.left = new FormAttachment(buttonTransaction.getCompButton(), 6);
		fd_compProgramLevel.right = new FormAttachment(100);
		fd_compProgramLevel.bottom = new FormAttachment(buttonTransaction.getCompButton(), 0, SWT.BOTTOM);
		fd_compProgramLevel.top = new FormAttachment(buttonTransaction.getCompButton(), 0, SWT.TOP);
		compProgramLevelPart.setLayoutData(fd_compProgramLevel);
		compProgramLevelPart.setLayout(new FormLayout());
		compBlueBar.layout();
	}
	
	private void updateBlueBarToProgramLevel(String programNameSelected) {
		
		// An empty or null name falls back to the label of the current program button, which is
		// read before its part is disposed and buttonProgram is replaced below.
		String textName = programNameSelected;
		
		// Precondition: when the name is null or empty, a program chip must already exist to take
		// the name from.
		if(programNameSelected == null || programNameSelected.isEmpty()) {
			textName = buttonProgram.getButtonLabel().getText();
		}
		
		createProgramLevelComposite();
		
		Label lblSlash = new Label(compProgramLevelPart, SWT.NONE);
		lblSlash.setText(BLUE_BAR_SLASH);
		lblSlash.setBackground(BLUE_BAR_BACKGROUND);
		FormData fd_lblSlash = new FormData();
		fd_lblSlash.top = new FormAttachment(0, 2);
		fd_lblSlash.left = new FormAttachment(0,5);
		lblSlash.setLayoutData(fd_lblSlash);
		// Moves the slash to the top of the composite's drawing order.
		lblSlash.moveAbove(null);
		
		Composite compProgram = new Composite(compProgramLevelPart,SWT.BORDER);
		compProgram.setBackground(BLUE_BAR_BACKGROUND);
		FormData fd_compProgramCaller = new FormData();
		fd_compProgramCaller.left = new FormAttachment(lblSlash, 10);
		fd_compProgramCaller.top = new FormAttachment(0, 0);
		fd_compProgramCaller.bottom = new FormAttachment(100, 0);
		compProgram.setLayoutData(fd_compProgramCaller);
		compProgram.setLayout(new FormLayout());
		
		// As with the transaction label, the font belongs to this label and is disposed with it.
		Font font = new Font(null, new FontData("Arial", 10, SWT.NONE));
		
		CLabel lblProgram1 = new CLabel(compProgram,SWT.NONE);
		lblProgram1.setBackground(BLUE_BAR_BACKGROUND);
		lblProgram1.setText(textName);
		lblProgram1.setFont(font);
		lblProgram1.addDisposeListener(e -> font.dispose());
		FormData fd_lblProgram1 = new FormData();
		fd_lblProgram1.left = new FormAttachment(0);
		fd_lblProgram1.bottom = new FormAttachment(100,1);
		lblProgram1.setTopMargin(10);
		lblProgram1.setLeftMargin(10);
		lblProgram1.setRightMargin(10);
		lblProgram1.setLayoutData(fd_lblProgram1);
		
		// Built with index 1; its clicks arrive in propertyChange as "selectButton" events.
		buttonProgram = new BlueBarButton(compProgram,lblProgram1,1);
		buttonProgram.addPropertyChangeListener(this);

		compProgramLevelPart.layout();
	}
	
	/**
	 * Marks the given chip as selected and the other as default; chips that are null are skipped.
	 */
	private void updateButtonStates(BlueBarButton selectedButton) {
		
		if(buttonTransaction != null) {
			if(buttonTransaction == selectedButton) {
				buttonTransaction.setSelectedState();
			} else {
				buttonTransaction.setDefaultState();
			}
		}
		
		if(buttonProgram != null) {
			if(buttonProgram == selectedButton) {
				buttonProgram.setSelectedState();
			} else {
				buttonProgram.setDefaultState();
			}
		}
	}
	
	/**
	 * Used to update the label of the transaction button
	 */
	private void updateTransactionButton() {
		// The bar is laid out again before the chip is shown, so the chip is re-measured for the
		// new name.
		if(graphController.getCurrentSession() != null) {
			lblTransaction.setText(graphController.getSessionTransactionName());
			compBlueBar.layout();
			compTransaction.setVisible(true);	
		} else {
			compTransaction.setVisible(false);
		}
	}
	
	/**
	 * Updates the visibility of the blue bar
	 * @param visible
	 */
	public void setBlueBarButtonVisible(boolean visible) {
		compBlueBar.setVisible(visible);
	}
	
	/**
	 * Null names are ignored; the first stored name is always preceded by the session transaction
	 * name, and repeating the newest entry adds nothing.
	 */
	public void storeSelectedProgramName(String programName) {
		if(programName != null){
			if(programNameSelectedList.size() == 0) {
				programNameSelectedList.add(graphController.getSessionTransactionName());
			}

			// After going back, a different name branches history: with [T, A, B, C] and the index
			// at 1 (A), choosing D inserts it at 2 to give [T, A, D, B, C], then trims to [T, A,
			// D] and resets the index to -1.
			if(previousProgramIndex != -1 &&
					previousProgramIndex <= programNameSelectedList.size()-2 &&
					!programNameSelectedList.get(previousProgramIndex).equals(programName)) {
				previousProgramIndex++;
				programNameSelectedList.add(previousProgramIndex, programName);
				cleanListOfStoredProgramNames(previousProgramIndex);
				previousProgramIndex=-1;
				
				bottomListItem=false;
			
			} else if (programNameSelectedList.size() >= MAX_LENGTH_OF_STORED_PRG_NAMES && ! programNameSelectedList.get(programNameSelectedList.size()-1).equals(programName)) {
				programNameSelectedList.remove(0);
				programNameSelectedList.add(programName);
			} else if(!programNameSelectedList.get(programNameSelectedList.size()-1).equals(programName)) {
				// A plain append; a back-navigation index that is not -1 moves up by one.
				if(previousProgramIndex != -1) {
					previousProgramIndex++;
				}
				bottomListItem=false;
				programNameSelectedList.add(programName);
			}
			// Storing a name always marks the last entry as current, and the commands re-test both
			// properties.
			lastListItem = true;
			requestPropertyEvaluation();
		}
	}
	
	/*
	 * Checks the program names that have been selected/visited so far by the user, and determines on which level the backward
	 * switching will occur (transaction or program level).
	 */
	public void backToPreviousProgram() {
		
		// Nothing happens at index 0; from -1 the index goes to the entry before the newest,
		// otherwise down by one; for example [T, A, B] goes from -1 to 1 (A at program level),
		// then to 0 (T at transaction level).
		if(!programNameSelectedList.isEmpty() && previousProgramIndex != 0) {
			previousProgramIndex = (previousProgramIndex == -1)?(programNameSelectedList.size()-2):(previousProgramIndex-1);
			
			// Entry 0 counts as transaction level only when it equals the current session name;
			// once the cap has dropped it, entry 0 is treated as a program.
			if(previousProgramIndex == 0 && programNameSelectedList.get(previousProgramIndex).equals(graphController.getSessionTransactionName())) { 
				bottomListItem = true;
				lastListItem = false;
				// the session name is the same as the transaction name. If the index points to the first
				// stored element and that element is the session name...
				// ...it means that we move back from program level to transaction level.
				switchToTransactionLevel(true);
			} else {
					if(previousProgramIndex == 0)
					{
						bottomListItem = true;
					}
					switchBetweenTransactionAndProgramLevels();
					lastListItem = false;
				}
		}
			
		requestPropertyEvaluation();	
		}
	
	/*
	 * Checks the program names that have been selected/visited so far by the user, and determines on which level the forward
	 * switching will occur (transaction or program level).
	 */
	public void forwardToNextVisitedProgram() {
		
		// Forward works only after going back; for example [T, A, B] with the index at 0 moves to
		// 1 (A), then to 2 (B), setting lastListItem, and the index then stays at 2 instead of
		// returning to -1.
		if(!programNameSelectedList.isEmpty() && previousProgramIndex != -1) {
			previousProgramIndex++;
			if(previousProgramIndex < programNameSelectedList.size()) {
				
				if(previousProgramIndex == programNameSelectedList.size()-1)
				{
					lastListItem = true;
				}
				
				bottomListItem = false;
				switchBetweenTransactionAndProgramLevels();
			}
		}
		requestPropertyEvaluation();
	}
	
	/**
	 * Precondition: previousProgramIndex must point inside the list; an entry equal to the session
	 * name opens transaction level, and any other entry opens that program.
	 */
	private void switchBetweenTransactionAndProgramLevels() {
		// if the name of the element pointed by the index is the same as the session name (transaction name),
		// it means that we move to transaction level and not to program level
		if(programNameSelectedList.get(previousProgramIndex).equals(graphController.getSessionTransactionName())) {
			switchToTransactionLevel(true);
		} else {
			switchToProgramLevel(programNameSelectedList.get(previousProgramIndex));
		}
	}
	
	/**
	 * Asks the workbench to re-evaluate expressions that reference these two property-tester
	 * properties, so command enablement can follow the new list position.
	 */
	private void requestPropertyEvaluation() {
		IEvaluationService service = getSite().getService(IEvaluationService.class);
		service.requestEvaluation("com.ca.visualdebugger.plugin.ui.commands.graphCommandsPropertyTester.isBottomlistItem");
		service.requestEvaluation("com.ca.visualdebugger.plugin.ui.commands.graphCommandsPropertyTester.isLastListItem");
	}
	
	/**
	 * Removes entries from the tail until the given index is the last one; for example size 5 with
	 * index 2 removes two entries, leaving size 3.
	 */
	private void cleanListOfStoredProgramNames(int index) {
		while(programNameSelectedList.size()-1 > index) {
			programNameSelectedList.remove(programNameSelectedList.size()-1);
		}
	}
	
	/**
	 * Resets the index and both flags only when something was stored; on an empty list the flags
	 * are left as they are.
	 */
	public void cleanListOfStoredProgramNames() {
		if(!programNameSelectedList.isEmpty()) {
			programNameSelectedList.clear();
			bottomListItem = true;
			lastListItem = true;
			previousProgramIndex = -1;
		}
	}
	
	/**
	 * Decided only by the presence of the program part.
	 */
	public boolean isProgramLevel() {
		if(compProgramLevelPart != null) {
			return true;
		}
		return false;
	}
	
	public String getSelectedProgramName() {
		// Precondition: program level, since buttonProgram is null at transaction level.
		return buttonProgram.getName();
	}
	
	/**
	 * Sets the graph input and refreshes the viewer on the GUI thread.
	 */
	public void setInputAndRefresh(final List<Node> nodes) {
		// Annotations are cleared on the calling thread; syncExec then blocks until the UI thread
		// has set the input and refreshed, and a null list empties the graph.
		AnnotationController.removeAllAnnotations();
		//runs on main/GUI thread, so any invocation 
		//is wrapped in Display.getDefault().syncExec
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				graphViewer.setInput(nodes);
				graphViewer.refresh();
			}
		});
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// "selectButton" comes from the breadcrumb chips: a program chip switches to that program
		// and stores its name, and the transaction chip reloads the session nodes and stores the
		// session name.
		if(evt.getPropertyName().equals("selectButton")) {
			BlueBarButton selectedButton = (BlueBarButton) evt.getSource();
			updateButtonStates(selectedButton);
			if(selectedButton.isProgramButton()) {
				switchToProgramLevel(selectedButton.getName());
				storeSelectedProgramName(selectedButton.getName());
			}
			if(selectedButton.isTransactionButton()) {
				switchToTransactionLevel(true);
				storeSelectedProgramName(graphController.getSessionTransactionName());
			}
		} else if(evt.getPropertyName().equals("TransactionChange")) {
			// On "TransactionChange", an unchanged session name only refreshes the chip; a
			// different name goes back to transaction level without reloading the graph input.
			String newSessionName = graphController.getSessionTransactionName();
			if(lblTransaction != null && lblTransaction.getText().equals(newSessionName)) {
				updateTransactionButton();
			} else if(lblTransaction != null) {
				switchToTransactionLevel(false);
			}
		}
	}

	@Override
	public AbstractZoomableViewer getZoomableViewer() {
		return graphViewer;
	}
	
	/**
	 * Does nothing without a current session; otherwise it brings the currently executing program
	 * or paragraph into view.
	 */
	public void focusOnCurrentlyExecutingNode() {
		if(GraphController.getInstance().getCurrentSession() == null)
			return;
		ProgramNode currentProgram = GraphController.getInstance().getCurrentSession().getCurrentProgram();
		
		//if in program level
		if(isProgramLevel()) {
			//if not looking at same program as one currently executing
			if(!(getSelectedProgramName().equals(currentProgram.getLabel()))) {
				//switch to trace file for program currently executing
				isFocusFromOtherProgram = true;
				// The other program's graph is only placed once its layout ends, so the flag makes
				// progressEnded do the centring on the current paragraph later.
				switchToProgramLevel(currentProgram.getLabel());
			} else {
				//same program as currently executing so just highlight node
				centerOnNode(GraphController.getInstance().getCurrentSession().getCurrentParagraph());
				// With sync on, the node is selected and an SWT.Selection event is fired on the
				// graph control so that its listeners run as they would for a click.
				if(graphController.isSyncToggleOn()) {
					setSelection(GraphController.getInstance().getCurrentSession().getCurrentParagraph());
					graphViewer.getGraphControl().notifyListeners(SWT.Selection, new Event());
				}
			}
		} else {
			//select the currently executing program node
			centerOnNode(currentProgram);
			// At transaction level the current program's node is centred, and with sync on it is
			// selected and the same event is fired.
			if(graphController.isSyncToggleOn()) {
				setSelection(currentProgram);
				graphViewer.getGraphControl().notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	public void displayStartDebug(Composite container){
	   noteStartDebug = new Text(container, SWT.CENTER|SWT.MULTI|SWT.READ_ONLY|SWT.WRAP);
	   noteStartDebug.setBackground(COLOR_WHITE);
       noteStartDebug.setText("Start debugging COBOL CICS or Batch programs with the statement trace turned on, or load a statement trace from a file to view.");
       FormData fd_noteStartDebug = new FormData();
       // Numerator 60 over denominator 60 is 100 percent, so the note's bottom is 60 pixels above
       // the container's bottom, while its top is 50 pixels below the container's top.
       fd_noteStartDebug.bottom = new FormAttachment(60, 60, -60);
       fd_noteStartDebug.left = new FormAttachment(0,5);
       fd_noteStartDebug.right = new FormAttachment(99);
       fd_noteStartDebug.top = new FormAttachment(0, 50);
       noteStartDebug.setLayoutData(fd_noteStartDebug);
       noteStartDebug.setVisible(true);
	}

    public void centerOnNode(Node node) {
        // Nodes with no graph item in the current input are ignored.
        GraphItem foundNode = graphViewer.findGraphItem(node);

        if(foundNode == null) {
            return;
        }
        centerOnNode((GraphNode)foundNode);
    }

    /**
    *
    * This methods used to get zoom level and scroll to the selected node.
    * To calculate delta inside the screen .
    *
    */
    private void centerOnNode(GraphNode centeringNode) {

	    if(centeringNode==null) return;
	    //get zoom level
	    Integer zoomValue = Integer.valueOf(zoomManager.getZoomAsText().split("%")[0]);

	    //get the dimension of the current graph node
	    Dimension currentNodeSize = centeringNode.getSize();
	    Point currentNodeLocation = centeringNode.getLocation();

	    //Graph size is canvas size.
	    org.eclipse.swt.graphics.Point graphViewerSize = graphViewer.getGraphControl().getSize();

	    // Example: at 200 percent on an 800x600 canvas, the coefficient is 2 and the middle is
	    // (200, 150) in unzoomed coordinates; a 100x40 node at (500, 300) has its centre at (550,
	    // 320), giving a delta of (350, 170).
	    double zoomCoefficient = zoomValue/100.0;
	    double middleX = (graphViewerSize.x/2)/zoomCoefficient;
	    double middleY = (graphViewerSize.y/2)/zoomCoefficient;

	    // calculate the delta between center of the canvas and center of the selected node
	    // from these values it is decided whether the selected node is on the screen or not when zooming.
	    Point delta = new Point (currentNodeLocation.x+(currentNodeSize.width/2)-(int)middleX,
	    					   currentNodeLocation.y+(currentNodeSize.height/2)-(int)middleY);
	    //Move the each node by delta and adjust the node position on the canvas
	     List<?> nodesList = graphViewer.getGraphControl().getNodes();
	     // Every node is shifted by the delta, rather than scrolling the viewport, so in the
	     // example the chosen node's centre lands at (200, 150), which is the canvas centre (400,
	     // 300) at 200 percent.
	     for (Object nodeObject : nodesList){
		     if ( nodeObject instanceof GraphNode ){
			     GraphNode node = (GraphNode) nodeObject;
			     node.setLocation(node.getLocation().x-delta.x, node.getLocation().y-delta.y);
		    }
	    }

	    //Get the current location of node and  move it to actual location.
	    graphViewer.getGraphControl().scrollTo(0, 0);
    }

	/**
	 * This is listener used to know as soon as graph layout is end,
	 * after default layout applied on the GraphViewer after setting input.
	 * @return progress listener
	 */
	private ProgressListener createLayoutProgressListener() {
		return new ProgressListener() {
		
			@Override
			public void progressUpdated(ProgressEvent event) {
			}

			@Override
			public void progressStarted(ProgressEvent event) {
			}

			@Override
			public void progressEnded(ProgressEvent event) {
				//check if "focusOnCurrentlyExecutingNode" has been invoked before
				//invoke "centerOnNode" on a node & indicate that a node from other program has been selected
				if(isFocusFromOtherProgram) {
					// The flag is cleared first so that only one centring follows each focus
					// request.
					isFocusFromOtherProgram = false;
					centerOnNode(GraphController.getInstance().getCurrentSession().getCurrentParagraph());
				}
			}
		};
	}
	
	/**
	 * Hit tests the pointer against each visible node in canvas coordinates: model position times
	 * zoom, minus the viewport origin.
	 */
	private MouseMoveListener createMouseMoveListener() {
		return new MouseMoveListener() {
			//this method is called even when no mouse has been pressed but only mouse is moved, 
			//so keep it as concise as possible, a lot of stress will be generated here...
			public void mouseMove(MouseEvent e) {
				double zoom = zoomManager.getZoom();
				FigureCanvas figureCanvas = (FigureCanvas)graphViewer.getControl();
	            Point viewLocation = figureCanvas.getViewport().getViewLocation();
	            List<?> nodesList = graphViewer.getGraphControl().getNodes();
				
				for (Iterator<?> iter = nodesList.iterator(); iter.hasNext();) {
					// Precondition: the graph control's node list holds only GraphNode objects,
					// since each one is cast directly.
					GraphNode node = (GraphNode) iter.next();
					if(!(node.isVisible())){
						continue;
					}
					double x = node.getLocation().preciseX() * zoom
							- viewLocation.x;
					double y = node.getLocation().preciseY() * zoom
							- viewLocation.y;

					double w = node.getSize().preciseWidth() * zoom;
					double h = node.getSize().preciseHeight() * zoom;
					
					// Example: zoom 1.5, a node at (100, 40) of size 60x20 and the view at (30, 0)
					// give the rectangle (120, 60, 90, 30).
					Rectangle rect = new Rectangle((int)x,(int)y,(int)w,(int)h);
					// The hovered node gets the hover color and the hand cursor and the loop
					// stops, so nodes before it have been reset but nodes after it keep their
					// current color.
					if (rect.contains(e.x, e.y)) {
						Utils.changeCursor(e, SWT.CURSOR_HAND);
						node.setBackgroundColor(Colors.NODE_BACKGROUND_HOVER);
						return; //as soon as the required node is found, stop, o/w unnecessary looping
					} else {
						// At program level, program nodes use the external-program color; all
						// other nodes get the plain background.
						if(node.getData() instanceof ProgramNode && isProgramLevel()) {
							node.setBackgroundColor(Colors.NODE_BACKGROUND_EXTERNAL_PROGRAM);	
						} else {
							node.setBackgroundColor(Colors.NODE_BACKGROUND);
						}
							
					}
				}
				// Reached only when no visible node is under the pointer.
				Utils.changeCursor(e, SWT.CURSOR_ARROW);
		}
			};
	}

	public MouseMoveListener getMouseMoveListener() {
		return mouseMoveListener;
	}
	
	/**
	 * Check if the mouse move listener is already added to the graph control of the graphical view, 
	 * if not added add it. The listener is removed on mouse down and on drag detect,
	 * and re-added here from the mouse up call back.
	 */
	public void checkAndAddMouseMoveListener(){
		// SWT wraps typed listeners in TypedListener, so each wrapper is unwrapped and compared by
		// identity with the stored listener.
		Listener[] listeners = graphViewer.getGraphControl().getListeners(SWT.MouseMove);
		boolean listenerAdded = false;
		// Check if our mouse move listener ...
		// ...is already registered, so that it is not added twice.
		for(int i=0;i<listeners.length;i++){
			if(listeners[i] instanceof TypedListener ){
				TypedListener typedListener = (TypedListener) listeners[i];
				if(typedListener.getEventListener() == getMouseMoveListener()) {
					listenerAdded = true;
					break;
				}
			}
		}
		if(!listenerAdded){
			graphViewer.getGraphControl().addMouseMoveListener(getMouseMoveListener());
		}
	}

	public SpringLayoutAlgorithm getDefaultLayoutAlgorithm() {
		return defaultLayoutAlgorithm;
	}
	
	/**
	 * This method is added to check whether the event is fired from selectionChanged method
	 * @return true if event is fired from selectionChanged , otherwise false.
	 */
	public boolean isEventFiredFromSelectionChanged() {
		return eventFiredFromSelectionChanged;
	}
	/**
	 * Updates the value of eventFiredFromSelectionChanged.
	 * @param value the new value of eventFiredFromSelectionChanged.
	 */
	public void updateEventstate(boolean value) {
		eventFiredFromSelectionChanged = value;
	}

	/**
	 * Updates the transaction button and the history label, and resets the stored program names.
	 */
	public void updateGraphView() {
		// Reloads the session nodes at transaction level, refreshes the chip, shows the current
		// history index, forgets visited names and re-tests the navigation properties.
		switchToTransactionLevel(true);
		updateTransactionButton();
		lblCurrentHistory.setText(Integer.toString(graphController.getHistoryTraceLogIndex()));
		cleanListOfStoredProgramNames();
		requestPropertyEvaluation();
	}

	public void resetInitialState() {
		//runs on main/GUI thread, so any invocation 
		//is wrapped in Display.getDefault().syncExec
		setInputAndRefresh(null);
		cleanListOfStoredProgramNames();
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				compTransaction.setVisible(false);
				if(compProgramLevelPart != null) {
					compProgramLevelPart.setVisible(false);
				}
				historySlider.setEnabled(false);
				lblCurrentHistory.setText(Integer.toString(graphController.getHistoryTraceLogIndex()));
		}});
	}
	
	public void deselectAllConnections() {
		// Delegates to the label provider, which keeps the connection selection state.
		styledLabelProvider.deselectAllConnections();
	}
	
	/**
	 * A null connection passes a null selection to the viewer.
	 */
	public void setSelection(EntityConnectionData ecd) {
		StructuredSelection selection = null;
		if (ecd != null) {
			selection = new StructuredSelection(ecd);
		}
		getGraphViewer().setSelection(selection);
	}
	
	public String getLastSourceProgramName() {
		// Gives the toString of the selected connection's source, or null when no connection is
		// selected first.
		Object source = getLastSource();
		if(null != source) {
			return source.toString();
		}
		return null;
		
	}
	/**
	 * Hide note for Start debug.
	 */
	public void handleNoteDebug() {
		// Runs on the UI thread and waits for it, so it can be called from other threads.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
		       noteStartDebug.setVisible(false);
		}});
		
	}
    
	public Object getLastSource() {
		// Only the first selected element is checked, and only connections yield a source.
		ISelection selection = getGraphViewer().getSelection();
		if(selection == null || !(selection instanceof IStructuredSelection))
			return null;
		IStructuredSelection strucSelection = ((IStructuredSelection)selection);
		Object selectedElement = strucSelection.getFirstElement();
		if(selectedElement instanceof EntityConnectionData) {
			EntityConnectionData selectedConnection = (EntityConnectionData) selectedElement;
			return selectedConnection.source;
		}
		return null;
	}
	
	private void activateContext() {
		// The context service comes from the part site, so the activation is tied to this part.
		IContextService contextService = getSite().getService(IContextService.class);
		contextService.activateContext(Constants.VISUAL_DEBUGGER_KEYS_CONTEXT_ID);
	}
	
	public int getMaxHistorySliderIndex() {
		return maxHistorySliderIndex;
	}

	public String getProgramNameSelectedForTheEdge() {
		return programNameForSelectedEdge;
	}
	public boolean isBottomListItem() {
		return bottomListItem;
	}

	public boolean isLastListItem() {
		return lastListItem;
	}
}
