package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineDefinitions;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeGenerator;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeGenerator;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineObject;

/**
 * Creates the edges of one edge type in one direction. The query, bound with the node's
 * :OWNER and :OBJECT_NAME, returns the OWNER and NAME (or ID) of the objects at the other end.
 * An edge is added for each of them that is in the graph. From the node the editor is opened on,
 * the objects at the other end are brought into the graph first through their node generator.
 * The edges are added to the graph here, since the node generator does not keep what this returns.
 */
public class XMLGraphEngineEdgeGenerator extends XMLGraphEngineGenerator implements GraphEngineEdgeGenerator {

    private GraphEngineEdgeType edgeType;
    private boolean outbound;

    /**
     * @param outbound true to look for edges starting at the node (the node is the source),
     * false for edges ending at it (the node is the target)
     */
    public XMLGraphEngineEdgeGenerator(GraphEngineDefinitions definitions, GraphEngineEdgeType edgeType, boolean outbound) {
        super(definitions);
        this.edgeType = edgeType;
        this.outbound = outbound;
    }

    public List<GraphEngineObject> generateInboundTo(GraphEngineNode node) {
        return outbound ? null : generate(node);
    }

    public List<GraphEngineObject> generateOutboundFrom(GraphEngineNode node) {
        return outbound ? generate(node) : null;
    }

    private List<GraphEngineObject> generate(GraphEngineNode node) {
        List<GraphEngineObject> objects = new Vector<GraphEngineObject>();

        GraphEngineModel model = this.getDefinitions().getModel();
        GraphEngineGraph graph = model.getGraph();
        // Work on the node the graph holds: the given one may be a duplicate the graph refused
        GraphEngineNode near = graph.getChildNode(node.getId());
        if (near == null) {
            return objects;
        }
        GraphEngineNodeType farType = outbound ? edgeType.getTargetType() : edgeType.getSourceType();

        // Owner and name of the objects at the other end
        List<String[]> rows = query(model.getConnection(), model.getConnectionName(), near);

        for (String[] row : rows) {
            String id = row[0];
            String owner = row[1];
            String name = row[2];
            if (name == null) {
                continue;
            }
            if (id == null) {
                id = owner != null ? owner + "." + name : name;
            }
            GraphEngineNode far = graph.getChildNode(id);
            if (far == null && model.isModelNode(near)) {
                GraphEngineNodeGenerator generator = this.getDefinitions().getNodeGenerator(farType.getTypeId());
                if (generator != null) {
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("objType", farType.getTypeId());
                    parameters.put("owner", owner);
                    parameters.put("objectName", name);
                    parameters.put("element", XMLGraphEngineUtils.getElement(model.getConnectionName(),
                        owner != null ? owner : farType.getSchema(), farType.getTypeId(), name));
                    generator.generate(parameters);
                    far = graph.getChildNode(id);
                }
            }
            if (far != null) {
                GraphEngineNode source = outbound ? near : far;
                GraphEngineNode target = outbound ? far : near;
                XMLGraphEngineEdge edge = XMLGraphEngineUtils.createEdge(graph, graph, edgeType.getTypeId(), null,
                    Boolean.valueOf(edgeType.isDirected()), null, null, source, target);
                if (graph.add(edge)) {
                    objects.add(edge);
                }
            }
        }

        return objects;
    }

    /**
     * Reads all rows before any node is generated, so no result set stays open meanwhile.
     * @return ID, OWNER and NAME of each row
     */
    private List<String[]> query(Connection con, String conName, GraphEngineNode node) {
        List<String[]> rows = new Vector<String[]>();

        Query query = this.getQueries().getQuery(con);

        Map binds = new HashMap();
        binds.put("OWNER", node.getOwner());
        binds.put("OBJECT_NAME", node.getName());

        if (Connections.getInstance().lock(con)) {
            try {
                ResultSetWrapper rsw = DBUtil.getInstance(conName).executeQuery(query.getSql(), binds);
                if (rsw != null) {
                    try {
                        ResultSet rs = rsw.getResultSet();

                        String idColName = "ID";
                        String nameColName = "NAME";
                        String ownerColName = "OWNER";
                        Iterator colIt = query.getCols().iterator();
                        while (colIt.hasNext()) {
                            Column col = (Column)colIt.next();
                            if (col.getID().equals("ID")) {
                                idColName = col.getName();
                            } else if (col.getID().equals("NAME")) {
                                nameColName = col.getName();
                            } else if (col.getID().equals("OWNER")) {
                                ownerColName = col.getName();
                            }
                        }

                        while (rs.next()) {
                            rows.add(new String[] { getString(rs, idColName), getString(rs, ownerColName), getString(rs, nameColName) });
                        }
                    } catch (SQLException e) {

                    } finally {
                        rsw.close();
                    }
                }
            } finally {
                Connections.getInstance().unlock(con);
            }
        }

        return rows;
    }

    /**
     * @return the column's value, or null when the query has no such column
     */
    private static String getString(ResultSet rs, String colName) {
        try {
            return rs.getString(colName);
        } catch (SQLException e) {
            return null;
        }
    }
}
