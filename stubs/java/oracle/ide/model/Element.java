// Host stand-in: anything the IDE can show in a tree or select.
package oracle.ide.model;

import javax.swing.Icon;

public interface Element {
    String getShortLabel();

    default Icon getIcon() {
        return null;
    }
}
