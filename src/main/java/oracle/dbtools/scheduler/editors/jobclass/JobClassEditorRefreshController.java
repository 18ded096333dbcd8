/*
 * Handles the job class editor's refresh action. It needs the current view to be a JobClassEditor,
 * the node to be a ViewerNode and the editor's model to exist. It then generates the
 * JOB_CLASS_MODEL_UPDATE SQL for the database version and queues a task that reloads that model.
 */
package oracle.dbtools.scheduler.editors.jobclass;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelDBTask;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelModel;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.ide.view.View;

/**
 * Reloads the job class editor's model from the database.
 */
public class JobClassEditorRefreshController implements Controller {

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

			// If either check fails, nothing is queued, but the event is still reported as
			// handled.
			if (jobClassEditor != null && viewerNode != null) {

			JobClassPropertyPanelModel model = jobClassEditor.model;

				// The model is null until the editor's createViewerUI has run.
				if (model != null) {
				DBMSSchedulerCodeGenerator cg = DBMSSchedulerCodeGenerator
						.getInstance();
					String sql = cg.generate(viewerNode.getDBObject().getDBVersion(), "JOB_CLASS_MODEL_UPDATE",null);
					JobClassPropertyPanelDBTask task = new JobClassPropertyPanelDBTask(
							viewerNode.getDBObject().getConnectionName(),
							viewerNode.getDBObject().getObjectName(), model,
							SchedulerArb
									.getString("JOBCLASSEDITORREFRESHCONTROLLER.TASK"), sql,
							JobClassPropertyPanelModel.MODEL_UPDATE_METHOD);
					RaptorTaskManager.getInstance().addTask(task);

				}
			}
		} catch (Exception ex) {
			// Errors are logged under JobClassEditor's logger and not rethrown, so the action
			// always completes with true.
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
