// Host stand-in: the registry of URL scheme helpers.
package oracle.ide.net;

import java.util.HashMap;
import java.util.Map;

public final class URLFileSystem {
    private static final Map<String, URLFileSystemHelper> helpers = new HashMap<>();

    static {
        helpers.put("ide.text", new URLFileSystemHelper());
    }

    private URLFileSystem() {
    }

    public static synchronized URLFileSystemHelper findHelper(String scheme) {
        return helpers.get(scheme);
    }

    public static synchronized void registerHelper(String scheme, URLFileSystemHelper helper) {
        helpers.put(scheme, helper);
    }
}
