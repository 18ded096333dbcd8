// Host stand-in: a dockable window.
package oracle.ide.docking;

public interface Dockable {
}
