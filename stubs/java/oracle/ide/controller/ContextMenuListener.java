// Host stand-in: hears a context menu open.
package oracle.ide.controller;

public interface ContextMenuListener {
    void menuWillShow(ContextMenu menu);
}
