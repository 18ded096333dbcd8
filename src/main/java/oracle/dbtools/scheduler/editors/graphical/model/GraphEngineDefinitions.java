package oracle.dbtools.scheduler.editors.graphical.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The node and edge types of a model, and the generators registered for them.
 */
public class GraphEngineDefinitions {

    private GraphEngineModel model;
    private Map<String, GraphEngineNodeType> nodeTypes = new LinkedHashMap<String, GraphEngineNodeType>();
    private Map<String, GraphEngineEdgeType> edgeTypes = new LinkedHashMap<String, GraphEngineEdgeType>();
    private Map<String, GraphEngineNodeGenerator> nodeGenerators = new HashMap<String, GraphEngineNodeGenerator>();
    private Map<String, List<GraphEngineEdgeGenerator>> inboundGenerators = new HashMap<String, List<GraphEngineEdgeGenerator>>();
    private Map<String, List<GraphEngineEdgeGenerator>> outboundGenerators = new HashMap<String, List<GraphEngineEdgeGenerator>>();

    public GraphEngineDefinitions(GraphEngineModel model) {
        this.model = model;
    }

    public GraphEngineModel getModel() {
        return model;
    }

    public void addNodeDefinition(GraphEngineNodeType nodeType) {
        nodeTypes.put(nodeType.getTypeId(), nodeType);
    }

    /**
     * @return the node type of the given name, or null when the model has none
     */
    public GraphEngineNodeType getNodeDefinition(String typeId) {
        return nodeTypes.get(typeId);
    }

    public void addEdgeDefinition(GraphEngineEdgeType edgeType) {
        edgeTypes.put(edgeType.getTypeId(), edgeType);
    }

    /**
     * @return the edge type of the given name, or null when the model has none
     */
    public GraphEngineEdgeType getEdgeDefinition(String typeId) {
        return edgeTypes.get(typeId);
    }

    public void setNodeGenerator(String typeId, GraphEngineNodeGenerator generator) {
        nodeGenerators.put(typeId, generator);
    }

    /**
     * @return the generator of the nodes of the given type, or null when the model has none
     */
    public GraphEngineNodeGenerator getNodeGenerator(String typeId) {
        return nodeGenerators.get(typeId);
    }

    public void addEdgeGeneratorInboundTo(String typeId, GraphEngineEdgeGenerator generator) {
        getList(inboundGenerators, typeId).add(generator);
    }

    public void addEdgeGeneratorOutboundFrom(String typeId, GraphEngineEdgeGenerator generator) {
        getList(outboundGenerators, typeId).add(generator);
    }

    /**
     * @return the edge generators looking for edges that end at nodes of the given type; never null
     */
    public List<GraphEngineEdgeGenerator> getEdgeGeneratorsInboundTo(String typeId) {
        return new ArrayList<GraphEngineEdgeGenerator>(getList(inboundGenerators, typeId));
    }

    /**
     * @return the edge generators looking for edges that start at nodes of the given type; never null
     */
    public List<GraphEngineEdgeGenerator> getEdgeGeneratorsOutboundFrom(String typeId) {
        return new ArrayList<GraphEngineEdgeGenerator>(getList(outboundGenerators, typeId));
    }

    private static List<GraphEngineEdgeGenerator> getList(Map<String, List<GraphEngineEdgeGenerator>> map, String typeId) {
        List<GraphEngineEdgeGenerator> list = map.get(typeId);
        if (list == null) {
            list = new ArrayList<GraphEngineEdgeGenerator>();
            map.put(typeId, list);
        }
        return list;
    }
}
