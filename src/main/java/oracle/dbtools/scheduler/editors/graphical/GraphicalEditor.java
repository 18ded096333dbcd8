/*
 * Hosts a JGraphX graph component as an IDE editor for a scheduler object and builds its toolbar.
 * On open, getGUI lazily creates the GraphicalEditorController and passes it, along with a set of
 * inner Controller classes, to GraphicalEditorToolbarActions to fill the toolbar; graph selection
 * changes then re-run toolbar enablement. updateContent looks up or caches a GraphEngineModel per
 * viewer node URL and imports the context into the controller. The inner controllers turn toolbar
 * commands into calls on the shared graphicalEditorController or graphComponent, both null until
 * getGUI has run.
 */
package oracle.dbtools.scheduler.editors.graphical;

import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.util.mxPoint;
import com.mxgraph.util.mxRectangle;

import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.dbtools.raptor.format.ui.ExportContextMenuListener;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerAddin;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorController;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenAbortedException;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;

public class GraphicalEditor extends Editor {

    /**
     * Shows a popup of database object actions, but only when the selection is exactly one
     * ObjectNode.
     */
    private class DefaultActionController implements Controller {
        public boolean handleEvent(IdeAction ia, Context context) {
            int cmdid = ia.getCommandId();

            Element[] selected = context.getSelection();
            // Any other command or selection does nothing, yet still returns true, so the event
            // counts as handled.
            if (cmdid == GraphicalEditorToolbarActions.DEFAULT_CMD_ID && selected != null && selected.length == 1 && selected[0] instanceof ObjectNode) {
                context.getView().getGUI().requestFocus();
                DBObject dbobj = new DBObject(selected[0]);
                // The menu holds the actions defined for this object; its items are moved into an
                // IDE ContextMenu below rather than shown directly.
                JPopupMenu menu = XMLBasedObjectAction.getInstance().getMenu(dbobj);
                XMLBasedObjectAction.getInstance().checkActionVersions(dbobj, false);
                // An empty menu shows no popup at all.
                if (menu.getComponentCount() > 0) {
                    Component source = null;
                    // The popup is anchored on the toolbar button that initToolBar stored under
                    // "BUTTON", falling back to the event's source; if neither exists, source
                    // stays null.
                    if (ia.getValue("BUTTON") != null) {
                        source = (Component)ia.getValue("BUTTON");
                    } else if (context.getEvent() != null && context.getEvent().getSource() != null) {
                        source = (Component)context.getEvent().getSource();
                    }
                    // The property is set before updateMenu, so each action's update runs against
                    // a context that already carries the object.
                    context.setProperty("ObjectAction.DBOBJECT", dbobj);
                    updateMenu(menu, context);
                    ContextMenu contextMenu = new ContextMenu();
                    // The ContextMenu is prepared with the current editor's context, not with the
                    // context passed to this handler.
                    Context ctx = EditorManager.getEditorManager().getCurrentEditor().getContext();
                    contextMenu.addContextMenuListener(ExportContextMenuListener.getInstance());
                    contextMenu.prepareShow(ctx);
                    contextMenu.sortContainer(menu);
                    // Copied to an array first because adding a Swing component to contextMenu removes
                    // it from menu, which would shift indexes during a live walk.
                    Component[] components = menu.getComponents();
                    for (Component comp : components) {
                        contextMenu.add(comp);
                    }
                    ((JPopupMenu)contextMenu.getGUI(true)).show(source, 0, 0);
                }
            }
            return true;
        }

        /**
         * Starts disabled and enables only for a single ObjectNode, read from the view's selection
         * rather than from the context's.
         */
        public boolean update(IdeAction ia, Context context) {
            ia.setEnabled(false);
            Element[] selected = context.getView().getSelection();
            if (selected != null && selected.length == 1) {
                ia.setEnabled(selected[0] instanceof ObjectNode);
            }
            return true;
        }

        /**
         * Walks the menu recursively: a JMenu is walked through its popup menu, and a plain item
         * has its action updated. Other components, such as separators, are skipped. Each item's
         * action is cast to IdeAction, so items placed here must carry IdeActions.
         */
        private void updateMenu(JPopupMenu menu, Context context) {
            int count = menu.getComponentCount();
            for (int i = 0; i < count; i++) {
                Component comp = menu.getComponent(i);
                if (comp instanceof JMenu) {
                    updateMenu(((JMenu)comp).getPopupMenu(), context);
                } else if (comp instanceof JMenuItem) {
                    IdeAction action = (IdeAction)((JMenuItem)comp).getAction();
                    action.updateAction(context);
                }
            }
        }
    }

    /**
     * Select mode is the inverse of panning: pressing the toggle with state false sets panning to
     * true, and with state true sets it to false.
     */
    private class SelectModeActionController implements Controller {
        public boolean handleEvent(IdeAction ia, Context context) {
            boolean curstate = ia.getState();
            graphicalEditorController.setPanning(!curstate);
            return true;
        }

