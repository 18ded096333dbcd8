/*
 * Accepts every action: handleEvent and update both return true without reading the action or the
 * context.
 */
package oracle.dbtools.scheduler.editors.jobclass;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public class JobClassGraphEditorCreateController implements Controller {

	public boolean handleEvent(IdeAction ideAction, Context context) {
        return true;
	}

	public boolean update(IdeAction ideAction, Context context) {
			return true;
	}
}
