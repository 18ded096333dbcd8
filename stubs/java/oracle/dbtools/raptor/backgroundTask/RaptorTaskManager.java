// Host stand-in: runs background tasks one after another, in the order queued, on one worker thread.
package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class RaptorTaskManager {
    private static final RaptorTaskManager INSTANCE = new RaptorTaskManager();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "RaptorTaskManager");
        t.setDaemon(true);
        return t;
    });

    private RaptorTaskManager() {
    }

    public static RaptorTaskManager getInstance() {
        return INSTANCE;
    }

    public void addTask(RaptorTask<?> task) {
        worker.submit(task::run);
    }

    /** Waits until every task queued so far has run (for the host and its tests). */
    public void waitForIdle() {
        for (int round = 0; round < 10; round++) {
            Future<?> f = worker.submit(() -> {
            });
            try {
                f.get(60, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
