// Host stand-in: hears a background task finish or fail.
package oracle.dbtools.raptor.backgroundTask;

public interface IRaptorTaskListener {
    void taskFinished(RaptorTaskEvent event);

    void taskFailed(RaptorTaskEvent event);
}
