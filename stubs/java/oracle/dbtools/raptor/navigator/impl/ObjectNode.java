// Host stand-in: a navigator node for one database object.
package oracle.dbtools.raptor.navigator.impl;

import javax.swing.Icon;

public class ObjectNode extends DatabaseNode {
    public ObjectNode(String connectionName, String type, String owner, String name, Icon icon) {
        super(connectionName, type, owner, name, owner == null ? name : owner + "." + name, icon);
    }
}
