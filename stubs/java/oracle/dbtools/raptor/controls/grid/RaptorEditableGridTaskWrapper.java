// Host stand-in: the background task a grid is opened with (the grid loads at once here).
package oracle.dbtools.raptor.controls.grid;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;

public class RaptorEditableGridTaskWrapper {
    public RaptorEditableGridTaskWrapper(String name, IRaptorTaskRunMode mode, boolean pausable, Object a, Object b, Object c, Object d) {
    }
}
