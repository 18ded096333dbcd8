package oracle.dbtools.scheduler.editors.graphical.model;

import java.util.Collection;

/**
 * The graph of a model: its top-level nodes are the child nodes of the graph, and it holds every
 * edge. Listeners receive "nodeAdded"/"nodeRemoved" and "edgeAdded"/"edgeRemoved" with the node
 * or edge as the new value.
 */
public interface GraphEngineGraph extends GraphEngineNode {

    GraphEngineModel getModel();

    /**
     * @return snapshot of all edges of the graph
     */
    Collection<GraphEngineEdge> getEdges();

    /**
     * @return snapshot of the edges whose target is the given node (matched by ID)
     */
    Collection<GraphEngineEdge> getEdgesInboundTo(GraphEngineNode node);

    /**
     * @return snapshot of the edges whose source is the given node (matched by ID)
     */
    Collection<GraphEngineEdge> getEdgesOutboundFrom(GraphEngineNode node);
}
