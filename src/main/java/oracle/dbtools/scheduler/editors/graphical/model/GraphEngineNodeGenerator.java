package oracle.dbtools.scheduler.editors.graphical.model;

import java.util.List;
import java.util.Map;

/**
 * Creates the nodes of one node type and adds them to the graph.
 */
public interface GraphEngineNodeGenerator {

    /**
     * @param parameters "objType", "owner", "objectName", "element" and "location"
     * @return the nodes added to the graph
     */
    List<GraphEngineObject> generate(Map<String, Object> parameters);
}
