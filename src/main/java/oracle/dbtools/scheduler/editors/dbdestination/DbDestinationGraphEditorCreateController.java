package oracle.dbtools.scheduler.editors.dbdestination;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

/**
 * 
 * This is the 'Create' controller part of the Graphical editor implementation.
 * It accepts every action and update request without further processing.
 * 
 */
public class DbDestinationGraphEditorCreateController implements
		Controller {

	/**
	 * @see oracle.ide.controller.Controller#handleEvent(IdeAction, Context)
	 * @param action
	 *            Action encapsulating information about the current action
	 *            being performed.
	 * @param context
	 *            Information about the context on which the current action is
	 *            being performed.
	 * 
	 * @return always <code>true</code>.
	 */
	public boolean handleEvent(IdeAction action, Context context) {
		// Returning true reports the action as handled even though this controller does nothing
		// with it.
		return true;
	}

	/**
	 * @see oracle.ide.controller.Controller#update(IdeAction, Context)
	 * @param action
	 *            IdeAction to update.
	 * @param context
	 *            Context in which to perform update.
	 * 
	 * @return always <code>true</code>.
	 */
	public boolean update(IdeAction action, Context context) {
		// Always returns true without changing the action, so the enabled state is left as it was.
		return true;
	}
}
