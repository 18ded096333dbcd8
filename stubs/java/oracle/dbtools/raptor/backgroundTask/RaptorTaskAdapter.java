// Host stand-in: a task listener that ignores everything until overridden.
package oracle.dbtools.raptor.backgroundTask;

public class RaptorTaskAdapter implements IRaptorTaskListener {
    @Override
    public void taskFinished(RaptorTaskEvent event) {
    }

    @Override
    public void taskFailed(RaptorTaskEvent event) {
    }
}
