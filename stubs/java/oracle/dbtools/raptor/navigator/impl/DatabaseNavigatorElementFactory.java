// Host stand-in: finds the navigator node a navigator URL names.
package oracle.dbtools.raptor.navigator.impl;

import oracle.dbtools.raptor.navigator.DatabaseNavigator;

public final class DatabaseNavigatorElementFactory {
    private DatabaseNavigatorElementFactory() {
    }

    /** The object node of scheme:connection/schema/type/name, with the icon its navigator folder gives it. */
    public static DatabaseNode getObjectNode(String url) {
        String rest = url.substring(url.indexOf(':') + 1);
        String[] p = rest.split("/", 4);
        if (p.length < 4) {
            return null;
        }
        return new ObjectNode(p[0], p[2], p[1], p[3], DatabaseNavigator.iconFor(p[2]));
    }
}
