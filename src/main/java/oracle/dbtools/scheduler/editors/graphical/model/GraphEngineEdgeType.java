/*
 * Describes one edge type: its id, the node types at the source and target of its edges, and
 * whether those edges are directed. All four are set in the constructor, and the class has no
 * setters.
 */
package oracle.dbtools.scheduler.editors.graphical.model;

/**
 * Definition of an edge type: the node types it links.
 */
public class GraphEngineEdgeType {

    /**
     * Key of this type in GraphEngineDefinitions, and the first part of each generated edge ID.
     */
    private String typeId;
    private GraphEngineNodeType sourceType;
    private GraphEngineNodeType targetType;
    private boolean directed;

    public GraphEngineEdgeType(String typeId, GraphEngineNodeType sourceType, GraphEngineNodeType targetType, boolean directed) {
        this.typeId = typeId;
        this.sourceType = sourceType;
        this.targetType = targetType;
        this.directed = directed;
    }

    public String getTypeId() {
        return typeId;
    }

    public GraphEngineNodeType getSourceType() {
        return sourceType;
    }

    public GraphEngineNodeType getTargetType() {
        return targetType;
    }

    public boolean isDirected() {
        return directed;
    }
}
