// Host stand-in: names the background task that fills a grid.
package oracle.dbtools.raptor.controls.grid;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;

public class RaptorEditableGridTaskWrapper {
    private final String name;
    private final IRaptorTaskRunMode mode;

    public RaptorEditableGridTaskWrapper(String name, IRaptorTaskRunMode mode, boolean pausable, Object a, Object b, Object c, Object d) {
        this.name = name;
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public IRaptorTaskRunMode getMode() {
        return mode;
    }
}
