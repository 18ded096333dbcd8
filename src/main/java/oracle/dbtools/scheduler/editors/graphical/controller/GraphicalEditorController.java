package oracle.dbtools.scheduler.editors.graphical.controller;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxGraph;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.editors.graphical.GraphicalEditor;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdge;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeGenerator;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineObject;
import oracle.dbtools.scheduler.editors.graphical.xmlmodel.XMLGraphEngineUtils;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;

/**
 * Shows a graph model in a JGraphX component: one vertex per node and one edge per edge of the
 * model's graph, kept in step with the graph through its property changes. The graph is filled
 * from the node the editor is opened on, and follows the objects the create dialogs report as
 * added or deleted in the connection's dictionary.
 */
public class GraphicalEditorController {

    /**
     * Dictionary keys the create dialogs write after they close: the object type, and the lists of
     * "OWNER.NAME" ids (bare "NAME" for job classes) of the objects added and deleted.
     */
    private static final String DICTIONARY_TYPE = "GraphicalEditorController.type";
    private static final String DICTIONARY_ADDED = "GraphicalEditorController.added";
    private static final String DICTIONARY_DELETED = "GraphicalEditorController.deleted";

    private static final int VERTEX_HEIGHT = 30;

    private class ReadOnlyModeActionController implements Controller {
        public boolean handleEvent(IdeAction ia, Context context) {
            readOnly = !readOnly;
            ia.setState(readOnly);
            return true;
        }

        /**
         * The checked state is true while the editor is read-only; the label offers the other mode.
         */
        public boolean update(IdeAction ia, Context context) {
            ia.setEnabled(true);
            ia.setState(readOnly);
            if (readOnly) {
                ia.setName(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_WRITE"));
            } else {
                ia.setName(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_READ_ONLY"));
            }
            return true;
        }
    }

    private GraphicalEditor editor;
    private mxGraph graph;
    private mxGraphComponent graphComponent;
    private GraphEngineModel model;
    /**
     * Element imported as the first node; refresh starts again from it.
     */
    private Element importedElement;
    private boolean readOnly = true;
    private Controller readOnlyModeActionController = new ReadOnlyModeActionController();
    /**
     * JGraphX cells of the graph's nodes and edges, by ID.
     */
    private Map<String, Object> vertices = new HashMap<String, Object>();
    private Map<String, Object> edges = new HashMap<String, Object>();
    /**
     * The dictionary lists already applied. Entries stay in the dictionary, so that every open
     * editor sees them; each list is applied once, recognised by identity.
     */
    private Set<Object> appliedLists = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    private PropertyChangeListener graphListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            String name = evt.getPropertyName();
            if ("nodeAdded".equals(name)) {
                addVertex((GraphEngineNode)evt.getNewValue());
            } else if ("nodeRemoved".equals(name)) {
                removeCell(vertices.remove(((GraphEngineNode)evt.getNewValue()).getId()));
            } else if ("edgeAdded".equals(name)) {
                addEdge((GraphEngineEdge)evt.getNewValue());
            } else if ("edgeRemoved".equals(name)) {
                removeCell(edges.remove(((GraphEngineEdge)evt.getNewValue()).getId()));
            }
        }
    };

