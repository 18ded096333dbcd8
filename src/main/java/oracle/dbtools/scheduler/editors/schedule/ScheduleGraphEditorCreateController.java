/*
 * Implements the IDE Controller contract trivially: handleEvent and update both return true for
 * every action and context, and nothing else runs.
 */
package oracle.dbtools.scheduler.editors.schedule;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public class ScheduleGraphEditorCreateController implements Controller {

	public ScheduleGraphEditorCreateController() {
		super();
	}

	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		return true;
	}

	@Override
	public boolean update(IdeAction action, Context context) {
		return true;
	}

}
