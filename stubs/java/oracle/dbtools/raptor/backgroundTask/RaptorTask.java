// Host stand-in: work the task manager runs off the Swing thread; getResult waits for it.
package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class RaptorTask<T> implements IRaptorTaskProgressUpdater {
    private final RaptorTaskDescriptor descriptor;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile T result;
    private volatile Throwable failure;

    protected RaptorTask(String name, IRaptorTaskRunMode mode, boolean pausable, boolean cancellable) {
        this.descriptor = new RaptorTaskDescriptor(name);
    }

    protected abstract T doWork() throws TaskException;

    public RaptorTaskDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void checkCanProceed() {
    }

    /** Runs the work once and tells the listeners how it ended; returns the failure, or null. */
    final Throwable run() {
        try {
            result = doWork();
        } catch (Throwable t) {
            failure = t;
        } finally {
            done.countDown();
        }
        for (IRaptorTaskListener l : descriptor.getListeners()) {
            try {
                if (failure == null) {
                    l.taskFinished(new RaptorTaskEvent(this, null));
                } else {
                    l.taskFailed(new RaptorTaskEvent(this, failure));
                }
            } catch (RuntimeException e) {
                Logger.getLogger(RaptorTask.class.getName()).log(Level.WARNING, "task listener failed", e);
            }
        }
        return failure;
    }

    /** Waits for the task and returns its result, or null when it failed. */
    public T getResult() {
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
