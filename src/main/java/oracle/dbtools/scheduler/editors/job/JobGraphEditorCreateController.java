/*
 * A controller that reports every action event as handled and keeps its action enabled in all
 * contexts, without doing any work itself.
 */
package oracle.dbtools.scheduler.editors.job;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public class JobGraphEditorCreateController implements Controller{

    public JobGraphEditorCreateController() {
        super();
    }

    public boolean handleEvent(IdeAction ideAction, Context context) {
        // Nothing to do; report the event as handled
        return true;
    }

    public boolean update(IdeAction ideAction, Context context) {
        // Always enabled
        return true;
    }
}
