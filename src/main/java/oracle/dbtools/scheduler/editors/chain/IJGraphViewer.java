package oracle.dbtools.scheduler.editors.chain;

import com.mxgraph.view.mxGraph;

import javax.swing.JComponent;

import oracle.dbtools.raptor.utils.DBObject;

/**
 * A JGraphX view of an IJGraphModel.
 */
public interface IJGraphViewer {
    /**
     * The component to show in the editor.
     */
    JComponent getGui();

    /**
     * Redraws the graph from the model for the given object. Returns false when there is nothing
     * to draw.
     */
    boolean setTopology(DBObject object);

    mxGraph getGraph();

    IJGraphModel getGraphModel();

    /**
     * Removes the drawn cells.
     */
    void clear();
}
