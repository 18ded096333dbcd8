/*
 * Runs the job class edit action. It copies the editor's model, shows a JobClassEditorDialog on
 * the copy, and tracks property changes with a listener. If the user accepts and something
 * changed, it generates JOB_CLASS_UPDATE SQL from the changes. It then queues that statement,
 * followed by a task that reloads the editor's own model from the database.
 */
package oracle.dbtools.scheduler.editors.jobclass;

import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.dialogs.jobclass.JobClassEditorDialog;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelController;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelDBTask;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelModel;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelModelChangeListener;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.ide.view.View;

/**
 * Opens the job class edit dialog and applies the changes made in it.
 */
public class JobClassEditorUpdateController implements Controller {
	/**
	 * One tracker is kept per controller and reused on every run; it is cleared before the dialog
	 * and again in the finally block.
	 */
	JobClassPropertyPanelModelChangeListener modelChanges = new JobClassPropertyPanelModelChangeListener();


	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		try {

			View view = context.getView();

			JobClassEditor jobClassEditor = null;

			Node node = context.getNode();
			ViewerNode viewerNode = null;

			if (view instanceof JobClassEditor) {
				jobClassEditor = (JobClassEditor) view;
			}

			if (node instanceof ViewerNode) {
				viewerNode = (ViewerNode) node;
			}

			// Without a job class editor and a viewer node there is no model or connection to work
			// with, so the event ends here as handled.
			if (jobClassEditor == null || viewerNode == null) {
				return true;
			}

			// Create an edit copy of the model
			JobClassPropertyPanelModel model = new JobClassPropertyPanelModel(
					jobClassEditor.model);

			if (model != null) {
				JobClassPropertyPanelController controller = new JobClassPropertyPanelController(
						model);
				// Clearing before attaching keeps changes from an earlier run from counting as
				// edits in this one.
				modelChanges.clear();
				model.addPropertyChangeListener(modelChanges);
				try {
					if (new JobClassEditorDialog(Ide.getMainWindow(), model,
							controller).runDialog()) {
						// SQL is built only when the dialog was accepted and at least one property
						// change was recorded.
						if (modelChanges.hasChanged()) {

							DBMSSchedulerCodeGenerator cg = DBMSSchedulerCodeGenerator
									.getInstance();
							// Template inputs are the fixed schema SYS, the change tracker itself
							// and the template-quoted model values.
							final Map<String,Object> dict = new Hashtable<String,Object>();
							dict.put("schema","SYS");
							dict.put("changes",modelChanges);
							dict.put("model",model.quotedForTemplate());
							String sql = cg.generate(viewerNode.getDBObject()
									.getDBVersion(),
									"JOB_CLASS_UPDATE",dict);
							// Apply the changes
							if (sql != null) {
								// This constructor takes no model or update method, so the task
								// runs the statement without filling a model.
								JobClassPropertyPanelDBTask task = new JobClassPropertyPanelDBTask(
										viewerNode.getDBObject()
												.getConnectionName(),
										viewerNode.getDBObject().getObjectName(),
										SchedulerArb
												.getString("JOBCLASSUPDATEDIALOG_UPDATE_TASK"),
										sql);
								RaptorTaskManager.getInstance().addTask(task);
								// The reload targets jobClassEditor.model, not the edit copy, so
								// the editor view picks up the values that were saved.
								sql = cg.generate(viewerNode.getDBObject().getDBVersion(), "JOB_CLASS_MODEL_UPDATE",null);
								task = new JobClassPropertyPanelDBTask(
										viewerNode.getDBObject()
												.getConnectionName(),
										viewerNode.getDBObject().getObjectName(),
										jobClassEditor.model,
										SchedulerArb
												.getString("JOBCLASSUPDATEDIALOG_REFRESH_TASK"),
										sql,
										JobClassPropertyPanelModel.MODEL_UPDATE_METHOD);
								RaptorTaskManager.getInstance().addTask(task);
							}
						}

					}
				} finally {
					// Runs even when the dialog or code generation throws, so the copy never keeps
					// the listener and the tracker starts empty next time.
					model.removePropertyChangeListener(modelChanges);
					modelChanges.clear();
				}
			} else {
				return false;
			}
		} catch (Exception ex) {
			Logger.getLogger(JobClassEditor.class.getName())
					.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
		}
		return true;

	}

	@Override
	public boolean update(IdeAction action, Context context) {
		return false;
	}
}
