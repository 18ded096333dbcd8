package oracle.dbtools.scheduler.editors.graphical.model;

import java.util.Collection;

/**
 * A node of the graph: one database object, optionally holding child nodes.
 */
public interface GraphEngineNode extends GraphEngineObject {

    GraphEngineNodeType getType();

    String getOwner();

    String getName();

    Collection<GraphEngineNode> getChildNodes();

    GraphEngineNode getChildNode(String id);

    GraphEngineNode getChildNode(String id, boolean recursive);

    boolean add(GraphEngineNode node);

    void remove(GraphEngineNode node);

    boolean add(GraphEngineEdge edge);

    void remove(GraphEngineEdge edge);
}
