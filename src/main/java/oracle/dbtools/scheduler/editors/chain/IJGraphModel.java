package oracle.dbtools.scheduler.editors.chain;

/**
 * The data a JGraphX graph is drawn from.
 */
public interface IJGraphModel {
    /**
     * Reports whether the model holds anything to draw.
     */
    boolean setGraphModel();

    /**
     * The name of the graph, such as the chain name.
     */
    String getJGraphName();

    /**
     * Drops all data held by the model.
     */
    void clear();
}
