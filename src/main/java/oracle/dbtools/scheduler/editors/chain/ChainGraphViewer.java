/*
 * Draws a scheduler chain as a left-to-right JGraphX diagram and lets the user inspect and edit
 * its steps and rules in an editable grid below the diagram. setTopology rebuilds the whole view
 * from the ChainGraphModel. It clears the cells, the listener, the detail grid and the lookup
 * maps, then inserts a BEGIN vertex, one vertex per step and one END vertex per distinct end
 * action, draws the rule edges, lays the graph out and re-adds the cellConnected listener. The
 * maps tie graph cells to StepData and RuleData, and the mouse handler, popup menus and IDE
 * context-menu listener use them to open a grid or launch create and delete actions, each followed
 * by a refresh of the editor. Grid edits are written back by the updater inner classes, which
 * build SQL from DBMSSchedulerCodeGenerator templates and run it on the locked connection.
 */
package oracle.dbtools.scheduler.editors.chain;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxICell;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxGraph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.controls.IActionUpdater;
import oracle.dbtools.raptor.controls.grid.EditableGridController;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.GridCellUpdateInfo;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdater;
import oracle.dbtools.raptor.controls.grid.RaptorEditableGridTaskWrapper;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.oviewer.RowModel;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.EditorManager;
import oracle.ide.view.View;
import oracle.javatools.db.DBException;

public class ChainGraphViewer implements IJGraphViewer {
	
	// step dd of columns, keep in order as in ddl
	private String[] STEP_PROPERTIES = {"owner","name","step_type", "program_owner","program_name", "event_schedule_name","chain_name" ,"skip", 
			"pause", "restart_on_failure"};


	// rule dd of columns, keep in order as in ddl
	static final String[] RULE_PROPERTIES = {"owner","chain_name","rule_owner","rule_name", "condition", "action", "comments"};
	/**
	 * Runs parallel to RULE_PROPERTIES index by index, so condition, action and comments are
	 * flagged true and the other four false; both arrays go together into RowModel in the rule
	 * updater, so their lengths and order must stay matched.
	 */
	static final boolean[] RULE_QUOTE_PROPERTIES = {false, false, false, false, true, true, true};
	/**
	 * One listener is shared by every viewer, and the static block registers it once, when the
	 * class loads, on the editor manager's context menu; menuWillShow then decides per menu
	 * whether a ChainEditor is involved.
	 */
	static IDEContextMenuListener contextMenuListener = new IDEContextMenuListener();
	static {
		EditorManager.getEditorManager().getContextMenu().addContextMenuListener( contextMenuListener);
	}
	
	/**
	 * Values stored as the "menu-section-id" client property: toolbar copies get 10.0, and action
	 * items start at 11.0 and go up by one for each separator-delimited group, giving 11.0, 12.0
	 * and so on.
	 */
	public static final Float CHAIN_EDITOR_MENU_SECTION_ID = 11.0f;
	public static final Float CHAIN_EDITOR_TOOLBAR_SECTION_ID = 10.0f;
	/**
	 * A single BEGIN marker per viewer; it is the key of the BEGIN vertex in both node maps and
	 * the source step of every start-rule edge, and the cellConnected handler recognises start
	 * rules by checking for this type.
	 */
	private final BeginNode beginNode = new BeginNode();
	private static final String DELETE = Messages.getString("ChainGraphViewer.0");
	private static final String DETAILS = Messages.getString("ChainGraphViewer.3");
	public static final String CREATE_START_RULE = Messages.getString("ChainGraphViewer.4");
	public static final String CHAIN_EDIT_HELP = Messages.getString("ChainGraphViewer.5");

	/**
	 * These three resources must resolve on the classpath, because the static style strings below
	 * call toString on them while the class initialises.
	 */
	private static final URL stepURL = ChainGraphViewer.class.getResource("/oracle/dbtools/scheduler/images/chain_step_lg.png");
	private static final URL startURL = ChainGraphViewer.class.getResource("/oracle/dbtools/scheduler/images/chain_start_lg.png");
	private static final URL endURL = ChainGraphViewer.class.getResource("/oracle/dbtools/scheduler/images/chain_end_lg.png");

	/**
	 * Image-shaped vertex with white fill, gradient and stroke so only the icon shows, with the
	 * label placed under it; the start, end and selection styles repeat this string and differ
	 * only in the image or, for selection, a green font.
	 */
	private static final String defaultStepStyle =mxConstants.STYLE_SHAPE + "=" + mxConstants.STYLE_IMAGE + ";" 
			 + "fillColor=white;"
			 + "gradientColor=white;"
			 + "strokeColor=white;"
			 + "verticalAlign=bottom;"
			 + "verticalLabelPosition=bottom;"
			 + "fontSize=13;"
			 + "spacingTop=10;"
			 + "perimeterSpacing=10;"
			 + mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=" + mxConstants.ALIGN_BOTTOM + ";"
			 + mxConstants.STYLE_IMAGE_ALIGN + "=" + mxConstants.ALIGN_CENTER + ";"
			 + mxConstants.STYLE_IMAGE + "=" + ChainGraphViewer.stepURL.toString()
			 ;
	
	private static final String defaultStartStyle =mxConstants.STYLE_SHAPE + "=" + mxConstants.STYLE_IMAGE + ";" 
			 + "fillColor=white;"
			 + "gradientColor=white;"
			 + "strokeColor=white;"
			 + "verticalAlign=bottom;"
			 + "verticalLabelPosition=bottom;"
			 + "fontSize=13;"
			 + "spacingTop=10;"
			 + "perimeterSpacing=10;"
			 + mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=" + mxConstants.ALIGN_BOTTOM + ";"
			 + mxConstants.STYLE_IMAGE_ALIGN + "=" + mxConstants.ALIGN_CENTER + ";"
			 + mxConstants.STYLE_IMAGE + "=" + ChainGraphViewer.startURL.toString()
			 ;

	private static final String defaultEndStyle =mxConstants.STYLE_SHAPE + "=" + mxConstants.STYLE_IMAGE + ";" 
			 + "fillColor=white;"
			 + "gradientColor=white;"
			 + "strokeColor=white;"
			 + "verticalAlign=bottom;"
			 + "verticalLabelPosition=bottom;"
			 + "fontSize=13;"
			 + "spacingTop=10;"
			 + "perimeterSpacing=10;"
			 + mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=" + mxConstants.ALIGN_BOTTOM + ";"
			 + mxConstants.STYLE_IMAGE_ALIGN + "=" + mxConstants.ALIGN_CENTER + ";"
			 + mxConstants.STYLE_IMAGE + "=" + ChainGraphViewer.endURL.toString()
			 ;

	/**
	 * Edges carry their RuleData object as the cell value, and noLabel=1 keeps that value from
	 * being drawn as text on the line.
	 */
	private String defaultEdgeStyle = "noLabel=1";

	/**
	 * Applied by createStepTable to the double-clicked step so its label turns green; every other
	 * vertex is first reset to its default style.
	 */
	private String stepStyleForSelection =mxConstants.STYLE_SHAPE + "=" + mxConstants.STYLE_IMAGE + ";" 
			 + "fontColor=green;"
			 + "fillColor=white;"
			 + "gradientColor=white;"
			 + "strokeColor=white;"
			 + "verticalAlign=bottom;"
			 + "verticalLabelPosition=bottom;"
			 + "fontSize=13;"
			 + "spacingTop=10;"
			 + "perimeterSpacing=10;"
			 + mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=" + mxConstants.ALIGN_BOTTOM + ";"
			 + mxConstants.STYLE_IMAGE_ALIGN + "=" + mxConstants.ALIGN_CENTER + ";"
			 + mxConstants.STYLE_IMAGE + "=" + ChainGraphViewer.stepURL.toString()
			 ;

	/**
	 * Applied by createRuleTable to the double-clicked rule edge after all edges are reset to
	 * defaultEdgeStyle.
	 */
	private String edgeStyleForSelection = "strokeColor=green;noLabel=1";