    public GraphicalEditorController(GraphicalEditor editor) {
        this.editor = editor;

        graph = new mxGraph() {
            @Override
            public String convertValueToString(Object cell) {
                Object value = getModel().getValue(cell);
                if (value instanceof GraphEngineObject) {
                    String label = ((GraphEngineObject)value).getLabel();
                    return label == null ? "" : label;
                }
                return super.convertValueToString(cell);
            }

            @Override
            public String getToolTipForCell(Object cell) {
                Object value = getModel().getValue(cell);
                if (value instanceof GraphEngineObject) {
                    String toolTip = ((GraphEngineObject)value).getToolTip();
                    return toolTip != null ? toolTip : ((GraphEngineObject)value).getLabel();
                }
                return super.getToolTipForCell(cell);
            }
        };
        // The graph shows the database; it is not edited in place
        graph.setCellsEditable(false);
        graph.setCellsDeletable(false);
        graph.setCellsResizable(false);
        graph.setCellsDisconnectable(false);
        graph.setEdgeLabelsMovable(false);
        graph.setAllowDanglingEdges(false);

        graphComponent = new mxGraphComponent(graph) {
            /**
             * In pan mode a plain drag pans.
             */
            @Override
            public boolean isPanningEvent(MouseEvent e) {
                return (e != null && isPanning() && SwingUtilities.isLeftMouseButton(e)) || super.isPanningEvent(e);
            }
        };
        graphComponent.setConnectable(false);
        // The graph moves its cells itself; Swing drag-and-drop would serialize them
        graphComponent.setDragEnabled(false);
        graphComponent.setToolTips(true);
        setPanning(false);


        // The create dialogs are modal: their results are in the dictionary when a dialog has
        // closed and the action that showed it has returned.
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {
                if (event.getID() == WindowEvent.WINDOW_CLOSED && event.getSource() instanceof Dialog && model != null) {
                    try {
                        if (applyDictionary()) {
                            layout();
                        }
                    } catch (Exception ex) {
                        showImportException(ex);
                    }
                }
            }
        }, AWTEvent.WINDOW_EVENT_MASK);

        editor.getContext().setProperty("GraphicalEditorController", this);
    }

    public mxGraphComponent getJGraphXComponent() {
        return graphComponent;
    }

    /**
     * @return controller of the read-only toggle of the toolbar
     */
    public Controller getReadOnlyModeActionController() {
        return readOnlyModeActionController;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * In pan mode a drag moves the view; cells are neither selected nor moved.
     */
    public void setPanning(boolean panning) {
        graphComponent.setPanning(panning);
        graphComponent.getGraphHandler().setEnabled(!panning);
    }

    public boolean isPanning() {
        return graphComponent.isPanning();
    }

    /**
     * Arranges the vertices in layers along the edges.
     */
    public void layout() {
        mxHierarchicalLayout layout = new mxHierarchicalLayout(graph);
        graph.getModel().beginUpdate();
        try {
            layout.execute(graph.getDefaultParent());
        } finally {
            graph.getModel().endUpdate();
        }
    }

    /**
     * Shows the given model's graph, from now on kept in step with it.
     */
    public void setModel(GraphEngineModel model) {
        if (this.model != null) {
            this.model.getGraph().removePropertyChangeListener(graphListener);
        }
        this.model = model;

        graph.getModel().beginUpdate();
        try {
            graph.cellsRemoved(graph.getChildCells(graph.getDefaultParent()));
            vertices.clear();
            edges.clear();
            GraphEngineGraph engineGraph = model.getGraph();
            for (GraphEngineNode node : engineGraph.getChildNodes()) {
                addVertex(node);
            }
            for (GraphEngineEdge edge : engineGraph.getEdges()) {
                addEdge(edge);
            }
        } finally {
            graph.getModel().endUpdate();
        }
        model.getGraph().addPropertyChangeListener(graphListener);
    }

    /**
     * Imports the context's node (or the given element, when data is one) as a node of the graph,
     * at the given location when there is one. The node generator of its type adds it, and the
     * edge generators add the objects related to it and the edges.
     */
    public void importContext(Context context, Point2D location, Object data) {
        context.setProperty("GraphicalEditorController", this);
        importedElement = data instanceof Element ? (Element)data : context.getNode();
        try {
            // What the dictionary holds now happened before this import reads the database
            Map dictionary = model.getNode().getDBObject().getDictionary();
            appliedLists.add(dictionary.get(DICTIONARY_ADDED));
            appliedLists.add(dictionary.get(DICTIONARY_DELETED));

            importElement(importedElement, location);
        } catch (Exception e) {
            showImportException(e);
        }
        layout();
    }

    /**
     * Rebuilds the graph from the database: the imported node and its related objects, then the
     * other objects shown before that are still there and related, then the dictionary's news.
     */
    public void refresh() {
        if (model == null || importedElement == null) {
            return;
        }
        GraphEngineGraph engineGraph = model.getGraph();
        List<GraphEngineNode> shown = new ArrayList<GraphEngineNode>(engineGraph.getChildNodes());
        for (GraphEngineNode node : shown) {
            XMLGraphEngineUtils.removeEdgesFrom(engineGraph, node);
            engineGraph.remove(node);
        }
        try {
            importElement(importedElement, null);
            for (GraphEngineNode node : shown) {
                if (engineGraph.getChildNode(node.getId()) == null && node.getType() != null) {
                    addRelated(node.getType().getTypeId(), node.getOwner(), node.getName());
                }
            }
            applyDictionary();
        } catch (Exception e) {
            showImportException(e);
        }
        layout();
    }

    /**
     * @return the navigator nodes of the selected vertices
     */
    public Element[] getSelection() {
        List<Element> selection = new ArrayList<Element>();
        for (Object cell : graph.getSelectionCells()) {
            Object value = graph.getModel().getValue(cell);
            if (value instanceof GraphEngineNode && ((GraphEngineNode)value).getElement() != null) {
                selection.add(((GraphEngineNode)value).getElement());
            }
        }
        return selection.toArray(new Element[selection.size()]);
    }

    private void importElement(Element element, Point2D location) {
        DBObject dbobj = new DBObject(element);
        // The navigator node behind the viewer node is what the node's actions work on
        Element navigatorElement = element instanceof ViewerNode ? ((ViewerNode)element).getBaseNode() : element;
        generateNode(dbobj.getObjectType(), dbobj.getSchemaName(), dbobj.getObjectName(), navigatorElement, location);
    }

    private List<GraphEngineObject> generateNode(String type, String owner, String name, Element element, Point2D location) {
        GraphEngineNodeGenerator generator = model.getDefinitions().getNodeGenerator(type);
        if (generator == null) {
            return new ArrayList<GraphEngineObject>();
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("objType", type);
        parameters.put("owner", owner);
        parameters.put("objectName", name);
        parameters.put("element", element);
        parameters.put("location", location);
        return generator.generate(parameters);
    }

    /**
     * Adds the object, and keeps it only if it is related to the graph: linked to a node shown, or
     * the object the editor is opened on.
     */
    private void addRelated(String type, String owner, String name) {
        GraphEngineNodeType nodeType = model.getDefinitions().getNodeDefinition(type);
        if (nodeType == null) {
            return;
        }
        Element element = XMLGraphEngineUtils.getElement(model.getConnectionName(), owner != null ? owner : nodeType.getSchema(), type, name);
        GraphEngineGraph engineGraph = model.getGraph();
        for (GraphEngineObject object : generateNode(type, owner, name, element, null)) {
            GraphEngineNode node = (GraphEngineNode)object;
            if (!model.isModelNode(node) && engineGraph.getEdgesInboundTo(node).isEmpty() && engineGraph.getEdgesOutboundFrom(node).isEmpty()) {
                engineGraph.remove(node);
            }
        }
    }

    /**
     * Applies the added and deleted lists of the dictionary not applied yet.
     * @return true if the graph may have changed
     */
    private boolean applyDictionary() {
        Map dictionary = model.getNode().getDBObject().getDictionary();
        Object type = dictionary.get(DICTIONARY_TYPE);
        Object added = dictionary.get(DICTIONARY_ADDED);
        Object deleted = dictionary.get(DICTIONARY_DELETED);
        boolean changed = false;
        if (!(type instanceof String)) {
            return changed;
        }

        if (deleted instanceof List && appliedLists.add(deleted)) {
            GraphEngineGraph engineGraph = model.getGraph();
            for (Object id : new ArrayList((List)deleted)) {
                GraphEngineNode node = engineGraph.getChildNode(String.valueOf(id));
                if (node != null && node.getType() != null && node.getType().getTypeId().equals(type)) {
                    XMLGraphEngineUtils.removeEdgesFrom(engineGraph, node);
                    engineGraph.remove(node);
                    changed = true;
                }
            }
        }

        if (added instanceof List && appliedLists.add(added)) {
            for (Object item : new ArrayList((List)added)) {
                String id = String.valueOf(item);
                String owner = null;
                String name = id;
                // Job classes are named without their owner
                int dot = id.indexOf('.');
                if (!"SCHJOBCLASS".equals(type) && dot > 0) {
                    owner = id.substring(0, dot);
                    name = id.substring(dot + 1);
                }
                addRelated((String)type, owner, name);
                changed = true;
            }
        }

        return changed;
    }

    private void addVertex(GraphEngineNode node) {
        String label = node.getLabel() == null ? "" : node.getLabel();
        String style = null;
        int width = 40 + 7 * label.length();
        URL image = getImage(node.getType());
        if (image != null) {
            style = "shape=label;image=" + image + ";imageWidth=16;imageHeight=16;imageAlign=left;imageVerticalAlign=middle;spacingLeft=22";
            width += 22;
        }
        Point2D location = node.getLocation();
        graph.getModel().beginUpdate();
        try {
            Object vertex = graph.insertVertex(graph.getDefaultParent(), null, node, location == null ? 0 : location.getX(),
                location == null ? 0 : location.getY(), width, VERTEX_HEIGHT, style);
            vertices.put(node.getId(), vertex);
        } finally {
            graph.getModel().endUpdate();
        }
    }

    private void addEdge(GraphEngineEdge edge) {
        Object source = vertices.get(edge.getSource().getId());
        Object target = vertices.get(edge.getTarget().getId());
        if (source != null && target != null) {
            graph.getModel().beginUpdate();
            try {
                Object cell = graph.insertEdge(graph.getDefaultParent(), null, edge, source, target, edge.isDirected() ? null : "endArrow=none");
                edges.put(edge.getId(), cell);
            } finally {
                graph.getModel().endUpdate();
            }
        }
    }

    /**
     * Removes the cell and its edges. (removeCells would keep them: cells are not deletable.)
     */
    private void removeCell(Object cell) {
        if (cell != null) {
            graph.cellsRemoved(graph.addAllEdges(new Object[] { cell }));
        }
    }

    /**
     * @return the image the node type's SchedulerArb key names, or null when there is none
     */
    private static URL getImage(GraphEngineNodeType nodeType) {
        if (nodeType == null || nodeType.getIcon() == null) {
            return null;
        }
        String path = SchedulerArb.getString(nodeType.getIcon());
        return SchedulerArb.class.getResource(path.startsWith("/") ? path : "/" + path);
    }

    private void showImportException(Exception e) {
        JOptionPane.showMessageDialog(graphComponent, SchedulerArb.getString("GRAPH_EDITOR_IMPORT_NODE_EXCEPTION") + "\n" + e.getMessage(),
            null, JOptionPane.ERROR_MESSAGE);
    }
}
