/*
 * One edge of an XML-built graph, constructed with its parent node. Its type, direction and both
 * end nodes start unset and are filled in through setters. createId reads the type and both ends,
 * so source and target must be set before an ID is created.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdge;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;

/**
 * XML-based implementation of the <i>GraphEngineEdge</i> interface.
 */
public class XMLGraphEngineEdge extends XMLGraphEngineObject implements GraphEngineEdge {

    private GraphEngineEdgeType edgeType;
    /**
     * Held as a Boolean so it can stay unset; isDirected reports null as not directed.
     */
    private Boolean directed;
    private GraphEngineNode source;
    private GraphEngineNode target;

    public XMLGraphEngineEdge(GraphEngineNode parent) {
        super(parent);
    }

    public GraphEngineEdgeType getType() {
        return edgeType;
    }

    public void setEdgeType(GraphEngineEdgeType edgeType) {
        this.edgeType = edgeType;
    }

    public boolean isDirected() {
        return Boolean.TRUE.equals(directed);
    }

    public void setDirected(Boolean directed) {
        this.directed = directed;
    }

    public GraphEngineNode getSource() {
        return source;
    }

    public void setSource(GraphEngineNode source) {
        this.source = source;
    }

    public GraphEngineNode getTarget() {
        return target;
    }

    public void setTarget(GraphEngineNode target) {
        this.target = target;
    }

    /**
     * Generated IDs name the edge type and both ends, e.g. "JOB_PROGRAM:HR.JOB1->HR.PROG1".
     */
    protected String createId() {
        // With no edge type the ID still forms, but it starts with "null:". A null source or
        // target throws NullPointerException.
        String type = edgeType == null ? null : edgeType.getTypeId();
        return type + ":" + source.getId() + "->" + target.getId();
    }
}
