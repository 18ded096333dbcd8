// Host stand-in: a menu label with optional mnemonic and icon.
package oracle.ide.util;

import javax.swing.Icon;

public class MenuSpec {
    private final String name;

    public MenuSpec(String name, Integer mnemonic, Icon icon) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
