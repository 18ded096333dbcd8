package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineDefinitions;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdge;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeGenerator;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineObject;
import oracle.ide.model.Element;

/**
 * Utility class containing commonly used utility methods.
 *
 */
public class XMLGraphEngineUtils {

    /**
     * Remove all edges connecting with the given node
     * @param graph <b>GraphEngineGraph</b> graph
     * @param node <b>GraphEngineNode</b> node to remove edges from
     */
    public static void removeEdgesFrom(GraphEngineGraph graph, GraphEngineNode node) {
        
        // Remove edges in-bound to this node
        Collection edges = graph.getEdgesInboundTo(node);
        // Inbound edges are removed first. The outbound collection is fetched afterwards, so it
        // reflects those removals.
        for (Iterator i=edges.iterator();i.hasNext();) {
            GraphEngineEdge edge = (GraphEngineEdge)i.next();
            graph.remove(edge);
        }

        // Remove edges out-bound from this node
        edges = graph.getEdgesOutboundFrom(node);
        for (Iterator i=edges.iterator();i.hasNext();) {
            GraphEngineEdge edge = (GraphEngineEdge)i.next();
            graph.remove(edge);
        }
    }

    /**
     * Generate edges in and out of the given node.
     * @param definitions <b>GraphEngineDefinitions</b>
     * @param node <b>GraphEngineNode</b>
     * @return <b>List</b> of generated edges
     */
    public static List<GraphEngineObject> generateEdgesFor(GraphEngineDefinitions definitions, GraphEngineNode node) {
        // Inbound results come before outbound results. A generator returning null contributes
        // nothing.
        List objects = new Vector();

        // Type of the given node
        GraphEngineNodeType nodeType = node.getType();

        // Look for edges targeting this node
        List generators = definitions.getEdgeGeneratorsInboundTo(nodeType.getTypeId());
        // Requires a non-null node type. createNode sets a null type when given a null type name,
        // and such a node fails here.
        Iterator generatorsIt = generators.iterator(); 
        while (generatorsIt.hasNext()) {
            GraphEngineEdgeGenerator generator = (GraphEngineEdgeGenerator)generatorsIt.next();
            List edges = generator.generateInboundTo(node);
            if (edges != null) {
                objects.addAll(edges);
            }
        }

        // Look for edges originating from this node
        generators = definitions.getEdgeGeneratorsOutboundFrom(nodeType.getTypeId());
        generatorsIt = generators.iterator(); 
        while (generatorsIt.hasNext()) {
            GraphEngineEdgeGenerator generator = (GraphEngineEdgeGenerator)generatorsIt.next();
            List edges = generator.generateOutboundFrom(node);
            if (edges != null) {
                objects.addAll(edges);
            }
        }

        // Return the objects
        return objects;
    }

    /**
     * Builds a detached node. The caller must still add it to the graph.
     */
    public static XMLGraphEngineNode createNode(Element element, GraphEngineGraph graph, GraphEngineNode parent, String type, String id, String owner, String name, String toolTip, Point2D point) {
        
        XMLGraphEngineNode node = new XMLGraphEngineNode(parent);

        // Obtain the type definition from the graph
        GraphEngineNodeType nodeType = null;
        // A null type name leaves the node without a type definition.
        if (type != null) {
            nodeType = graph.getModel().getDefinitions().getNodeDefinition(type);
        }
        
        // Build a label from the given object name and owner.
        String label = null;
        // Example: owner "HR", name "JOB1" gives "HR.JOB1". With a null owner the label is just
        // "JOB1". A null name with an owner gives "HR.null".
        if (owner != null) {
            label = owner+"."+name;
        } else {
            label = name;
        }
        
        // Set the properties of the node
        // Related element
        node.setElement(element);
        // Owner of the node
        node.setOwner(owner);
        // Name
        node.setName(name);
        // Identifier of this node
        node.setId(id);
        // Node Type 
        node.setNodeType(nodeType);  
        // Label
        node.setLabel(label);  
        // Tool Tip        
        node.setToolTip(toolTip);
        // Position within the graph
        node.setLocation(point);
        
        return node;
    }
    
    /**
     * sourceNode must be non-null, since its element is copied onto the edge. A null type name
     * leaves the edge type null.
     */
    public static XMLGraphEngineEdge createEdge(GraphEngineGraph graph, GraphEngineNode parent, String type, String id, Boolean directed, String label, String toolTip, GraphEngineNode sourceNode, GraphEngineNode targetNode) {
        
        XMLGraphEngineEdge edge = new XMLGraphEngineEdge(parent);

        // Obtain the type definition from the graph
        GraphEngineEdgeType edgeType = null;
        if (type != null) {
            edgeType = graph.getModel().getDefinitions().getEdgeDefinition(type);
        }
        
        // Set the properties of the edge
        // Element of the source node
        edge.setElement(sourceNode.getElement());
        // Identifier of this edge
        edge.setId(id);     
        // Edge Type 
        edge.setEdgeType(edgeType); 
        // Label
        edge.setLabel(label);
        // Tool Tip
        edge.setToolTip(toolTip);
        // Directed edge ?
        edge.setDirected(directed);
        
        // Source node
        edge.setSource(sourceNode);
        
        // Target node
        edge.setTarget(targetNode);
        
        return edge;
    }
    
    /**
     * Returns null unless all four arguments are non-null.
     */
    public static Element getElement(String connection, String schema, String nodeType, String name) {
        
        DatabaseNode element = null;
        
        // Validate parameters
        if (connection != null && schema != null && nodeType !=null && name != null) {
            // Build up the URL for the element
            String url = DBURLFormatHelper.getURL("sqldev.nav", connection, null, nodeType, schema);
            // The item URL is built by appending the object name to the type-level navigator URL
            // for the connection and schema.
            String itemUrl = DBURLFormatHelper.getURL(url, name); 
            element = DatabaseNavigatorElementFactory.getObjectNode(itemUrl);
        }
        
        return element;
    }
}
