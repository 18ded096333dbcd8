package oracle.dbtools.scheduler.editors.graphical.model;

import java.sql.Connection;

import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * A graph model: the definitions read from one graph XML file, the graph they fill and the node
 * the editor shows, which gives the connection.
 */
public class GraphEngineModel {

    private String name;
    private GraphEngineDefinitions definitions;
    private GraphEngineGraph graph;
    private ViewerNode node;

    public GraphEngineModel(String name) {
        this.name = name;
    }

    /**
     * @return name of the model: the object type it is meant for
     */
    public String getName() {
        return name;
    }

    public GraphEngineDefinitions getDefinitions() {
        return definitions;
    }

    public void setDefinitions(GraphEngineDefinitions definitions) {
        this.definitions = definitions;
    }

    public GraphEngineGraph getGraph() {
        return graph;
    }

    public void setGraph(GraphEngineGraph graph) {
        this.graph = graph;
    }

    public ViewerNode getNode() {
        return node;
    }

    /**
     * @param node the node the editor is opened on
     */
    public void setNode(ViewerNode node) {
        this.node = node;
    }

    public Connection getConnection() {
        return node.getDBObject().getConnection();
    }

    public String getConnectionName() {
        return node.getDBObject().getConnectionName();
    }

    /**
     * @return true if the given graph node stands for the object the editor is opened on
     */
    public boolean isModelNode(GraphEngineNode graphNode) {
        if (node == null || graphNode.getType() == null) {
            return false;
        }
        DBObject dbobj = node.getDBObject();
        // Nodes without an owner (job classes) match on type and name alone
        return graphNode.getType().getTypeId().equals(dbobj.getObjectType())
            && graphNode.getName() != null && graphNode.getName().equals(dbobj.getObjectName())
            && (graphNode.getOwner() == null || graphNode.getOwner().equals(dbobj.getSchemaName()));
    }
}
