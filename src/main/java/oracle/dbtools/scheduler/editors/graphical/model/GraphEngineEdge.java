package oracle.dbtools.scheduler.editors.graphical.model;

/**
 * An edge of the graph, linking two nodes.
 */
public interface GraphEngineEdge extends GraphEngineObject {

    GraphEngineEdgeType getType();

    GraphEngineNode getSource();

    GraphEngineNode getTarget();

    boolean isDirected();
}
