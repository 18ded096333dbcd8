package oracle.dbtools.scheduler.editors.graphical.model;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;

import oracle.ide.model.Element;

/**
 * Common part of the nodes and edges of a graph.
 */
public interface GraphEngineObject {

    /**
     * @return identifier of this object, unique within its graph
     */
    String getId();

    /**
     * @return text shown for this object
     */
    String getLabel();

    /**
     * @return tool tip of this object, may be null
     */
    String getToolTip();

    /**
     * @return the IDE element (navigator node) this object stands for, may be null
     */
    Element getElement();

    /**
     * @return position of this object within the graph, null when it has none
     */
    Point2D getLocation();

    /**
     * @return the graph this object belongs to
     */
    GraphEngineGraph getGraph();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
