// Host stand-in: lets long work check whether the user cancelled it.
package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.ExecutionException;

public interface IRaptorTaskProgressUpdater {
    void checkCanProceed() throws ExecutionException;
}
