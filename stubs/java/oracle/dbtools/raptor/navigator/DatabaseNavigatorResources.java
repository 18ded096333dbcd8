// Host stand-in: labels of the host's database navigator.
package oracle.dbtools.raptor.navigator;

import java.util.Map;

public final class DatabaseNavigatorResources {
    private static final Map<String, String> TEXT = Map.of("CONNECTION_FILTER_OPEN", "Opening");

    private DatabaseNavigatorResources() {
    }

    public static String getString(String key) {
        return TEXT.getOrDefault(key, key);
    }
}
