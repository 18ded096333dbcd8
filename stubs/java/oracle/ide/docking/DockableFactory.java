// Host stand-in: builds dockable windows (the stand-in asks for none).
package oracle.ide.docking;

public interface DockableFactory {
}
