// Host stand-in: the listener that adds the host's export items to a context menu (none here).
package oracle.dbtools.raptor.format.ui;

import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;

public final class ExportContextMenuListener implements ContextMenuListener {
    private static final ExportContextMenuListener INSTANCE = new ExportContextMenuListener();

    public static ExportContextMenuListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void menuWillShow(ContextMenu menu) {
    }
}
