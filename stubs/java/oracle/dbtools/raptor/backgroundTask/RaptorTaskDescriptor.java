// Host stand-in: a task's name and listeners.
package oracle.dbtools.raptor.backgroundTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RaptorTaskDescriptor {
    private final String name;
    private final List<IRaptorTaskListener> listeners = new CopyOnWriteArrayList<>();

    public RaptorTaskDescriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addListener(IRaptorTaskListener listener) {
        listeners.add(listener);
    }

    List<IRaptorTaskListener> getListeners() {
        return listeners;
    }
}
