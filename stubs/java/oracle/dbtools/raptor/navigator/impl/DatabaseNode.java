// Host stand-in: a navigator node that stands for a database object or a folder of them.
package oracle.dbtools.raptor.navigator.impl;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.model.Node;

public abstract class DatabaseNode extends Node {
    private DBObject dbObject;
    private final String label;
    private final Icon icon;

    protected DatabaseNode(String connectionName, String type, String owner, String name, String label, Icon icon) {
        this.dbObject = new DBObject(connectionName, type, owner, name, this);
        this.label = label;
        this.icon = icon;
    }

    public DBObject getDBObject() {
        return dbObject;
    }

    @Override
    public String getShortLabel() {
        return label;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public java.net.URL getURL() {
        DBObject o = dbObject;
        try {
            return new java.net.URL("file", "", "/" + o.getConnectionName() + "/" + o.getObjectType() + "/" + o.getSchemaName() + "/"
                    + o.getObjectName());
        } catch (java.net.MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
