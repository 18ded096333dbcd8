/*
 * Builds graph nodes from the rows of a database query: each row becomes one node, is added to the
 * model's graph and then has its edges generated. generate reads its inputs from a parameter map,
 * binds owner and object name into the query, and holds the connection lock for the whole query
 * and row loop. Query column IDs are mapped to result column names, so a query may rename its
 * columns, and the returned list holds only the nodes the graph accepted.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.awt.geom.Point2D;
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
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeGenerator;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineObject;
import oracle.ide.model.Element;

public class XMLGraphEngineNodeGenerator extends XMLGraphEngineGenerator implements GraphEngineNodeGenerator {

    public XMLGraphEngineNodeGenerator(GraphEngineDefinitions definitions) {
        super(definitions);
    }

    /**
     * Reads the keys objType, location, element, owner and objectName from parameters; a missing
     * key simply yields null. Returns an empty list when the connection lock is refused or the
     * query returns no wrapper.
     */
    public List<GraphEngineObject> generate(Map<String, Object> parameters) {

        List<GraphEngineObject> objects = new Vector<GraphEngineObject>();

        // Execute a query against the database
        // for each column value in the results, create a node with that value
        Connection con = this.getDefinitions().getModel().getConnection();
        String conName = this.getDefinitions().getModel().getConnectionName();

        String nodeType = (String)parameters.get("objType");
        Point2D location = (Point2D)parameters.get("location");
        Element element = (Element)parameters.get("element");        

        // The query is chosen per connection, and both its SQL and its column list come from this
        // same Query object.
        Query query = this.getQueries().getQuery(con);
        String sql = query.getSql();

        DBUtil dbUtils = DBUtil.getInstance(conName);

        // Bind variables for this query
        Map binds = new HashMap();
        // These bind names must match the named variables used in the query's SQL.
        binds.put("OWNER", parameters.get("owner"));
        binds.put("OBJECT_NAME", parameters.get("objectName"));

        // If the lock is refused, the query is skipped entirely and nothing is generated.
        if (Connections.getInstance().lock(con)) {
        
            try {
                ResultSetWrapper rsw = dbUtils.executeQuery(sql, binds);
                
                if (rsw != null) {
                    try {
                        ResultSet rs = rsw.getResultSet();

                        List cols = query.getCols();

                        // Defaults apply when the query defines no column with the matching ID;
                        // the node type has no default and stays null in that case.
                        String idColName = "ID";
                        String nameColName = "NAME";
                        String ownerColName = "OWNER";
                        String toolTipColName = "TOOLTIP";
                        String typeColName = null;

                        // Obtain the column name for the ID, NAME, OWNER, TOOLTIP and NODETYPE columns
                        if (cols != null) {
                            Iterator colIt = cols.iterator();
                            while (colIt.hasNext()) {
                                Column col = (Column)colIt.next();
                                // Column ID is the logical role and name is the result-set label:
                                // for example, a column with ID NAME and name JOB_NAME makes each
                                // row's name be read with rs.getString("JOB_NAME").
                                if (col.getID().equals("ID")) {
                                    idColName = col.getName();
                                } else if (col.getID().equals("NAME")) {
                                    nameColName = col.getName();
                                } else if (col.getID().equals("OWNER")) {
                                    ownerColName = col.getName();
                                } else if (col.getID().equals("TOOLTIP")) {
                                    toolTipColName = col.getName();
                                } else if (col.getID().equals("NODETYPE")) {
                                    typeColName = col.getName();
                                }
                            }
                        }
                        
                        while (rs.next()) {
                            String id = null;
                            String owner = null;
                            String name = null;
                            String toolTip = null;
                            String type = null;
                            
                            // Each read is guarded on its own, so a missing or unreadable column
                            // leaves only that value null instead of skipping the row.
                            try {
                                id = rs.getString(idColName);                                
                            } catch (Exception ex) {}

                            try {
                                owner = rs.getString(ownerColName);
                            } catch (Exception ex) {}

                            try {
                                name = rs.getString(nameColName);
                            } catch (Exception ex) {}

                            try {
                                toolTip = rs.getString(toolTipColName);
                            } catch (Exception ex) {}

                            try {
                                // Without a NODETYPE column, every row uses the objType parameter
                                // as its type.
                                if (typeColName != null) {
                                    type = rs.getString(typeColName);
                                } else {
                                    type = nodeType;
                                }
                            } catch (Exception ex) {}

                            // Create the node and add it to the graph
                            GraphEngineGraph graph = this.getDefinitions().getModel().getGraph();
                            // The graph serves as both the lookup source for the type definition
                            // and the parent of the new node; the label becomes owner.name, or
                            // just the name when owner is null.
                            XMLGraphEngineNode node = XMLGraphEngineUtils.createNode(element, graph, graph, type, id, owner, name, toolTip, location);
                            // Only nodes the graph reports as added go into the result list; edges
                            // are still generated for each row's node, and those edges are not
                            // returned.
                            if (graph.add(node)) {
                                objects.add(node);
                            }
        
                            // Generate edges
                            XMLGraphEngineUtils.generateEdgesFor(graph.getModel().getDefinitions(), node);                            
                        }                        
                        
                    } catch (SQLException e) {
                        // SQL failures while reading rows are rethrown unchecked; the finally
                        // blocks still close the result wrapper and release the lock.
                        throw new RuntimeException(e);
                    } finally {
                        // Close resources associated with this operation
                        rsw.close();
                    }                    
                }
            } finally {
                // Released in finally so the connection is unlocked even when row processing
                // throws.
                Connections.getInstance().unlock(con);
            }
        }

        return objects;
    }
}
