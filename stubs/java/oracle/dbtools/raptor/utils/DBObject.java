// Host stand-in: names one database object of a connection (owner, name, type) and gives the
// connection, the server version and the map the connection's objects share.
package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.ide.model.Element;
import oracle.javatools.db.DBException;

public class DBObject {
    private final String connectionName;
    private final String objectType;
    private final String schemaName;
    private final String objectName;
    private final Element element;

    public DBObject(String connectionName, String objectType, String schemaName, String objectName, Element element) {
        this.connectionName = connectionName;
        this.objectType = objectType;
        this.schemaName = schemaName;
        this.objectName = objectName;
        this.element = element;
    }

    /** The object a navigator node (or a node wrapping one) stands for. */
    public DBObject(Element element) {
        this(of(element).connectionName, of(element).objectType, of(element).schemaName, of(element).objectName, element);
    }

    private static DBObject of(Element element) {
        if (element instanceof DatabaseNode) {
            return ((DatabaseNode) element).getDBObject();
        }
        if (element instanceof oracle.dbtools.raptor.oviewer.base.ViewerNode) {
            return ((oracle.dbtools.raptor.oviewer.base.ViewerNode) element).getDBObject();
        }
        throw new IllegalArgumentException("not a database node: " + element);
    }

    public String getConnectionName() {
        return connectionName;
    }

    public Connection getConnection() {
        try {
            return Connections.getInstance().getConnection(connectionName);
        } catch (DBException e) {
            return null;
        }
    }

    public String getDBVersion() {
        Connection c = getConnection();
        return c == null ? null : DBUtil.getDbVersion(c).toCanonicalString();
    }

    public String getObjectType() {
        return objectType;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getObjectName() {
        return objectName;
    }

    public Element getElement() {
        return element;
    }

    public Map getDictionary() {
        return Connections.getInstance().getDictionary(connectionName);
    }

    @Override
    public String toString() {
        return objectType + " " + schemaName + "." + objectName;
    }
}
