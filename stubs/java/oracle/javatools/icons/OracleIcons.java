// Host stand-in: the IDE's shared icons, by file name; each is a plain drawn placeholder.
package oracle.javatools.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public final class OracleIcons {
    private static final Map<String, Icon> icons = new HashMap<>();

    private OracleIcons() {
    }

    public static synchronized Icon getIcon(String name) {
        return icons.computeIfAbsent(name, PlaceholderIcon::new);
    }

    /** A small outlined square standing in for the IDE's artwork. */
    public static class PlaceholderIcon implements Icon {
        public PlaceholderIcon(String name) {
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(Color.GRAY);
            g.drawRect(x + 2, y + 2, 11, 11);
        }

        @Override
        public int getIconWidth() {
            return 16;
        }

        @Override
        public int getIconHeight() {
            return 16;
        }
    }
}
