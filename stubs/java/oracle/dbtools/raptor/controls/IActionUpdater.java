// Host stand-in: told to refresh the enabled state of a grid's actions.
package oracle.dbtools.raptor.controls;

public interface IActionUpdater {
    void updateActions();
}
