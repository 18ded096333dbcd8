// Host stand-in: a background task that works on a named connection.
package oracle.dbtools.raptor.backgroundTask.utils;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;

public abstract class DatabaseQueryTask<T> extends RaptorTask<T> {
    protected DatabaseQueryTask(String name, IRaptorTaskRunMode mode, boolean pausable, boolean cancellable) {
        super(name, mode, pausable, cancellable);
    }

    protected DatabaseQueryTask(String name, IRaptorTaskRunMode mode, boolean pausable, boolean cancellable, boolean closeable) {
        super(name, mode, pausable, cancellable);
    }

    public abstract String getConnectionName();

    public abstract String getQuery();
}
