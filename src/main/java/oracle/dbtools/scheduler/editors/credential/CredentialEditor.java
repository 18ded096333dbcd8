/*
 * Shows a scheduler credential in a read-only property panel, with toolbar actions for editing and
 * refreshing. createViewerUI builds the model, controller and panel once and adds the buttons.
 * updateContent reads the current node and queues two background tasks, one that fills the schema
 * list and one that loads the credential into the shared model. When the load task finishes, the
 * change listener is cleared. The package-private model field is read by the refresh and edit
 * controllers, so createViewerUI has to run before they can act.
 */
package oracle.dbtools.scheduler.editors.credential;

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
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanel;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelController;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelDBTask;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelModel;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelModelChangeListener;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.model.Node;
import oracle.javatools.icons.OracleIcons;

public class CredentialEditor extends ViewerEditor {
	/**
	 * gui stays null until createViewerUI runs; that null check is what keeps the setup from
	 * running twice.
	 */
	CredentialPropertyPanel gui = null;
	/**
	 * Shared with the refresh and edit controllers, which queue database tasks that write into it.
	 */
	CredentialPropertyPanelModel model = null;
	CredentialPropertyPanelModelChangeListener modelChanges = null;
	CredentialPropertyPanelController controller = null;
	ViewerNode viewerNode = null;

	/**
	 * Instance fields are initialized after static ones, so REFRESH_EDITOR_CMD_ID already holds
	 * its id here even though it is declared below.
	 */
	private IdeAction _refreshAction = IdeAction.get(REFRESH_EDITOR_CMD_ID, null,
			SchedulerArb.getString("CREDENTIALPANEL.REFRESH"), null, null, OracleIcons.getIcon("refresh.png"), null,
			true).newLocalAction(this);

	/**
	 * Found or created by name, so any code that asks for "Refresh_Editor" gets the same id.
	 */
	static final int REFRESH_EDITOR_CMD_ID = Ide.findOrCreateCmdID("Refresh_Editor");

	private IdeAction _editAction;
	private IdeAction _sharedEditAction;

	static final int EDIT_DBNODE_CMD_ID = XMLBasedEditor.EDIT_DBNODE_CMD_ID;
	static final int EDIT_EDITOR_CMD_ID = Ide.findOrCreateCmdID("Edit_Editor");

	public CredentialEditor() {
		// The action must have an handler:
		_refreshAction.addController(new CredentialEditorRefreshController());

		// This edit action shares its command id with XMLBasedEditor's edit command. This local
		// action is the one put on the toolbar, and _sharedEditAction is not.
		_editAction = IdeAction.get(EDIT_DBNODE_CMD_ID, null,
				SchedulerArb.getString("CREDENTIALPANEL.EDIT"), null, null, RaptorImage.getIcon("edit_code.png"), null,
				true).newLocalAction(this);
		// This controller opens the edit dialog and writes the confirmed changes to the database.
		_editAction.addController(new CredentialEditorUpdateController());
		_sharedEditAction = IdeAction.get(EDIT_DBNODE_CMD_ID, null,
				SchedulerArb.getString("CREDENTIALPANEL.EDIT"), null, null, RaptorImage.getIcon("edit_code.png"), null,
				true);
		// The override only delegates to super, so enablement follows
		// CredentialEditorUpdateController.update.
		_sharedEditAction.addController(new CredentialEditorUpdateController() {

			@Override
			public boolean update(IdeAction action, Context context) {

				return super.update(action, context);
			}

		});
	}

	public void open() {
		System.out.println("JobClassEditor: Opened");
		super.open();
	}

	protected JComponent createViewerUI() {
		// Guarding on gui creates the model, controller and toolbar buttons once, so later calls
		// return the same panel without adding the buttons again.
		if (gui == null) {
			model = new CredentialPropertyPanelModel();
			controller = new CredentialPropertyPanelController(model);
			modelChanges = new CredentialPropertyPanelModelChangeListener();
			
			gui = new CredentialPropertyPanel(PanelType.VIEW, model, controller);
			Toolbar tl = getToolbar();
			tl.add(_editAction);
			tl.add(_refreshAction);
		}
		return gui;
	}

	protected void updateContent(boolean b) {
		Node node = getContext().getNode();
		// Only ViewerNode contexts trigger a load; for any other node the model is left as it was.
		if (node instanceof ViewerNode) {
			viewerNode = (ViewerNode) node;
			DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();
			String dbversion = viewerNode.getDBObject().getDBVersion();
			// The query text comes from a template chosen by database version, with no extra
			// parameters.
			String modelSchemasListQuery = codeGen.generate(dbversion, "SCHEMAS_LIST", null);
			// Fills the model's schema list through SCHEMA_LIST_UPDATE_METHOD, using the node's
			// connection and object name.
			CredentialPropertyPanelDBTask schemasListTask = new CredentialPropertyPanelDBTask(
					viewerNode.getDBObject().getConnectionName(), viewerNode.getDBObject().getObjectName(), model,
					SchedulerArb.getString("CREDENTIALPANEL_SCHEMA_LIST_UPDATE.TASK"), modelSchemasListQuery,
					CredentialPropertyPanelModel.SCHEMA_LIST_UPDATE_METHOD);
			String modelQuery = codeGen.generate(dbversion, "CREDENTIAL_MODEL_UPDATE", null);

			RaptorTask task = new CredentialPropertyPanelDBTask(viewerNode.getDBObject().getConnectionName(),
					viewerNode.getDBObject().getObjectName(), model,
					SchedulerArb.getString("CREDENTIALPANEL_MODEL_UPDATE.TASK"), modelQuery,
					CredentialPropertyPanelModel.MODEL_UPDATE_METHOD);
			// Attached only to the model-load task, so a failure of the schema-list task is not
			// logged here.
			RaptorTaskAdapter taskAdapter = new RaptorTaskAdapter() {
				public void taskFailed(RaptorTaskEvent event) {
					Logger.getLogger(CredentialEditor.class.getName()).log(Level.SEVERE,
							event.getThrowable().getLocalizedMessage(), event.getThrowable());
				}

				public void taskFinished(RaptorTaskEvent event) {
					System.out.println("JobClassEditor: RaptorTaskListener.taskFinished(...)");
					try {
						// Any exception while clearing is swallowed so that finishing the task
						// cannot fail.
						modelChanges.clear();
					} catch (Exception e) {
					}
				}
			};
			task.getDescriptor().addListener(taskAdapter);
			// The schema-list task is queued before the model-load task.
			RaptorTaskManager.getInstance().addTask(schemasListTask);
			RaptorTaskManager.getInstance().addTask(task);
		}
	}

	protected void cleanUp() {
	}

	public Object getPrintable() {
		return null;
	}

	public void close() {
		super.close();
	}

	protected void whenDbNodeChanged() {
		super.whenDbNodeChanged();
	}
}
