// Host stand-in: the host's images by file name (plain placeholders).
package oracle.dbtools.raptor.images;

import javax.swing.Icon;

import oracle.javatools.icons.OracleIcons;

public final class RaptorImage {
    private RaptorImage() {
    }

    public static Icon getIcon(String name) {
        return OracleIcons.getIcon(name);
    }
}
