// Host stand-in: names a dockable view.
package oracle.ide.layout;

public class ViewId {
}
