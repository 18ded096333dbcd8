package oracle.dbtools.scheduler.editors.graphical.model;

import java.util.List;

/**
 * Creates the edges of one edge type for a node, and adds them to the graph.
 */
public interface GraphEngineEdgeGenerator {

    /**
     * @return the edges added that end at the given node, or null when this generator does not
     * look inbound
     */
    List<GraphEngineObject> generateInboundTo(GraphEngineNode node);

    /**
     * @return the edges added that start at the given node, or null when this generator does not
     * look outbound
     */
    List<GraphEngineObject> generateOutboundFrom(GraphEngineNode node);
}
