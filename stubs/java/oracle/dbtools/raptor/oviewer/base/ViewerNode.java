// Host stand-in: the node an editor shows: it wraps the navigator node that was opened.
package oracle.dbtools.raptor.oviewer.base;

import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.model.Node;

public class ViewerNode extends Node {
    private final DatabaseNode base;

    public ViewerNode(DatabaseNode base) {
        this.base = base;
    }

    public DBObject getDBObject() {
        return base.getDBObject();
    }

    public DatabaseNode getBaseNode() {
        return base;
    }

    @Override
    public URL getURL() {
        return base.getURL();
    }

    @Override
    public String getShortLabel() {
        return base.getShortLabel();
    }

    @Override
    public Icon getIcon() {
        return base.getIcon();
    }
}
