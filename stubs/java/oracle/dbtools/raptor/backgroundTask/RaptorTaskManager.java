// Host stand-in: runs background tasks one after another, in the order queued, on one worker thread.
package oracle.dbtools.raptor.backgroundTask;

import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.ide.Ide;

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

    /**
     * Queues the task. A failure is logged; when the task has no listener of its own, its error is
     * also shown, as the host's other errors are.
     */
    public void addTask(RaptorTask<?> task) {
        worker.submit(() -> {
            Throwable failure = task.run();
            if (failure == null) {
                return;
            }
            String name = task.getDescriptor().getName();
            Logger.getLogger(RaptorTaskManager.class.getName()).log(Level.WARNING, name, failure);
            if (task.getDescriptor().getListeners().isEmpty()) {
                Throwable c = failure;
                while (c != null && !(c instanceof SQLException)) {
                    c = c.getCause();
                }
                SQLException e = c != null ? (SQLException) c : new SQLException(failure.getMessage(), failure);
                // Shown on the Swing thread, so the dialog never holds up the tasks queued after this one.
                SwingUtilities.invokeLater(() -> SQLErrorDialog.showErrorDialog(null, Ide.getMainWindow(), name, e));
            }
        });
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
