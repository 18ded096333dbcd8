// Host stand-in: builds dockable windows by view id.
package oracle.ide.docking;

import oracle.ide.layout.ViewId;

public interface DockableFactory {
    Dockable getDockable(ViewId id);
}
