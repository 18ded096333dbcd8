package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdge;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeType;

/**
 * XML-based implementation of the <i>GraphEngineNode</i> interface.
 *
 */
public class XMLGraphEngineNode extends XMLGraphEngineObject implements GraphEngineNode {

    /**
     * Children keyed by ID, so a parent holds at most one child per ID.
     */
    protected Map<String, GraphEngineNode> childNodes = new HashMap<String, GraphEngineNode>();
    private GraphEngineNodeType nodeType;
    private String owner;
    private String name;

    public XMLGraphEngineNode(GraphEngineNode parent) {
        super(parent);
    }

    public Collection<GraphEngineNode> getChildNodes() {
        return Collections.unmodifiableCollection(this.childNodes.values());
    }

    /**
     * Return the <b>GraphEngineNode</b> with the given ID that is a direct
     * child (first level) of this <b>GraphEngineNode</b>.
     * @param id <b>String</b> ID of the child <b>GraphEngineNode</b>
     * @return child <b>GraphEngineNode</b>
     */    
    public GraphEngineNode getChildNode(String id) {
        return getChildNode(id, false);
    }

    /**
     * Return the <b>GraphEngineNode</b> with the given ID that is a child of 
     * this <b>GraphEngineNode</b>.
     * @param id <b>String</b> ID of the child <b>GraphEngineNode</b>
     * @param recursive <b>boolean</b> <i>true</i> if the entire hierarchy below
     * this point should be searched, <i>false</i> otherwise
     * @return child <b>GraphEngineNode</b>
     */    
    public GraphEngineNode getChildNode(String id, boolean recursive) {        
        // Direct children are checked first; a direct match is returned without any deeper search.
        GraphEngineNode child = this.childNodes.get(id);
        
        if (child == null && recursive) {
            // Recurse down the hierarchy
            Iterator iterator = childNodes.values().iterator();
            // Map iteration order is unspecified, so when several children hold a matching node,
            // which one is returned is not fixed.
            while (iterator.hasNext()) {
                GraphEngineNode node = (GraphEngineNode)iterator.next();
                child = node.getChildNode(id, true);
                if (child != null) {
                    break;
                }
            }
        }        
        
        return child;
    }

    /**
     * Add a new child <b>GraphEngineNode</b> to this <b>GraphEngineNode</b>.
     * @param node <b>GraphEngineNode</b> child node
     * @return true if the node was added, false if a child node with the
     * same ID already exists
     */    
    public boolean add(GraphEngineNode node) {  
        // A null node fails on getId(). A node whose ID is null can be added once, because HashMap
        // accepts a null key.
        boolean added = false;

        // Cannot add the same child node twice
        if (!this.childNodes.containsKey(node.getId())) {            
            
            Map map = Collections.unmodifiableMap(this.childNodes);
            this.childNodes.put(node.getId(), node);            
            this.propertyChangeSupport.firePropertyChange("nodeAdded", map, node);
            
            added = true;
        }        
        
        return added;
    }

    /**
     * Remove the given node from this <b>GraphEngineNode</b>.
     * @param node <b>GraphEngineNode</b> to remove
     */    
    public void remove(GraphEngineNode node) {  
        // Cannot remove the node unless it is a child node
        if (this.childNodes.containsKey(node.getId())) {
            // A node that is not a child, by ID, is ignored silently. Any node with the same ID
            // removes the stored child.
            Map map = Collections.unmodifiableMap(this.childNodes);
            this.childNodes.remove(node.getId());  
            this.propertyChangeSupport.firePropertyChange("nodeRemoved", map, node);
        }        
    }

    /**
     * Add the given edge into this <b>GraphEngineNode</b>.
     * @param edge <b>GraphEngineEdge</b> to add
     * @return <i>true</i> if the edge was added successfully, <i>false</i> otherwise
     */    
    public boolean add(GraphEngineEdge edge) {
        
        // Add the edge to the graph
        return this.getGraph().add(edge);        
    }

    /**
     * Remove the given edge from this <b>GraphEngineNode</b>.
     * @param edge <b>GraphEngineEdge</b> to remove
     */    
    public void remove(GraphEngineEdge edge) {
        
        // Remove the edge from the graph
        this.getGraph().remove(edge);        
    }

    /**
     * Listeners receive "nodeType" with the previous and new type; either may be null.
     */
    public void setNodeType(GraphEngineNodeType nodeType) {
        
        // Set the type of this node
        GraphEngineNodeType oldNodeType = this.nodeType;
        this.nodeType = nodeType;        
        this.propertyChangeSupport.firePropertyChange("nodeType", oldNodeType, nodeType);
    }

    /**
     * Returns the node type associated with this <b>GraphEngineNode</b>
     * @return <b>GraphEngineNodeType</b> node type
     */
    public GraphEngineNodeType getType() {
        
        return this.nodeType;
    }

    /**
     *
     * @return the owner of this node
     */
    public String getOwner() {
        return owner;
    }


    /**
     * Set the owner of this node
     *
     * @param _owner
     */
    public void setOwner(String _owner) {

        // Fires "owner" with the old and new values, so listeners can react to the change.
        String oldOwner = this.owner;
        this.owner = _owner;
        this.propertyChangeSupport.firePropertyChange("owner", oldOwner, _owner);
    }

    /**
     *
     *@return the name of this node
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name of this node
     *
     * @param _name
     */
    public void setName(String _name) {
        // Fires "name" with the old and new values. The label is not rebuilt here.
        String oldName = this.name;
        this.name = _name;
        this.propertyChangeSupport.firePropertyChange("name",oldName,_name);
    }


    /*****************************************************************************
     * Custom Methods
     *****************************************************************************/
    
    protected String createId() {                
        
        // Generated IDs equal the label. For nodes built by XMLGraphEngineUtils.createNode this is
        // owner.name, e.g. "HR.JOB1".
        return this.getLabel();
    }    
}
