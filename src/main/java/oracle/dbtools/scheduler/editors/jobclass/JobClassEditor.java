/*
 * Shows a scheduler job class in a viewer editor. On first display it builds a property panel with
 * its model and controller, and adds edit and refresh actions to the toolbar. updateContent then
 * generates SQL for the connection's database version and queues three background tasks. Each task
 * writes into the one shared model, filling the resource consumer group list, the service names,
 * or the class properties. The refresh and update controllers read the package-visible model
 * field, so it stays null until createViewerUI has run.
 */
package oracle.dbtools.scheduler.editors.jobclass;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.images.RaptorImage;
import oracle.dbtools.raptor.oviewer.base.ViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanel;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelController;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelDBTask;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelModel;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelModelChangeListener;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.model.Node;
import oracle.javatools.icons.OracleIcons;

public class JobClassEditor extends ViewerEditor {
	JobClassPropertyPanel gui = null;
	/**
	 * Package access lets JobClassEditorRefreshController and JobClassEditorUpdateController load
	 * into this model or copy it.
	 */
	JobClassPropertyPanelModel model = null;
	JobClassPropertyPanelModelChangeListener modelChanges = null;
	JobClassPropertyPanelController controller = null;
	ViewerNode viewerNode = null;
	/**
	 * The static command ids are set when the class loads, so they already hold values when this
	 * instance field reads them.
	 */
	final private IdeAction _refreshAction = IdeAction.get(
			REFRESH_EDITOR_CMD_ID, null,
			SchedulerArb.getString("JOBCLASSPANEL.REFRESH"), null, null,
			OracleIcons.getIcon("refresh.png"), null, true).newLocalAction(this);
	final static int REFRESH_EDITOR_CMD_ID = Ide
			.findOrCreateCmdID("Refresh_Editor");

	/**
	 * Assigned in the constructor rather than inline, so it is final but built after the refresh
	 * action.
	 */
	final private IdeAction _editAction;
	
	final static int EDIT_EDITOR_CMD_ID = Ide
			.findOrCreateCmdID("Edit_Editor");

	/**
	 * Each editor instance attaches its own controller instances: refresh reloads the model, and
	 * edit opens the update dialog.
	 */
	public JobClassEditor() {
		super();
		_refreshAction.addController(new JobClassEditorRefreshController());
		_editAction = IdeAction.get(
				EDIT_EDITOR_CMD_ID, null,
				SchedulerArb.getString("JOBCLASSPANEL.EDIT"), null, null,
				RaptorImage.getIcon("edit_code.png"), null, true).newLocalAction(this);
		_editAction.addController(new JobClassEditorUpdateController());
	}

	@Override
	public void open() {
		System.out.println("JobClassEditor: Opened");
		super.open();
	}

	/**
	 * Guarded by gui, so repeated calls return the same panel and the two toolbar buttons are
	 * added only once.
	 */
	protected JComponent createViewerUI() {
		if (gui == null) {
			model = new JobClassPropertyPanelModel();
			controller = new JobClassPropertyPanelController(model);
			modelChanges = new JobClassPropertyPanelModelChangeListener();
			gui = new JobClassPropertyPanel(PanelType.VIEW, model, controller);
			
			Toolbar toolbar = getToolbar();
			toolbar.add(_editAction);
			toolbar.add(_refreshAction);
		}
		return gui;
	}

	/**
	 * The force flag is not read; when the context node is not a ViewerNode, nothing is queued.
	 */
	protected void updateContent(boolean force) {

		Node node = this.getContext().getNode();
		if (node instanceof ViewerNode) {
			viewerNode = (ViewerNode) node;
			
			DBMSSchedulerCodeGenerator cg = DBMSSchedulerCodeGenerator.getInstance();
			String version = viewerNode.getDBObject().getDBVersion();
			String sql = cg.generate(version, "JOB_CLASS_RESOURCE_CONSUMER_LIST", null);
			JobClassPropertyPanelDBTask task = new JobClassPropertyPanelDBTask(viewerNode.getDBObject().getConnectionName(),
					viewerNode.getDBObject().getObjectName(),
					model,SchedulerArb.getString("JOBCLASSPANEL_RESOUSRCE_CONSUMER_GROUP_LIST.TASK"),sql,
					JobClassPropertyPanelModel.RESOURCE_CONSUMER_GROUP_LIST_UPDATE_METHOD);
			
			sql = cg.generate(version, "JOB_CLASS_SERVICE_NAMES_LIST", null);
			JobClassPropertyPanelDBTask serviceNamesTask = new JobClassPropertyPanelDBTask(viewerNode.getDBObject().getConnectionName(),
					viewerNode.getDBObject().getObjectName(),
					model,SchedulerArb.getString("JOBCLASSPANEL_SERVICE_NAMES_LIST.TASK"),sql,
					JobClassPropertyPanelModel.SERVICE_NAME_LIST_UPDATE_METHOD);
			
			sql = cg.generate(version, "JOB_CLASS_MODEL_UPDATE", null);
			RaptorTask modelTask = new JobClassPropertyPanelDBTask(viewerNode.getDBObject().getConnectionName(),
					viewerNode.getDBObject().getObjectName(),
					model,SchedulerArb.getString("JOBCLASSPANEL_MODEL_UPDATE.TASK"),sql,
						JobClassPropertyPanelModel.MODEL_UPDATE_METHOD);
			
			// Only the model task gets this listener: a failure is logged, and on finish the
			// change tracker is cleared; an exception from clear, such as a null tracker, is
			// swallowed.
			RaptorTaskAdapter taskAdapter = new RaptorTaskAdapter(){
				public void taskFailed(RaptorTaskEvent rte) {
					Logger.getLogger(JobClassEditor.class.getName())
					.log(Level.SEVERE,
							rte.getThrowable().getLocalizedMessage(),
							rte.getThrowable());
				}

				public void taskFinished(RaptorTaskEvent rte) {
					try {
						JobClassEditor.this.modelChanges.clear();
					}
				    catch (Exception e) {}
				}				
			};
			modelTask.getDescriptor().addListener(taskAdapter);
			// All three tasks share model, and each passes a different update-method constant that
			// says which part of the model its results fill.
			RaptorTaskManager.getInstance().addTask(task);
			RaptorTaskManager.getInstance().addTask(serviceNamesTask);
			RaptorTaskManager.getInstance().addTask(modelTask);
		}
	}

	protected void cleanUp() {
	}

	public Object getPrintable() {
		return null;
	}

	@Override
	public void close() {
		super.close();
	}
	
	@Override
	protected void whenDbNodeChanged() {
		super.whenDbNodeChanged();
	}
	
}
