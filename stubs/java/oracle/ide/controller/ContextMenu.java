// Host stand-in: a popup menu whose listeners fill it for a context before it shows.
package oracle.ide.controller;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import oracle.ide.Context;

public class ContextMenu {
    private final JPopupMenu popup = new JPopupMenu();
    private final List<ContextMenuListener> listeners = new ArrayList<>();
    private Context context;

    public void addContextMenuListener(ContextMenuListener listener) {
        listeners.add(listener);
    }

    public Context getContext() {
        return context;
    }

    /** Empties the menu and lets every listener add its items for the context. */
    public void prepareShow(Context context) {
        this.context = context;
        popup.removeAll();
        for (ContextMenuListener l : new ArrayList<>(listeners)) {
            l.menuWillShow(this);
        }
    }

    /** Orders a menu's items by their "menu-section-id" client property, keeping their order otherwise. */
    public void sortContainer(JPopupMenu menu) {
        Component[] items = menu.getComponents();
        Component[] sorted = items.clone();
        Arrays.sort(sorted, Comparator.comparing(ContextMenu::section));
        if (!Arrays.equals(items, sorted)) {
            menu.removeAll();
            for (Component c : sorted) {
                menu.add(c);
            }
        }
    }

    private static Float section(Component c) {
        Object id = c instanceof JMenuItem ? ((JMenuItem) c).getClientProperty("menu-section-id") : null;
        return id instanceof Float ? (Float) id : Float.valueOf(0f);
    }

    public void add(Component item) {
        popup.add(item);
    }

    public void addSeparator() {
        popup.addSeparator();
    }

    public Component getGUI(boolean create) {
        return popup;
    }
}
