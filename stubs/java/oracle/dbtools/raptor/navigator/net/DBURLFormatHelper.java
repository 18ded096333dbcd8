// Host stand-in: builds navigator URLs: scheme:connection/schema/type, then /name for an object.
package oracle.dbtools.raptor.navigator.net;

public final class DBURLFormatHelper {
    private DBURLFormatHelper() {
    }

    public static String getURL(String scheme, String connection, String folder, String nodeType, String schema) {
        return scheme + ":" + connection + "/" + schema + "/" + nodeType;
    }

    public static String getURL(String base, String name) {
        return base + "/" + name;
    }
}
