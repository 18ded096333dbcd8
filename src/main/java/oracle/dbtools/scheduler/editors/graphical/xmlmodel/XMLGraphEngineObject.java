/*
 * Keeps the state that graph nodes and edges share: parent link, ID, label, tooltip, IDE element
 * and location, plus a PropertyChangeSupport that subclasses fire events through. getGraph walks
 * the parent links up to the object that is itself a graph. getId falls back to the subclass's
 * createId when no ID was set. Listeners registered here hear whatever events subclasses fire,
 * such as the graph's edge additions and removals.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineObject;
import oracle.ide.model.Element;

/**
 * XML-based implementation of the properties common to nodes and edges.
 */
public abstract class XMLGraphEngineObject implements GraphEngineObject {

    /**
     * Protected so that subclasses can fire their own events; this object is the source of every
     * event.
     */
    protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    /**
     * Null for the top object; XMLGraphEngineGraph passes null, and that ends the walk in
     * getGraph.
     */
    private GraphEngineNode parent;
    private String id;
    private String label;
    private String toolTip;
    private Element element;
    private Point2D location;

    public XMLGraphEngineObject(GraphEngineNode parent) {
        this.parent = parent;
    }

    public GraphEngineNode getParent() {
        return parent;
    }

    /**
     * The graph is the top of the parent chain.
     */
    public GraphEngineGraph getGraph() {
        // Checked before the parent, so a graph returns itself even though its parent is null.
        if (this instanceof GraphEngineGraph) {
            return (GraphEngineGraph)this;
        }
        // An object that has no parent and is not a graph belongs to no graph, so the result is
        // null.
        return parent == null ? null : parent.getGraph();
    }

    /**
     * An object without an explicit ID gets the one createId() builds, when asked for it.
     */
    public String getId() {
        // createId runs afresh on each call and its result is not stored; for a graph, the ID
        // therefore follows the model's current name.
        return id != null ? id : createId();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getToolTip() {
        return toolTip;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public Point2D getLocation() {
        return location;
    }

    public void setLocation(Point2D location) {
        this.location = location;
    }

    /**
     * The setters in this class fire no events, so listeners hear only what subclasses fire.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * @return the ID of an object that was given none
     */
    protected abstract String createId();
}
