// Host stand-in: plays the IDE's global entry point (main window, command ids) for the plug-in.
package oracle.ide;

import java.util.HashMap;
import java.util.Map;

public final class Ide {
    private static MainWindow mainWindow;
    private static final Map<String, Integer> cmdIds = new HashMap<>();

    private Ide() {
    }

    public static synchronized MainWindow getMainWindow() {
        if (mainWindow == null) {
            mainWindow = new MainWindow();
        }
        return mainWindow;
    }

    public static synchronized int findOrCreateCmdID(String name) {
        return cmdIds.computeIfAbsent(name, n -> cmdIds.size() + 1);
    }
}
