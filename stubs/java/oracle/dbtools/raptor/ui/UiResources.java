// Host stand-in: labels of the host's dialog framework.
package oracle.dbtools.raptor.ui;

import java.util.Map;

public final class UiResources {
    private static final Map<String, String> TEXT = Map.of("PROPERTIES_TAB", "Properties", "SQL_TAB", "SQL");

    private UiResources() {
    }

    public static String getString(String key) {
        return TEXT.getOrDefault(key, key);
    }
}
