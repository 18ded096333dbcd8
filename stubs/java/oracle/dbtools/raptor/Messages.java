// Host stand-in: the host's own shared labels.
package oracle.dbtools.raptor;

import java.util.Map;

public final class Messages {
    private static final Map<String, String> TEXT = Map.of("DateTimeEditPanel.1", "&Today", "DateTimeEditPanel.2", "&Null");

    private Messages() {
    }

    public static String getString(String key) {
        return TEXT.getOrDefault(key, key);
    }
}
