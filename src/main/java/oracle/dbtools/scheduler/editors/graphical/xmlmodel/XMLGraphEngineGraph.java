package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdge;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;

/**
 * XML-based implementation of the <i>GraphEngineGraph</i> interface. Its child nodes are the nodes
 * of the graph; edges are kept by ID, so the same edge found from both of its ends is held once.
 */
public class XMLGraphEngineGraph extends XMLGraphEngineNode implements GraphEngineGraph {

    private GraphEngineModel model;
    private Map<String, GraphEngineEdge> edges = new LinkedHashMap<String, GraphEngineEdge>();

    public XMLGraphEngineGraph(GraphEngineModel model) {
        super(null);
        this.model = model;
    }

    public GraphEngineModel getModel() {
        return model;
    }

    /**
     * @return true if the edge was added, false if an edge with the same ID is already there
     */
    @Override
    public boolean add(GraphEngineEdge edge) {
        boolean added = false;
        if (!edges.containsKey(edge.getId())) {
            edges.put(edge.getId(), edge);
            propertyChangeSupport.firePropertyChange("edgeAdded", null, edge);
            added = true;
        }
        return added;
    }

    @Override
    public void remove(GraphEngineEdge edge) {
        GraphEngineEdge removed = edges.remove(edge.getId());
        if (removed != null) {
            propertyChangeSupport.firePropertyChange("edgeRemoved", null, removed);
        }
    }

    public Collection<GraphEngineEdge> getEdges() {
        return new ArrayList<GraphEngineEdge>(edges.values());
    }

    public Collection<GraphEngineEdge> getEdgesInboundTo(GraphEngineNode node) {
        List<GraphEngineEdge> list = new ArrayList<GraphEngineEdge>();
        for (GraphEngineEdge edge : edges.values()) {
            if (edge.getTarget().getId().equals(node.getId())) {
                list.add(edge);
            }
        }
        return list;
    }

    public Collection<GraphEngineEdge> getEdgesOutboundFrom(GraphEngineNode node) {
        List<GraphEngineEdge> list = new ArrayList<GraphEngineEdge>();
        for (GraphEngineEdge edge : edges.values()) {
            if (edge.getSource().getId().equals(node.getId())) {
                list.add(edge);
            }
        }
        return list;
    }

    @Override
    protected String createId() {
        return model.getName();
    }
}
