// Host stand-in: tells a listener how a task ended.
package oracle.dbtools.raptor.backgroundTask;

public class RaptorTaskEvent {
    private final RaptorTask<?> task;
    private final Throwable throwable;

    public RaptorTaskEvent(RaptorTask<?> task, Throwable throwable) {
        this.task = task;
        this.throwable = throwable;
    }

    public RaptorTask<?> getTask() {
        return task;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
