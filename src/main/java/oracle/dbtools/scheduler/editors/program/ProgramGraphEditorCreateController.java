/*
 * Does nothing: handleEvent and update both return true without reading the action or the context.
 */
package oracle.dbtools.scheduler.editors.program;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public class ProgramGraphEditorCreateController implements Controller {

	public ProgramGraphEditorCreateController() {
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