	private mxGraph graph;
	private mxGraphComponent graphComponent;
	private mxHierarchicalLayout jGraphXLayout;
	private mxEventSource.mxIEventListener eventListener;
	
	private ChainGraphModel model;
	/**
	 * Step (including BEGIN and END markers) to its vertex cell; createEdge looks up both ends
	 * here, so a step must be inserted before any edge that touches it.
	 */
	private Map<StepData, Object> guiFromNodeMap;
	/**
	 * Vertex cell to its step, and also edge cell to the edge's target step; the mouse handler,
	 * menus and cellConnected handler resolve clicked or connected cells through it.
	 */
	private Map<Object, StepData>  nodefromGuiMap;
	/**
	 * Edge cell to the rule it draws; a rule with several condition steps maps from several edge
	 * cells to the same RuleData.
	 */
	private Map<Object, RuleData>  ruleFromGuiMap;
	
	/**
	 * Trimmed end-rule action text to its END marker, so several rules ending with the same action
	 * text point at one shared END vertex.
	 */
	private Map<String, EndNode> endStepMap;

	private JSplitPane mainPanel;

	private JPanel editPanel;

	private JToolBar editToolBar = null;
	private ChainGraphEditableResultSetTable editableTable;
	private EditableResultSetTable editableTable1;

	private JScrollPane editableTableScroll;

	private String connName;

	private DBObject object;

	/**
	 * xIncr, yIncr, Xstart and Ystart are stored by the setTopology overloads; the build loop
	 * itself places vertices with fixed 32-pixel steps, and Xsize and Ysize (32 in both overloads)
	 * give each step and end vertex its width and height.
	 */
	private int xIncr;

	private int yIncr;

	private int Xstart;

	private int Ystart;

	private int Xsize;

	private int Ysize;

	/**
	 * JSplitPane.setDividerLocation(double) takes a proportion, so 0.5 gives the graph and the
	 * grid half the pane each; only createStepTable applies it.
	 */
	private double dividerLocationDouble = 0.5  ;
	
	private View parentView;

	private ChainEditor mainEditorInstance;

	public ChainGraphViewer(ChainGraphModel model, DBObject object, View parentView, ChainEditor mainEditorInstance) {
		super();
        // These mxConstants fields are static, so the hotspot settings apply to every JGraphX
        // component in the JVM, not only this viewer.
        mxConstants.DEFAULT_HOTSPOT = 0.5;
        mxConstants.MIN_HOTSPOT_SIZE = 16;

        // Every cell, vertex or edge, shows the same fixed tooltip text.
        graph = new mxGraph()
        {
             @Override
            public String getToolTipForCell(Object cell)
             {
                 return "Double click to view details";
             }
        };
        this.mainEditorInstance = mainEditorInstance;
		// WEST orientation ranks the hierarchy from left to right, so BEGIN ends up at the left
		// edge and END vertices toward the right.
		jGraphXLayout = new mxHierarchicalLayout(graph,SwingConstants.WEST);
		graph.setAllowDanglingEdges(false);
		graph.setCellsLocked(false);
		// Cells cannot be selected, moved or edited in place, so changes happen only through the
		// mouse handler, the popup menus and the cellConnected listener.
		graph.setCellsSelectable(false);
		graph.setCellsMovable(false);
		graph.setCellsEditable(false);
		graphComponent = new mxGraphComponent(graph);
		graphComponent.getViewport().setOpaque(false);
		graphComponent.setBackground(Color.WHITE);
        graphComponent.setToolTips(true);
		this.model = model;
		this.parentView = parentView;
		this.connName = object.getConnectionName();
		this.object = object;
		editableTableScroll = new JScrollPane();
		// SwingConstants.HORIZONTAL is 0, the same value as JSplitPane.VERTICAL_SPLIT, so this
		// pane stacks the graph on top and the detail grid below, matching the setTopComponent and
		// setBottomComponent calls.
		mainPanel = new JSplitPane(SwingConstants.HORIZONTAL);
		graphComponent.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		graphComponent.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		mainPanel.setTopComponent(graphComponent);
		mainPanel.setOneTouchExpandable(true);
		// A weight of 0.5 shares extra space equally between the graph and the grid when the pane
		// grows.
		mainPanel.setResizeWeight(0.5);
		addMouseClickHandler();
   }

	@Override
	public JComponent getGui() {
		// Dragging is switched off again each time the GUI is requested, and the split pane
		// holding the graph and grid is what the editor embeds.
		graphComponent.setDragEnabled( false);
		return mainPanel;
	}
	
	/**
	 * Returns false without touching the graph when the model has no steps, leaving whatever
	 * diagram was drawn before; otherwise it stores the spacing values and rebuilds.
	 */
	public boolean setTopology( int xIncr, int yIncr){
		if (model.getStepDataMap().isEmpty()){
			return false;
		}
		this.xIncr = xIncr;
		this.yIncr = yIncr;
		this.Xstart = 60;
		this.Ystart = 40;
		this.Xsize = 32;
		this.Ysize = 32;
		return setTopology();
	}
	
	@Override
	public boolean setTopology( DBObject object){
		// The object and connection name are replaced before the empty check, so later grids and
		// menu actions use the new chain even when this returns false.
		this.object = object;
		this.connName = object.getConnectionName();
		if (model.getStepDataMap().isEmpty()){
			return false;
		}
		this.xIncr = 64;
		this.yIncr = 64;
		this.Xstart = 60;
		this.Ystart = 40;
		this.Xsize = 32;
		this.Ysize = 32;
		return setTopology();
	}
	/**
	 * Unlike the overloads, this does not check for an empty model. Cells, listener, grid and maps
	 * are all cleared first so no stale cell can resolve to old step or rule data. The listener
	 * stays off until the diagram is built and laid out, so edges inserted here are not handled as
	 * user-drawn connections.
	 */
	public boolean setTopology(){
		// remove data
		removeCells();
		
		// remove listener
		removeListeners();

		// remove any details on display
		clearTables();

		// clear maps
		if (guiFromNodeMap != null)
			guiFromNodeMap.clear();
		else
			guiFromNodeMap = new HashMap<StepData, Object>();
		if (nodefromGuiMap != null)
			nodefromGuiMap.clear();
		else
			nodefromGuiMap = new HashMap<Object, StepData>();
		if (ruleFromGuiMap != null)
			ruleFromGuiMap.clear();
		else
			ruleFromGuiMap = new HashMap<Object, RuleData>();
		if (endStepMap != null)
			endStepMap.clear();
		else
			endStepMap = new HashMap<String, EndNode>();

		// All inserts go into the default parent inside one model update, so the view refreshes
		// once at endUpdate.
		Object parent = graph.getDefaultParent();
		graph.getModel().beginUpdate();
		// BEGIN is inserted first at (32,128) with a 32x32 size, because start-rule edges created
		// below need its cell in guiFromNodeMap.
		createBeginNode( parent, 32, 128, 32, 32);
		Map<String, StepData> stepDataMap = model.getStepDataMap();
        List<RuleData> rules = model.getRuleDataList();
		// Provisional positions: each step or END vertex moves 32 pixels right and down, so the
		// first step lands at (42,42) and the third at (106,106); layout() repositions them
		// afterwards.
		int x=10, y=10;
		try
		{
            // Steps are inserted in the key order of the model's map, and every step vertex exists
            // before any rule edge is drawn.
            for (String key : stepDataMap.keySet()){
            	StepData step = stepDataMap.get(key);
            	x += 32;
            		y += 32;
            	insertNode(parent, step, x, y, Xsize, Ysize);
            }
	
			for (RuleData curRule : rules) {
				if (curRule != null) {
					// if this is a START rule then  use BEGIN 				
					// if rule is not start rule then attach to conditionStep
					// if rule is an  END rule then create rule in our new endStep list
					List<StepData> steps = model.getStepForRule(curRule);				
					// END rule, need to create a end node
					if (steps.size() == 0){
						String endStepName = curRule.getRuleAction().trim();
						EndNode end = endStepMap.get(endStepName);
						if (end == null){
							end = new EndNode(endStepName);
							endStepMap.put(endStepName, end);
							x += 32;
							y += 32;
							insertEndNode(parent,end, x,y, Xsize,Ysize);
						}
						// The END marker is wrapped in a new one-item list so the edge loop below
						// handles end rules just like rules that target real steps.
						steps = new Vector<StepData>();
						steps.add(end);
					}
					
					// Each edge ends at an action step. A start rule gets one edge
					// from BEGIN. Any other rule gets one edge from each step named in its
					// condition. Condition names that are not keys of stepDataMap are skipped, so
					// they draw no edge.
					for (StepData actionStep : steps) {
						if (curRule.isStartRule()){
							// Start rules skip null action steps; non-start rules pass the action
							// step straight to createEdge.
							if (actionStep != null)
								createEdge( parent, beginNode, curRule, actionStep);
						} else {
							List<String> ds = curRule.getRuleConditionList();
							for (String conditionStepName : ds) {
								StepData conditionStep = stepDataMap.get(conditionStepName);
								if (conditionStep != null) {
									createEdge(parent, conditionStep, curRule, actionStep);
								}
							}
						}
					}
				}
			}
			
		} finally {
			// endUpdate runs in finally so the model's update count stays balanced even if an
			// insert throws; in that case the exception propagates and layout and listener
			// registration are skipped.
			graph.getModel().endUpdate();
		}
		// Layout runs after the model update is closed so it sees the complete set of vertices and
		// edges.
		layout();
		addListeners();
		return true;
	}


