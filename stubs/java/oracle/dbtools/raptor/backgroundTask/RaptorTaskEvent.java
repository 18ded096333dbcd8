// Host stand-in: tells a listener how a task ended.
package oracle.dbtools.raptor.backgroundTask;

public class RaptorTaskEvent {
    private final Throwable throwable;

    public RaptorTaskEvent(RaptorTask<?> task, Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
