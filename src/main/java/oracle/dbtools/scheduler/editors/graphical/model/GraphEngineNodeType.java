package oracle.dbtools.scheduler.editors.graphical.model;

/**
 * Definition of a node type: the object type it stands for and how its nodes are shown.
 */
public class GraphEngineNodeType {

    private String typeId;
    private String icon;
    private String schema;

    public GraphEngineNodeType(String typeId) {
        this.typeId = typeId;
    }

    /**
     * @return the object type of the nodes, e.g. SCHJOB
     */
    public String getTypeId() {
        return typeId;
    }

    /**
     * @return SchedulerArb key naming the image of the nodes, may be null
     */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * @return schema of the navigator node of a node that has no owner (job classes), may be null
     */
    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
