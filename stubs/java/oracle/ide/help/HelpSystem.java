// Host stand-in: the help system; it keeps each component's topic id (no help pages here).
package oracle.ide.help;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;

public final class HelpSystem {
    private static final HelpSystem INSTANCE = new HelpSystem();
    private final Map<JComponent, String> topics = new WeakHashMap<>();

    public static HelpSystem getHelpSystem() {
        return INSTANCE;
    }

    public void registerTopic(JComponent component, String topicId) {
        topics.put(component, topicId);
    }
}