        /**
         * Shows as selected whenever panning is off, which keeps it the opposite of the pan
         * button.
         */
        public boolean update(IdeAction ia, Context context) {
            ia.setEnabled(true);
            ia.setState(!graphicalEditorController.isPanning());
            return true;
        }
    }

    /**
     * Pan mode maps the toggle state straight onto the panning flag.
     */
    private class PanModeActionController implements Controller {
        public boolean handleEvent(IdeAction ia, Context context) {
            boolean curstate = ia.getState();
            graphicalEditorController.setPanning(curstate);
            return true;
        }

        public boolean update(IdeAction ia, Context context) {
            ia.setEnabled(true);
            ia.setState(graphicalEditorController.isPanning());
            return true;
        }
    }

    private class LayoutActionController implements Controller {
        public boolean handleEvent(IdeAction ia, Context context) {
            graphicalEditorController.layout();
            return true;
        }

        public boolean update(IdeAction ia, Context context) {
            ia.setEnabled(true);
            return true;
        }
    }

    private class RefreshController implements Controller {
        public boolean handleEvent(IdeAction ia, Context context) {
            graphicalEditorController.refresh();
            return true;
        }

        public boolean update(IdeAction ia, Context context) {
            ia.setEnabled(true);
            return true;
        }
    }

    /**
     * One instance is registered for the combo, zoom-in and zoom-out commands, so it branches on
     * the command id.
     */
    private class ZoomActionController implements Controller {
        public boolean handleEvent(IdeAction ia, Context context) {
            if (ia.getCommandId() == GraphicalEditorToolbarActions.ZOOM_IN_CMD_ID) {
                graphicalEditorController.getJGraphXComponent().zoomIn();
            } else if (ia.getCommandId() == GraphicalEditorToolbarActions.ZOOM_OUT_CMD_ID) {
                graphicalEditorController.getJGraphXComponent().zoomOut();
            } else if (ia.getCommandId() == GraphicalEditorToolbarActions.ZOOM_CMD_ID) {
                EventObject event = context.getEvent();
                // Only a change that comes from a JComboBox is handled; a zoom command from any
                // other source is ignored.
                if (event != null && event.getSource() instanceof JComboBox) {
                    String newvalstr = (String)((JComboBox)event.getSource()).getSelectedItem();
                    // The page entry fits the whole graph to the visible area.
                    if (newvalstr.equals(SchedulerArb.getString("GRAPHICALEDITOR_ZOOM_PAGE_LABEL"))) {
                        mxRectangle gbounds = graphComponent.getGraph().getGraphBounds();
                        mxPoint translate = graphComponent.getGraph().getView().getTranslate();
                        Dimension availsize = graphComponent.getSize();
                        double curscale = graphComponent.getGraph().getView().getScale();
                        double scale = 1.0d;
                        // Whichever axis limits the fit sets the scale. Example: an 800x400 area
                        // (ratio 2) and 300x300 graph bounds at scale 1 (ratio 1) take the height
                        // branch, giving scale 400/300, about 1.33. Bounds are divided by curscale
                        // because they are measured at the current scale.
                        double wfactor = availsize.getWidth() / availsize.getHeight();
                        double gfactor = gbounds.getWidth() / gbounds.getHeight();
                        if (wfactor > gfactor) {
                            scale = availsize.getHeight() / (gbounds.getHeight() / curscale);
                            // Only the limiting axis is shifted, moving the graph's top edge (or
                            // left edge below) to the edge of the view.
                            translate.setY(translate.getY() - gbounds.getY() / curscale);
                        } else {
                            scale = availsize.getWidth() / (gbounds.getWidth() / curscale);
                            translate.setX(translate.getX() - gbounds.getX() / curscale);
                        }
                        graphComponent.getGraph().getView().scaleAndTranslate(scale, translate.getX(), translate.getY());
                    } else {
                        try {
                            // Typed or picked text such as "150%" becomes 150, then 1.5 for
                            // zoomTo; centring follows the component's own centre-zoom setting.
                            if (newvalstr.endsWith("%")) {
                                newvalstr = newvalstr.replace("%", "");
                            }
                            // Text that does not parse as a number throws and is caught below, so
                            // the zoom stays as it was.
                            double newval = Double.parseDouble(newvalstr);
                            graphComponent.zoomTo((newval / 100), graphComponent.isCenterZoom());
                        } catch (Exception e) {
                            // Do nothing
                        }
                    }
                }
            }
            return true;
        }

        public boolean update(IdeAction ia, Context context) {
            ia.setEnabled(true);
            return true;
        }
    }

    /**
     * Created on first use by getToolbar.
     */
    Toolbar toolbar= null;
    /**
     * Per-class counter; each editor takes the value before the increment, so the first gets 0.
     */
    static int number=0;
    int idNum=number++;
   
    JComponent gui=null;
    private mxGraphComponent graphComponent;
    private GraphicalEditorController graphicalEditorController;
    /**
     * Caches one model per viewer node URL. A null model is stored too, so later lookups for that
     * URL ask SchedulerAddin again.
     */
    Map<URL,GraphEngineModel> modelMap = new HashMap<URL,GraphEngineModel>();
    ViewerNode viewerNode = null;