	/**
	 * Builds the handler that turns an edge drawn by the user into a new chain rule: the source
	 * and target cells are mapped back to steps, BEGIN as source marks a start rule and END as
	 * target marks an end rule, and a ChainRuleCreateAction is launched and the editor refreshed.
	 */
	private void addListeners() {
		eventListener = new mxEventSource.mxIEventListener() {

            @Override
			public void invoke(Object sender, mxEventObject evt)
            
            {
            	// The event's "source" property is true when the connected terminal is the edge's
            	// source end; only the event for the target end proceeds, by which time the edge
            	// has both terminals to read.
            	if (!(new Boolean(evt.getProperties().get("source").toString()).booleanValue())) {
                	mxCell edge = (mxCell) evt.getProperties().get("edge");
                	mxICell source  = edge.getSource();
                	mxICell target = edge.getTarget();
                	
                	// source
                	StepData stepdata = nodefromGuiMap.get(source);
                	// A drawn edge leaving an END vertex creates no rule; the editor is just
                	// refreshed.
                	String source_step_name = "";
                	boolean is_start_rule = false;
                	if (stepdata instanceof BeginNode){
                		is_start_rule = true;
                	}
                	if (stepdata instanceof EndNode){
                		mainEditorInstance.updateContent(true);
                		return;
                	} else {
                		// For BEGIN the cell value is the literal "BEGIN", so that text is passed
                		// as the source step name while the start-rule flag is set.
                		source_step_name = source.getValue().toString();
                	}
                	
                	
                	// target
                	stepdata = nodefromGuiMap.get(target);
                	String target_step_name = "";
                	boolean is_end_rule = false;
                	// Edges drawn into BEGIN are likewise rejected with a refresh instead of a
                	// rule.
                	if (stepdata instanceof BeginNode){
                		mainEditorInstance.updateContent(true);
                		return;
                	}
                	if (stepdata instanceof EndNode){
                		is_end_rule = true;
                        target_step_name = target.getValue().toString();
                	} else {
                		target_step_name = target.getValue().toString();
                	}
                	// now create a rule with this source and target
            		String chain_name = object.getObjectName();
            		ChainRuleCreateAction action = new ChainRuleCreateAction();
            		action.setDBObject(object);
            		action.setChainName(chain_name);
            		action.setSourceStep(source_step_name);
            		action.setTargetStep(target_step_name);
            		action.setIsStartRule(is_start_rule);
            		action.setIsEndRule(is_end_rule);
            		action.launch();
            		// refresh
            		mainEditorInstance.updateContent(true);
            	}
            	System.out.println(evt.getProperties());
            }
        };
		// The listener is registered under the "cellConnected" event name, and removeListeners
		// detaches it before the next rebuild.
		graph.addListener("cellConnected", eventListener);

	}

	/**
	 * Does nothing on the first setTopology call, when no listener has been created yet.
	 */
	private void removeListeners() {
		if (eventListener != null){
			graph.removeListener(eventListener);
		}
	}

	/**
	 * Removes every top-level child of the default parent, vertices and edges alike.
	 */
	private void removeCells() {
		Object parent = graph.getDefaultParent();
		Object[] cells = graph.getChildCells(parent);
		graph.removeCells(cells);
	}

	/**
	 * Closes the open grid's model and removes the bottom half of the split pane; called before
	 * each new grid is built and on a single click on blank graph area, so at most one detail grid
	 * is shown.
	 */
	private void clearTables() {
		if (editableTable != null){
			editableTable.closeModel();
		}
		mainPanel.setBottomComponent(null);
	}

	  /**
	   * Popups are checked on both press and release because Swing platforms differ in which of
	   * the two reports isPopupTrigger; the cell under the pointer, or null for blank area,
	   * chooses which menu entries appear.
	   */
	  private void addMouseClickHandler() {
		     graphComponent.getGraphControl().addMouseListener(new MouseAdapter() {

		     // Returns true when a popup was shown, so the release handler skips click handling
		     // for the same event.
		     public boolean checkPopup(MouseEvent mouseEvent) {
		         if (mouseEvent.isPopupTrigger()) {
		        	 Object cell = graphComponent.getCellAt(mouseEvent.getX(), mouseEvent.getY());

					ChainEditorAreaMenu areaMenu = new ChainEditorAreaMenu(cell);
			        areaMenu.show(graphComponent,mouseEvent.getX(),mouseEvent.getY());
					return true;
		         }
		         return false;
		     }
		    @Override
			public void mousePressed(MouseEvent mouseEvent) {
		       checkPopup(mouseEvent);
		    }

   		    @Override
            public void mouseReleased(MouseEvent mouseEvent)
            {
                    // On a non-popup release, a primary-button double-click on a vertex opens the
                    // step grid and on an edge opens the rule grid; a single primary click on
                    // blank area closes the grid and resets highlight styles.
                    if (!checkPopup(mouseEvent) )

                    {

               Object cell = graphComponent.getCellAt(mouseEvent.getX(), mouseEvent.getY());
		         if (cell!= null && mouseEvent.getButton() == MouseEvent.BUTTON1 && mouseEvent.getClickCount() == 2) {
		            if (graph.getModel().isVertex(cell)) {
		               createStepTable(nodefromGuiMap.get(cell),cell);
		            } else if (graph.getModel().isEdge(cell)) {
		            	createRuleTable(ruleFromGuiMap.get(cell),cell);
		            }
		         } else if (cell== null && mouseEvent.getButton() == MouseEvent.BUTTON1) {
		            clearTables();
			         // Only cells intersecting the visible viewport rectangle are restyled, each
			         // vertex back to its start, end or step style and each edge to the plain edge
			         // style.
			         Object[] cells = Arrays.asList(
                             graphComponent.getCells(graphComponent.getViewportBorderBounds())).toArray();
		            for (Object item: cells) {
		               if (graph.getModel().isVertex(item)) {
		            	   StepData step = nodefromGuiMap.get(item);
			         	   String style = defaultStepStyle;
		            	   if (step instanceof BeginNode){
				         		style = defaultStartStyle;
				         	 } else if (step instanceof EndNode){
				         		style = defaultEndStyle;
				         	 }
	                       graph.getModel().setStyle(item, style);
		               }
		               if (graph.getModel().isEdge(item)) {
	                       graph.getModel().setStyle(item, defaultEdgeStyle);
		               }
		            }
		         }
                 }

		      }

		   });

	}
	  
