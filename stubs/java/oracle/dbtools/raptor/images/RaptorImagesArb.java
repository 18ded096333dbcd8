// Host stand-in: the host's images by bundle key (plain placeholders).
package oracle.dbtools.raptor.images;

import javax.swing.Icon;

import oracle.javatools.icons.OracleIcons;

public final class RaptorImagesArb {
    private RaptorImagesArb() {
    }

    public static Icon getIcon(String key) {
        return OracleIcons.getIcon(key);
    }
}