	/**
	 * @see oracle.ide.editor.Editor#open()
	 * @throws OpenAbortedException
	 *             thrown to force a direct or lazy open to stop
	 */
	public void open() throws OpenAbortedException {
    	// getGUI must run first because it creates the controller that updateContent uses.
    	getGUI();
    	updateContent();
    	updateToolbarActions();
		
	}

	  /**
	   * Builds the UI only once; later calls return the same component.
	   */
	  protected JComponent createViewerUI() {
          if (gui == null) {
              graphicalEditorController = new GraphicalEditorController(this);   
              GraphicalEditorToolbarActions actions = new GraphicalEditorToolbarActions();
              SelectModeActionController selectModeController = new SelectModeActionController();
              PanModeActionController panModeController = new PanModeActionController();
              RefreshController refreshController = new RefreshController();
              ZoomActionController zoomController = new ZoomActionController();

              // Passing null for zoom-to-selection leaves that button out; zoomController is
              // passed three times to serve the combo and both zoom buttons.
              actions.initToolBar(this, getToolbar(), graphicalEditorController.getJGraphXComponent().getGraph().getView(), refreshController, new DefaultActionController(),
                  graphicalEditorController.getReadOnlyModeActionController(), new LayoutActionController(), selectModeController, panModeController, null, zoomController, zoomController, zoomController);
              // The field is set after initToolBar, which receives the graph view directly from
              // the controller.
              graphComponent = graphicalEditorController.getJGraphXComponent();
              // The toolbar actions follow the graph's selection.
              graphComponent.getGraph().getSelectionModel().addListener(mxEvent.CHANGE, new mxEventSource.mxIEventListener() {
                  public void invoke(Object sender, mxEventObject evt) {
                      updateToolbarActions();
                  }
              });
              graphComponent.setImportEnabled(true);
              graphComponent.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
              graphComponent.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
              // The graph component, a scroll pane itself, is the editor's whole GUI.
              gui = graphComponent;
          }
          return gui;
      }

	/**
	 * Lets each toolbar action's controllers enable it for the current selection.
	 */
	private void updateToolbarActions() {
		// Every toolbar action is cast to IdeAction and updated with this editor's context.
		for (Action action : getToolbar().getActions()) {
			((IdeAction)action).updateAction(getContext());
		}
	}

	/**
	 * Object has been changed by someone, update internal and GUI details.
	 */
	protected void updateContent() {
		// Only ViewerNode contexts load a model; any other node leaves the graph unchanged.
		Context context = getContext();
        Node curNode = context.getNode();
        if (curNode instanceof ViewerNode){
        	viewerNode = (ViewerNode)curNode;
        	DBObject dbobj = viewerNode.getDBObject();
        	// The model is reused for the same URL, so reopening the same object keeps its model.
        	GraphEngineModel gmodel = modelMap.get(viewerNode.getURL());
        	if (gmodel == null) {
        		gmodel = SchedulerAddin.getGraphEngineModel(dbobj.getObjectType());
        		modelMap.put(viewerNode.getURL(), gmodel);
        	}
            if (gmodel != null) {
        		gmodel.setNode(viewerNode);
        		graphicalEditorController.setModel(gmodel);
        		graphicalEditorController.importContext(context, null, null);
        	}
        } 

	}

	/**
	 * Places the toolbar in the top area of the Fixed Area.
	 */
	public Component getFixedTopMargin() {
		// Puts the toolbar in the fixed top area, above the graph.
		return getToolbar();		
	}

	/**
	 * Lazily creates the toolbar of this editor.
	 */

	@Override
	public Toolbar getToolbar() {
		if (toolbar == null) {
			toolbar = new Toolbar();
		}
		return toolbar;

	}

	/**
	 * Close the editor window.
	 * 
	 * @see oracle.ide.editor.Editor#close()
	 */
	@Override
	public void close() {
		super.close();

	}

	/**
	 * Selection comes from the graph controller, not from the IDE's own selection.
	 */
	protected Element[] getSelectionFromUI() {
		return graphicalEditorController.getSelection();
	}

	@Override
	public Component getGUI() {

		return createViewerUI();
	}
	
	/**
	 * Updates from observed objects are ignored.
	 */
	public void update(Object observed, UpdateMessage message) {	}

	@Override
	public void activate() {
		super.activate();
	}

	@Override
	public void deactivate() {
		super.deactivate();
	}

	@Override
	public void editorHidden() {
		super.editorHidden();
	}

	@Override
	public void editorShown() {
		super.editorShown();
	}

	@Override
	public synchronized void setContext(Context context) {
		super.setContext(context);
	}

	@Override
	public Object getEditorAttribute(String key) {
		// The graph component scrolls by itself (scroll bars as needed), so the editor reports
		// that it is not scrollable.
		if (key.equals("scrollable")) {
			return Boolean.FALSE;
		}
		return super.getEditorAttribute(key);
	}

}
