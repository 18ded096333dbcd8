// Host stand-in: a navigator folder listing the objects of one type (or further folders).
package oracle.dbtools.raptor.navigator.impl;

import javax.swing.Icon;

public class ObjectFolder extends DatabaseNode {
    public ObjectFolder(String connectionName, String type, String owner, String label, Icon icon) {
        super(connectionName, type, owner, null, label, icon);
    }
}
