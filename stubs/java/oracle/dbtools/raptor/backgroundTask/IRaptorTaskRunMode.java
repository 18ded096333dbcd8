// Host stand-in: how a background task shows its progress.
package oracle.dbtools.raptor.backgroundTask;

public final class IRaptorTaskRunMode {
    public static final IRaptorTaskRunMode IDE_STATUSBAR = new IRaptorTaskRunMode("IDE_STATUSBAR");
    public static final IRaptorTaskRunMode NO_GUI = new IRaptorTaskRunMode("NO_GUI");

    private IRaptorTaskRunMode(String name) {
    }
}
