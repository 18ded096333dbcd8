// Host stand-in: the failure of a background task.
package oracle.dbtools.raptor.backgroundTask;

public class TaskException extends Exception {
    public TaskException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