      /**
       * Builds a fresh editable grid for one rule: new local refresh, commit and rollback actions,
       * a controller and a toolbar each time, a query bound to the chain and rule names, and a
       * rule updater for writes. It then attaches the grid below the graph and highlights the
       * rule's edge.
       */
      protected void createRuleTable(RuleData curRule, Object ruleCell) { 
	        IdeAction refreshAction = EditableGridController.REFRESH_ACTION.newLocalAction(parentView);
	        IdeAction commitAction = EditableGridController.COMMIT_ACTION.newLocalAction(parentView);
	        IdeAction rollbackAction = EditableGridController.ROLLBACK_ACTION.newLocalAction(parentView);
			Toolbar editToolBar = new Toolbar();

	       
			
    		// The updater is created first because the table's constructor needs it; the table is
    		// handed back to it by setEditableTable a few lines later, and until then
    		// updateActions keeps commit and rollback disabled.
    		ChainGraphActionUpdater actionUpdater = new ChainGraphActionUpdater(refreshAction, commitAction, rollbackAction); 
	        clearTables();
	        editableTable = new ChainGraphEditableResultSetTable(actionUpdater);
	        
		  	ChainGraphEditableGridController controller = new ChainGraphEditableGridController(editableTable, refreshAction, commitAction, rollbackAction);
		  	controller.setView(parentView);
			controller.setToolbar(editToolBar);
			actionUpdater.setEditableTable(editableTable);
		    editableTable.setController(controller);
		    editPanel = new JPanel();
			editPanel.setLayout(new BorderLayout());
			editableTable.setView(parentView);
			// The grid only lets existing values be changed: no inserting, deleting, filtering or
			// sorting rows, though refresh stays available.
			editableTable.setInsertAllowed(false);
			editableTable.setDeleteAllowed(false);
			editableTable.setFilterFieldAllowed(false);
			editableTable.setEditable(true);
			editableTable.setRefreshAllowed(true);
			editableTable.canSortColumns(false);
			// Named binds for the SELECT_RULE statement; the chain and rule values are supplied
			// again as Bind objects on the Query below.
			Map<String, String> bindsMap = new HashMap<String, String>();
			bindsMap.put("CHAIN_NAME", object.getObjectName());
			bindsMap.put("RULE_NAME", curRule.getRuleName());
	        bindsMap.put("NO_DATA_INTEGRITY_COLS", "NO_DATA_INTEGRITY_COLS");
	        editableTable.setQuery(connName, createSqlForRule(), null,bindsMap, null, null, null);
	        editableTable.registerGridUpdater(new ChainGraphRuleRaptorGridUpdater(object.getSchemaName(),object.getObjectName(), curRule.getRuleName() , commitAction, rollbackAction));
			TableModel model = editableTable.getModel();
	        // When the model supports it, an explicit Query replaces the default columns: NAME is
	        // read-only, VALUE is editable with rule-specific renderer and editor classes named by
	        // string, and POPUP_TEXT is loaded but hidden.
	        if (model instanceof EditableResultSetTableModel) {
	        	EditableResultSetTableModel dsModel = (EditableResultSetTableModel)model;
	        	List<Column> cols = new Vector<Column>();

	        	Column col = new Column();
	        	col.setName("NAME");
	        	col.setEditable(false);
	        	cols.add(col);
	        	
	        	col = new Column();
	        	col.setName("VALUE");
	        	col.setEditable(true);
				col.setCellRenderer("oracle.dbtools.scheduler.editors.chain.ChainRuleCellRenderer");
				col.setCellEditor("oracle.dbtools.scheduler.editors.chain.ChainRuleCellEditor");
	        	cols.add(col);

	        	col = new Column();
	        	col.setName("POPUP_TEXT");
	        	col.setHidden(true);
	        	cols.add(col);

	        	Query qry = new Query();
	        	qry.setCols(cols);
	        	qry.setSql(createSqlForRule());
	        	List<Bind> binds = new ArrayList<Bind>();
	        	binds.add(new Bind("CHAIN_NAME", null, null, object.getObjectName(), null));
	        	binds.add(new Bind("RULE_NAME", null, null, curRule.getRuleName(), null));
	        	qry.setBinds(binds);
	        	qry.setSkipCols(new ArrayList<String>());
	        	dsModel.setQueryObject(qry);
	        }
            try {
            	IRaptorTaskRunMode runmode = IRaptorTaskRunMode.IDE_STATUSBAR;
        	    // The query runs as a status-bar task; an ExecutionException is only logged, and
        	    // the grid is still placed in the panel.
        	    editableTable.open(new RaptorEditableGridTaskWrapper(Messages.getString("ChainGraphViewer.1"),runmode , false,null,null,null,null));
			} catch (ExecutionException e) {
				Logger.getLogger(ChainGraphViewer.class.getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
			}
            editableTableScroll.setViewportView(editableTable);

            // The toolbar was just created, so this check passes and the three buttons are added
            // once; addToToolbar also refuses to add a button already present.
            if (editToolBar.getActions()== null || editToolBar.getActions().length < 3) {
		  		// add action to toolbar
		  		addToToolbar(refreshAction, editToolBar);
		  		addToToolbar(commitAction, editToolBar);
		  		addToToolbar(rollbackAction, editToolBar);
		  		// to enable the action we need to force an update
				editableTable.getController().update(refreshAction, parentView.getContext());
				editableTable.getController().update(rollbackAction, parentView.getContext());
				editableTable.getController().update(commitAction, parentView.getContext());
				refreshAction.setEnabled(true);
				commitAction.setEnabled(false);
				rollbackAction.setEnabled(false);
            }
			
			editPanel.add(editToolBar,  BorderLayout.NORTH);
			editPanel.add(editableTableScroll, BorderLayout.CENTER);
			mainPanel.setBottomComponent(editPanel);

			// reset all cell styles, then highlight the selected rule
			graph.getModel().beginUpdate();
			try {
		         Object[] cells = Arrays.asList(
                         graphComponent.getCells(graphComponent.getViewportBorderBounds())).toArray();
		            for (Object item: cells) {
		            	if (graph.getModel().isVertex(item)) {
			            	StepData step = nodefromGuiMap.get(item);
			            	String style = defaultStepStyle;
		            	   if (step instanceof BeginNode){
				         		style = defaultStartStyle;
				         	 } else if (step instanceof EndNode){
				         		style = defaultEndStyle;
				         	 }
	                        graph.getModel().setStyle(item, style);
		            	}
	                    if (graph.getModel().isEdge(item)) {
	                    	graph.getModel().setStyle(item, defaultEdgeStyle);
	                    }
		            }
                graph.getModel().setStyle(ruleCell, edgeStyleForSelection);
            }
			finally {
				graph.getModel().endUpdate();
			}

			
	}
	  
	  /**
	   * Generates the SELECT_RULE statement for the chain's database version with no parameters;
	   * createRuleTable calls this twice, once for setQuery and once for the Query object.
	   */
	  private String createSqlForRule() {
		  DBMSSchedulerCodeGenerator dbmscs = DBMSSchedulerCodeGenerator.getInstance();
		  String ddl = dbmscs.generate(object.getDBVersion(), "SELECT_RULE", null);
		  return ddl;
	}

	/**
	 * Same construction as createRuleTable, but for a step. A null step or the BEGIN or END marker
	 * opens no grid, so double-clicking those vertices does nothing. This version also passes NAME
	 * and VALUE column lists to setQuery, registers the step updater and sets the divider to half
	 * the pane.
	 */
	protected void createStepTable(StepData step, Object stepCell) { 
		if (step != null && !(step instanceof BeginNode) && ! (step instanceof EndNode)){
	        IdeAction refreshAction = EditableGridController.REFRESH_ACTION.newLocalAction(parentView);
	        IdeAction commitAction = EditableGridController.COMMIT_ACTION.newLocalAction(parentView);
	        IdeAction rollbackAction = EditableGridController.ROLLBACK_ACTION.newLocalAction(parentView);
			Toolbar editToolBar = new Toolbar();

	       
			
    		ChainGraphActionUpdater actionUpdater = new ChainGraphActionUpdater(refreshAction, commitAction, rollbackAction); 
	        clearTables();
	        editableTable = new ChainGraphEditableResultSetTable(actionUpdater);
	        
		  	ChainGraphEditableGridController controller = new ChainGraphEditableGridController(editableTable, refreshAction, commitAction, rollbackAction);
		  	controller.setView(parentView);
			controller.setToolbar(editToolBar);
			actionUpdater.setEditableTable(editableTable);
		    editableTable.setController(controller);
		    editPanel = new JPanel();
			editPanel.setLayout(new BorderLayout());
			editableTable.setView(parentView);
			editableTable.setInsertAllowed(false);
			editableTable.setDeleteAllowed(false);
			editableTable.setFilterFieldAllowed(false);
			editableTable.setEditable(true);
			editableTable.setRefreshAllowed(true);
			editableTable.canSortColumns(false);
			Map<String, String> bindsMap = new HashMap<String, String>();
			bindsMap.put("CHAIN_NAME", object.getObjectName());
			bindsMap.put("STEP_NAME", step.getName());
	        bindsMap.put("NO_DATA_INTEGRITY_COLS", "NO_DATA_INTEGRITY_COLS");
			// The NAME and VALUE lists are given here, where the rule grid passes null in the same
			// positions.
			editableTable.setQuery(connName, createSqlForStep(), null,bindsMap, null, Arrays.asList(new String[]{"NAME"}), Arrays.asList(new String[]{"VALUE"}));
	        editableTable.registerGridUpdater(new ChainGraphStepRaptorGridUpdater(object.getSchemaName(),object.getObjectName(), step.getName() , commitAction, rollbackAction));
			TableModel model = editableTable.getModel();
	        if (model instanceof EditableResultSetTableModel) {
	        	EditableResultSetTableModel dsModel = (EditableResultSetTableModel)model;
	        	List<Column> cols = new Vector<Column>();

	        	Column col = new Column();
	        	col.setName("NAME");
	        	col.setEditable(false);
	        	cols.add(col);
	        	
	        	col = new Column();
	        	col.setName("VALUE");
	        	col.setEditable(true);
				col.setCellRenderer("oracle.dbtools.scheduler.editors.chain.ChainStepCellRenderer");
				col.setCellEditor("oracle.dbtools.scheduler.editors.chain.ChainStepCellEditor");
	        	cols.add(col);

	        	col = new Column();
	        	col.setName("POPUP_TEXT");
	        	col.setHidden(true);
	        	cols.add(col);

	        	Query qry = new Query();
	        	qry.setCols(cols);
	        	qry.setSql(createSqlForStep());
	        	List<Bind> binds = new ArrayList<Bind>();
	        	binds.add(new Bind("CHAIN_NAME", null, null, object.getObjectName(), null));
	        	binds.add(new Bind("STEP_NAME", null, null, step.getName(), null));
	        	qry.setBinds(binds);
	        	qry.setSkipCols(new ArrayList<String>());
	        	dsModel.setQueryObject(qry);
	        }
            try {
            	IRaptorTaskRunMode runmode = IRaptorTaskRunMode.IDE_STATUSBAR;
        	    editableTable.open(new RaptorEditableGridTaskWrapper(Messages.getString("ChainGraphViewer.2"),runmode , false,null,null,null,null));
			} catch (ExecutionException e) {
				Logger.getLogger(ChainGraphViewer.class.getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
			}
            editableTableScroll.setViewportView(editableTable);

            if (editToolBar.getActions()== null || editToolBar.getActions().length < 3) {
		  		// add action to toolbar
		  		addToToolbar(refreshAction, editToolBar);
		  		addToToolbar(commitAction, editToolBar);
		  		addToToolbar(rollbackAction, editToolBar);
		  		// to enable the action we need to force an update
				editableTable.getController().update(refreshAction, parentView.getContext());
				editableTable.getController().update(rollbackAction, parentView.getContext());
				editableTable.getController().update(commitAction, parentView.getContext());
				refreshAction.setEnabled(true);
				commitAction.setEnabled(false);
				rollbackAction.setEnabled(false);
            }
			
			editPanel.add(editToolBar,  BorderLayout.NORTH);
			editPanel.add(editableTableScroll, BorderLayout.CENTER);
			mainPanel.setBottomComponent(editPanel);
	        // Only the step grid resets the divider, so each step grid opens at half the pane
	        // height whatever the user dragged it to before.
	        mainPanel.setDividerLocation(dividerLocationDouble  );

			// reset all cell styles, then highlight the selected step
			graph.getModel().beginUpdate();
			try {
		         Object[] cells = Arrays.asList(
                         graphComponent.getCells(graphComponent.getViewportBorderBounds())).toArray();
		            for (Object item: cells) {
		            	if (graph.getModel().isVertex(item)) {
			            	StepData astep = nodefromGuiMap.get(item);
			            	String style = defaultStepStyle;
		            	   if (astep instanceof BeginNode){
				         		style = defaultStartStyle;
				         	 } else if (astep instanceof EndNode){
				         		style = defaultEndStyle;
				         	 }
	                        graph.getModel().setStyle(item, style);
		            	}
	                    if (graph.getModel().isEdge(item)) {
	                    	graph.getModel().setStyle(item, defaultEdgeStyle);
	                    }
		            }
                // After all cells are reset, the chosen step is shown with the green-label
                // selection style.
                graph.getModel().setStyle(stepCell, stepStyleForSelection);
            }
			finally {
				graph.getModel().endUpdate();
			}

		}
		
	}
	  
	  /**
	   * Generates the SELECT_STEP statement for the chain's database version with no parameters;
	   * createStepTable calls it for setQuery and again for the Query object.
	   */
	  private String createSqlForStep() {
		  DBMSSchedulerCodeGenerator dbmscs = DBMSSchedulerCodeGenerator.getInstance();
		  String ddl = dbmscs.generate(object.getDBVersion(), "SELECT_STEP", null);
		  return ddl;
	}

	/**
	 * The vertex value is the step's name string, which becomes its label and is what the
	 * cellConnected handler reads back as the step name; the step and cell are registered in both
	 * maps.
	 */
	private void insertNode(Object parent, StepData step, int x, int y, int dx, int dy) {
    	Object obj = graph.insertVertex(parent, null, step.getName(), x, y, dx, dy, defaultStepStyle  );
        guiFromNodeMap.put(step, obj);
        nodefromGuiMap.put(obj, step);
	}

	/**
	 * Same as insertNode but with the end image, so END vertices can be found by createEdge and
	 * recognised by the cellConnected handler.
	 */
	private void insertEndNode(Object parent, StepData step, int x, int y, int dx, int dy) {
    	Object obj = graph.insertVertex(parent, null, step.getName(), x, y, dx, dy, defaultEndStyle  );
        guiFromNodeMap.put(step, obj);
        nodefromGuiMap.put(obj, step);
	}
	

	/**
	 * Both terminal cells come from guiFromNodeMap, so the source and target steps must already
	 * have vertices. The edge's value is the rule itself, and the edge is mapped to its target
	 * step and to its rule; a rule with three condition steps therefore yields three edges sharing
	 * one RuleData.
	 */
	private void createEdge( Object parent, StepData sourceStep, RuleData rule, StepData targetStep) {
		Object target = guiFromNodeMap.get(targetStep);
		Object source = guiFromNodeMap.get(sourceStep);
    	Object obj = graph.insertEdge(parent, null, rule, source, target, defaultEdgeStyle);
        nodefromGuiMap.put(obj, targetStep);
        ruleFromGuiMap.put(obj, rule);
	}

	/**
	 * The BEGIN vertex gets the literal label "BEGIN" and is registered under the viewer's single
	 * beginNode in both maps.
	 */
	private void createBeginNode(Object parent, int x, int y, int dx, int dy) {
    	Object obj = graph.insertVertex(parent, null, "BEGIN", x, y, dx, dy, defaultStartStyle  );
        guiFromNodeMap.put(beginNode, obj);
        nodefromGuiMap.put(obj, beginNode);
	}


    /**
     * Spacing is 40 pixels between separate hierarchies and 35 between ranks, and the hierarchy is
     * rooted at the vertices findTreeRoots returns. Any Throwable is printed and swallowed, so a
     * failed layout leaves the provisional diagonal positions in place.
     */
    public void layout()
    {
        try
        {
            jGraphXLayout.setInterHierarchySpacing(40);
            jGraphXLayout.setInterRankCellSpacing(35);

            jGraphXLayout.execute(graph.getDefaultParent(), new ArrayList<Object>(Arrays.asList(findTreeRoots(graph.getDefaultParent(), false, false))));
        }
        catch (Throwable th) {
            th.printStackTrace();
        }
    }
    /**
     * Counts each visible vertex's edges: an edge whose visible source terminal is the vertex adds
     * to fan-out, any other adds to fan-in. With invert false, every vertex with no incoming edge
     * is a root, so BEGIN with two outgoing edges is a root, and so is a step that no rule
     * touches. If no vertex qualifies, as in a pure cycle, the one with the largest positive
     * out-minus-in difference is used; if none is positive the array is empty.
     */
    public Object[] findTreeRoots(Object _parent, boolean isolate,
            boolean invert)
    {
        mxIGraphModel   model = graph.getModel();
        List<Object>    roots = new ArrayList<Object>();

        if (_parent != null)
        {
            int             nodes = model.getChildCount(_parent);
            Object          best = null;
            int             maxDiff = 0;

            for (int i = 0; i < nodes; i++)
            {
                Object  cell = model.getChildAt(_parent, i);

                if (model.isVertex(cell) &&
                            graph.isCellVisible(cell))
                {
                    // With isolate true, only connections within the given parent are counted;
                    // layout passes false, so all connections count.
                    Object[]    conns = graph.getConnections(
                            cell,
                            (isolate) ? _parent : null);
                    int         fanOut = 0;
                    int         fanIn = 0;

                    for (int j = 0; j < conns.length; j++)
                    {
                        Object  src = graph.getView().
                            getVisibleTerminal(conns[j], true);

                        if (src == cell)
                        {
                            fanOut++;
                        }
                        else
                        {
                            fanIn++;
                        }
                    }

                    if ((invert && fanOut == 0) ||
                        (!invert && fanIn == 0))
                    {
                        roots.add(cell);
                    }

                    int diff = (invert) ?
                            fanIn - fanOut : fanOut - fanIn;

                    if (diff > maxDiff)
                    {
                        maxDiff = diff;
                        best = cell;
                    }
                }
            }

            if (roots.isEmpty() && best != null)
            {
                roots.add(best);
            }
        }

        return roots.toArray();
    }	

	
  /**
   * Adds ChainEditor entries to the IDE context menu whenever the menu's view is a ChainEditor
   * that has a graph viewer. First it copies the editor toolbar's actions under section 10.0,
   * walking the toolbar from its last action to its first and ending with a separator. It then
   * copies the blank-area popup's actions into groups starting at section 11.0. Exceptions in
   * either part are swallowed so the rest of the menu still shows.
   */
  private static class IDEContextMenuListener implements ContextMenuListener {

		public void menuWillShow(ContextMenu contextMenu) {
	        Context cntx = contextMenu.getContext();
	        Object selView = cntx.getProperty("Context.VIEW");
	        if(selView != null && selView instanceof ChainEditor) {
	        	Float sectionId = CHAIN_EDITOR_TOOLBAR_SECTION_ID;
	        	// which chaineditor
	        	ChainEditor editor = (ChainEditor)selView;
	        	// which viewer
	        	ChainGraphViewer viewer = editor.getChainGraphViewer();
		        if (viewer != null){
					// add toolbar menu
	        		try {
			        	Toolbar toolbar = editor.getToolbar();
				        if (toolbar != null && toolbar.getActions() != null && toolbar.getActions().length > 0){
							Action[] toolbarActions = toolbar.getActions();
							for (int i = toolbarActions.length-1; i >= 0; i--) {
								Action action = toolbarActions[i];
								JMenuItem menuItem = new JMenuItem(action);
								menuItem.putClientProperty("menu-section-id", sectionId);
								contextMenu.add(menuItem);
							}		        	    
							contextMenu.addSeparator();
				        }	       
	        		} catch (Exception e) {
						// do nothing
					}

					// add action menu
	        		try {
						sectionId = CHAIN_EDITOR_MENU_SECTION_ID;
						// emulate the UI actions to get right order and put in our set
						ChainEditorAreaMenu areaMenu = viewer.new ChainEditorAreaMenu(null);
						List<Action> actionMenu = new Vector<Action>();
						Component[] comps = areaMenu.getComponents();	
						for (Component comp : comps) {
							if (comp instanceof JMenuItem) {
								JMenuItem mItem = (JMenuItem)comp;
								actionMenu.add(mItem.getAction());
							} else if (comp instanceof JSeparator) { 
								// A null entry marks a separator position in the action list.
								actionMenu.add(null);
							}
						}
						// Separators become menu separators only after a group with items, and
						// each one starts the next section id. For example, edit, separator,
						// create step, create start rule gives edit under 11.0, a separator, and
						// the two create items under 12.0; a read-only editor yields just edit
						// under 11.0.
						if (actionMenu.size() > 0){
							boolean groupWithItems = false;
							for (Action action : actionMenu) {
								if (action == null){
									// at a separator
									if (groupWithItems){
										contextMenu.addSeparator();
										sectionId = sectionId+1.0f;
										groupWithItems = false;
									}
								} else {
									JMenuItem menuItem = new JMenuItem(action);
									menuItem.putClientProperty("menu-section-id", sectionId);
									contextMenu.add(menuItem);
									groupWithItems = true;
								}
							}
						}
					} catch (Exception e) {
						// do nothing
					}
		        }
			}
		}


		public void menuWillHide(ContextMenu contextMenu) {
			// not interested
		}


		/**
		 * Returns false, so this listener never takes over the context's default action.
		 */
		public boolean handleDefaultAction(Context context) {
			// not implemented
			return false;
		}
		
	}

	/**
	 * Popup for the graph area. The editor's edit action always comes first. When the editor is
	 * editable, a separator follows, then create-step and create-start-rule entries for blank area
	 * (cell null) or delete and details entries for a clicked cell. Each entry that changes the
	 * database launches its dialog action and then refreshes the editor content.
	 */
	public class ChainEditorAreaMenu extends JPopupMenu {

	    public ChainEditorAreaMenu(final Object cell) {
	         add(mainEditorInstance._editAction);
	 		if (mainEditorInstance.isEditable()) {
				addSeparator();
				if (cell == null){
			        AbstractAction createStepAction = new AbstractAction (StringUtils.stripMnemonic(SchedulerArb.getString("CHAIN_CREATE_CHAIN_STEP"))) {
					    public void actionPerformed(ActionEvent e) {
			        		String chain_name = object.getObjectName();
			        		ChainStepCreateAction action = new ChainStepCreateAction();
			        		action.setDBObject(object);
			        		action.setChainName(chain_name);
			        		action.setEventStep(false);
			        		action.launch();
			        		// refresh
			        		mainEditorInstance.updateContent(true);
			            }
					};
					JMenuItem createStep = new JMenuItem(createStepAction);
					add(createStep);
					createStep.setMnemonic(StringUtils.getMnemonicKeyCode(SchedulerArb.getString("CHAIN_CREATE_CHAIN_STEP")));

					// The start rule is created with no source or target step and the start flag
					// set.
					AbstractAction createStartRuleAction = new AbstractAction (StringUtils.stripMnemonic(ChainGraphViewer.CREATE_START_RULE)) {
					    public void actionPerformed(ActionEvent e) {
			        		String chain_name = object.getObjectName();
			        		ChainStepCreateAction action = new ChainStepCreateAction();
			        		action.setDBObject(object);
			        		action.setChainName(chain_name);
			        		ChainRuleCreateAction ruleAction = new ChainRuleCreateAction();
			        		ruleAction.setDBObject(object);
			        		ruleAction.setChainName(chain_name);
			        		ruleAction.setSourceStep(null);
			        		ruleAction.setTargetStep(null);
			        		ruleAction.setIsStartRule(true);
			        		ruleAction.setIsEndRule(false);
			        		ruleAction.launch();
			        		// refresh
			        		mainEditorInstance.updateContent(true);
			            }
					};
					JMenuItem createRule = new JMenuItem(createStartRuleAction);
					add(createRule);
					createRule.setMnemonic(StringUtils.getMnemonicKeyCode(ChainGraphViewer.CREATE_START_RULE));
					
				} else {
			        AbstractAction deleteAction = new AbstractAction (StringUtils.stripMnemonic(ChainGraphViewer.DELETE)) {
					    public void actionPerformed(ActionEvent e) {
		        		// get rid of object ... 
		        		String chain_name = object.getObjectName();
		        		ChainNodeDeleteAction action = new ChainNodeDeleteAction();
		            	action.setDBObject(object);
		        		action.setChainName(chain_name);

		            	// A vertex deletes a step by the name from nodefromGuiMap, so for BEGIN or
		            	// an END vertex the name passed is "BEGIN" or the end action text; an edge
		            	// deletes its rule by rule name.
		            	if (graph.getModel().isVertex(cell)) {
	            			action.setIsRule(false);
	            			action.setObjectName(nodefromGuiMap.get(cell).getName());
			            }
			            if (graph.getModel().isEdge(cell)) {
	            			action.setIsRule(true);
	            			action.setObjectName(ruleFromGuiMap.get(cell).getRuleName());
			            }
		            	action.launch();
		        		// refresh
		        		mainEditorInstance.updateContent(true);
		            }
					};
					JMenuItem delete = new JMenuItem(deleteAction);
					add(delete);
					delete.setMnemonic(StringUtils.getMnemonicKeyCode(DELETE));
					// Opens the same grids a double-click opens, choosing step or rule by whether
					// the cell is a vertex or an edge.
					AbstractAction detailsAction = new AbstractAction (StringUtils.stripMnemonic(DETAILS)) {
					    public void actionPerformed(ActionEvent e) {
			            if (graph.getModel().isVertex(cell)) {
			   		        createStepTable(nodefromGuiMap.get(cell),cell);
			            }
			            if (graph.getModel().isEdge(cell)) {
			                createRuleTable(ruleFromGuiMap.get(cell), cell);
			            }
		            }
					};
					JMenuItem details = new JMenuItem(detailsAction);
					add(details);
					details.setMnemonic(StringUtils.getMnemonicKeyCode(DETAILS));
				}
			}
	    }
	}

	@Override
	public mxGraph getGraph() {
		// Exposes the live graph, so callers see the cells and styles this viewer manages.
		return graph;
	}

	@Override
	public IJGraphModel getGraphModel() {
		return model;
	}

	@Override
	public void clear() {
		// Only removes cells; the lookup maps, listener and any open grid stay until the next
		// setTopology.
		removeCells();		
	}
	public mxGraphComponent getGraphComponent() {
		return graphComponent;
	}
	/**
	 * The action remembers its button under the "BUTTON" key, and a button is created only when
	 * there is none or it is not in this toolbar. Since each grid builds new actions, the buttons
	 * are normally added. The name is taken from the action's NAME value. Returns whether a button
	 * was added.
	 */
	private boolean addToToolbar(IdeAction action, Toolbar tb) {
		boolean added = false;
		// check if the action's button is already in the toolbar
		// if not, create the button and add it
		JComponent button = (JComponent)action.getValue("BUTTON");
		if (button == null || tb.getComponentIndex(button) == -1){
			button = tb.add(action);//create and add
			button.setName(action.getValue(IdeAction.NAME).toString());
			action.putValue("BUTTON", button);
			added = true;
		}
		return added;
	}

	/**
	 * Keeps refresh enabled at all times, and enables commit and rollback only while the attached
	 * table reports unsaved changes; with no table attached both stay disabled.
	 */
	private static class ChainGraphActionUpdater implements IActionUpdater {
		EditableResultSetTable editableTable = null;
		IdeAction refreshAction;
		IdeAction commitAction;
		IdeAction rollbackAction;

		public ChainGraphActionUpdater(IdeAction refreshAction,	IdeAction commitAction, IdeAction rollbackAction) {
			this.refreshAction = refreshAction;
			this.commitAction = commitAction;
			this.rollbackAction = rollbackAction;
		}

		public void updateActions() {
			refreshAction.setEnabled(true);
			commitAction.setEnabled(editableTable == null ? false : editableTable.isChanged());
			rollbackAction.setEnabled(editableTable == null ? false : editableTable.isChanged());
		}
		
		public void setEditableTable(EditableResultSetTable editableTable) {
			this.editableTable = editableTable;			
		}

	}
	
	/**
	 * Exists so the viewer can set the protected _controller field of the grid table after both
	 * objects are built.
	 */
	private static class ChainGraphEditableResultSetTable extends
			EditableResultSetTable {

		public ChainGraphEditableResultSetTable(ChainGraphActionUpdater actionUpdator) {
			super(actionUpdator);
		}

		public void setController(EditableGridController controller) {
			_controller = controller;
		}

	}

	/**
	 * Detaches this controller from the shared grid actions (insert, delete, refresh, commit,
	 * rollback, sort, filter) and attaches it only to the three local actions, so it handles just
	 * this grid's toolbar buttons.
	 */
	private static class ChainGraphEditableGridController extends EditableGridController {

		public ChainGraphEditableGridController(EditableResultSetTable grid,
				IdeAction refreshAction, IdeAction commitAction,
				IdeAction rollbackAction) {
			INSERT_ACTION.removeController(this);
			DELETE_ACTION.removeController(this);
			REFRESH_ACTION.removeController(this);
			COMMIT_ACTION.removeController(this);
			ROLLBACK_ACTION.removeController(this);
			SORT_ACTION.removeController(this);
			FILTER_ACTION.removeController(this);
			refreshAction.addController(this);
			commitAction.addController(this);
			rollbackAction.addController(this);
			this._grid = grid;
		}

		private void setToolbar(Toolbar editToolBar) {
			this._toolbar = editToolBar;
		}
	}

	
	
	/**
	 * Writes edited step values back to the database. Inserts and deletes are accepted as no-ops
	 * returning 0, matching the grid's disabled insert and delete. Only updateRows does work.
	 */
	private class ChainGraphStepRaptorGridUpdater implements IRaptorGridUpdater {
		String owner;
		String chain_name;
		String step_name;
		IdeAction commitAction;
		IdeAction rollbackAction;
	
		public ChainGraphStepRaptorGridUpdater(String owner, String chain_name, String step_name, IdeAction commitAction, IdeAction rollbackAction) {
			this.owner = owner;
			this.chain_name = chain_name;
			this.step_name = step_name;
			this.commitAction = commitAction;
			this.rollbackAction = rollbackAction;
		}
		
		public int insertRows(String connName, List<RaptorGridRowModel> insertedRows,
				IRaptorTaskProgressUpdater progress, List<String> rowIds)
				throws SQLException, DBException, ExecutionException {
			return 0;
		}

		public int deleteRows(String connName, List<RaptorGridRowModel> deletedRows,
				IRaptorTaskProgressUpdater progress, List<String> rowIds)
				throws SQLException, DBException, ExecutionException {
			return 0;
		}

		/**
		 * Holds the connection lock for the whole update. It reads the current schema via the
		 * CURRENT_SCHEMA template's USER column, builds a RowModel of changed values keyed by
		 * STEP_PROPERTIES, adds chain, schema, owner and step names, and generates and runs
		 * CHAIN_STEP_UPDATE. A SQL error is shown in a dialog and returns 1. Every other outcome
		 * returns 0, including no schema row or no generated statement.
		 */
		public int updateRows(String connName, List<RaptorGridRowModel> changedRows,
				IRaptorTaskProgressUpdater progress, List<String> rowIds)
				throws SQLException, DBException, ExecutionException {
			DBMSSchedulerCodeGenerator dbmsscg = DBMSSchedulerCodeGenerator.getInstance();
			Connection con = Connections.getInstance().getConnection(connName);
			String dbVersion = DBUtil.getDbVersion(Connections.getInstance().getConnection(connName)).toCanonicalString();
			DBUtil du = DBUtil.getInstance(con);
			// The lock is released in the outer finally, so it is freed even when the query,
			// generation or statement throws.
			DBUtil.getConnectionResolver().lock(con);
			try {
				String ddl = dbmsscg.generate(dbVersion, "CURRENT_SCHEMA", null);
				Map<String, Object> bindsMap = new HashMap<String, Object>();
				du.setRaiseError(true);
				ResultSetWrapper crs = du.executeQuery(ddl, bindsMap);
				if (crs != null) {
					try {
						ResultSet rs = crs.getResultSet();
						if (rs.next()) {
							RowModel rowModel = new RowModel(changedRows, 0, 1, STEP_PROPERTIES);
							Map<String, Map> changes = rowModel.getChanges();
							Map<String, Boolean> isNull = rowModel.getIsNull();
			                // This local owner is the connected user and goes in as "schema",
			                // while the field this.owner, the chain's schema, goes in as "owner".
			                String owner = rs.getString("USER");
							rowModel.put("chain_name", chain_name);
							rowModel.put("schema", owner);
							rowModel.put("owner", this.owner);
							rowModel.put("step_name", step_name);
							// A TreeMap keeps the template parameters in key order: changes,
							// isnull, model, schema.
							Map<String, Object> parms = new TreeMap<String, Object>();
							parms.put("schema", owner);
							parms.put("model", rowModel);
							parms.put("changes", changes);
							parms.put("isnull", isNull);
							ddl = dbmsscg.generate(dbVersion, "CHAIN_STEP_UPDATE", parms);
							progress.checkCanProceed();
							if (ddl != null) {
								PreparedStatement ps = null;
								try {
									ps = con.prepareCall(ddl);
									ps.execute();
									// After a successful call, commit and rollback are disabled,
									// since the change has already been applied.
									if (commitAction != null) {
										commitAction.setEnabled(false);
									}
									if (rollbackAction != null) {
										rollbackAction.setEnabled(false);
									}
								} catch (SQLException e) {
		    						SQLErrorDialog.showErrorDialog(connName, Ide.getMainWindow(),
		    								SchedulerArb.getString("JOBCLASSUPDATEDIALOG_TITLE"),	e);
									return 1;
								} finally {
									if (ps != null) {
										ps.close();
									}
								}
							}
						}
					} finally {
						crs.close();
					}
				}
			} finally {
				DBUtil.getConnectionResolver().unlock(con);
			}
			return 0;
		}

		public GridCellUpdateInfo cellUpdated(String connName,
				RaptorGridRowModel raptorGridRowModel, int row, int col,
				Object newVal) {
			return null;
		}

	}
	
	/**
	 * Writes edited rule values back. It mirrors the step updater, but the RowModel uses
	 * RULE_PROPERTIES with RULE_QUOTE_PROPERTIES, the row carries rule_name, and the generated
	 * template is CHAIN_RULE_UPDATE. Inserts and deletes are no-ops returning 0.
	 */
	private class ChainGraphRuleRaptorGridUpdater implements IRaptorGridUpdater {
		String owner;
		String chain_name;
		String rule_name;
		IdeAction commitAction;
		IdeAction rollbackAction;
	
		public ChainGraphRuleRaptorGridUpdater(String owner, String chain_name, String rule_name, IdeAction commitAction, IdeAction rollbackAction) {
			this.owner = owner;
			this.chain_name = chain_name;
			this.rule_name = rule_name;
			this.commitAction = commitAction;
			this.rollbackAction = rollbackAction;
		}
		
		public int insertRows(String connName, List<RaptorGridRowModel> insertedRows,
				IRaptorTaskProgressUpdater progress, List<String> rowIds)
				throws SQLException, DBException, ExecutionException {
			return 0;
		}

		public int deleteRows(String connName, List<RaptorGridRowModel> deletedRows,
				IRaptorTaskProgressUpdater progress, List<String> rowIds)
				throws SQLException, DBException, ExecutionException {
			return 0;
		}

		public int updateRows(String connName, List<RaptorGridRowModel> changedRows,
				IRaptorTaskProgressUpdater progress, List<String> rowIds)
				throws SQLException, DBException, ExecutionException {
			DBMSSchedulerCodeGenerator dbmsscg = DBMSSchedulerCodeGenerator.getInstance();
			Connection con = Connections.getInstance().getConnection(connName);
			String dbVersion = DBUtil.getDbVersion(Connections.getInstance().getConnection(connName)).toCanonicalString();
			DBUtil du = DBUtil.getInstance(con);
			DBUtil.getConnectionResolver().lock(con);
			try {
				String ddl = dbmsscg.generate(dbVersion, "CURRENT_SCHEMA", null);
				Map<String, Object> bindsMap = new HashMap<String, Object>();
				du.setRaiseError(true);
				ResultSetWrapper crs = du.executeQuery(ddl, bindsMap);
				if (crs != null) {
					try {
						ResultSet rs = crs.getResultSet();
						if (rs.next()) {
							RowModel rowModel = new RowModel(changedRows, 0, 1, RULE_PROPERTIES, RULE_QUOTE_PROPERTIES);
							Map<String, Map> changes = rowModel.getChanges();
							Map<String, Boolean> isNull = rowModel.getIsNull();
			                // As in the step updater, "schema" gets the connected user and "owner"
			                // the chain's schema.
			                String owner = rs.getString("USER");
							rowModel.put("chain_name", chain_name);
							rowModel.put("schema", owner);
							rowModel.put("owner", this.owner);
							rowModel.put("rule_name", rule_name);
							Map<String, Object> parms = new TreeMap<String, Object>();
							parms.put("schema", owner);
							parms.put("model", rowModel);
							parms.put("changes", changes);
							parms.put("isnull", isNull);
							ddl = dbmsscg.generate(dbVersion, "CHAIN_RULE_UPDATE", parms);
							progress.checkCanProceed();
							if (ddl != null) {
								PreparedStatement ps = null;
								try {
									ps = con.prepareCall(ddl);
									ps.execute();
									if (commitAction != null) {
										commitAction.setEnabled(false);
									}
									if (rollbackAction != null) {
										rollbackAction.setEnabled(false);
									}
								} catch (SQLException e) {
		    						SQLErrorDialog.showErrorDialog(connName, Ide.getMainWindow(),
		    								SchedulerArb.getString("JOBCLASSUPDATEDIALOG_TITLE"),	e);
									// A failed statement shows the error dialog and returns 1;
									// commit and rollback are left in their current state.
									return 1;
								} finally {
									if (ps != null) {
										ps.close();
									}
								}
							}
						}
					} finally {
						crs.close();
					}
				}
			} finally {
				DBUtil.getConnectionResolver().unlock(con);
			}
			return 0;
		}

		public GridCellUpdateInfo cellUpdated(String connName,
				RaptorGridRowModel raptorGridRowModel, int row, int col,
				Object newVal) {
			return null;
		}

	}

	/**
	 * Marker step for an END vertex: a null name becomes "END 0", the step type is "END", and the
	 * two "FALSE" flags fill the constructor slots. toString returns the name so the marker prints
	 * as its label.
	 */
	private static class EndNode extends StepData {

		public EndNode(String endName) {
			super((endName == null ? "END 0" : endName), "", "", "END", "", "", "", "FALSE", "FALSE", "");
		}
		
		@Override
		public String toString(){
			return getName();
		}

	}
	
	/**
	 * Marker step for the BEGIN vertex, named and typed "BEGIN"; toString returns that name. The
	 * cellConnected handler and the menus tell it apart from real steps by this type.
	 */
	private class BeginNode extends StepData {
	
		public BeginNode() {
			super("BEGIN", "", "", "BEGIN", "", "", "", "FALSE", "FALSE", "");
		}
	
		@Override
		public String toString(){
			return getName();
		}
	
	}

}
