/*
 * Edits a credential through a dialog that works on a copy of the editor's model. A listener
 * records which properties change. On OK with changes, CREDENTIAL_UPDATE code is generated from
 * those changes and the wrapped copy, and queued, and then a reload of the editor's own model is
 * queued. Cancelling or changing nothing leaves the database and the editor model untouched. The
 * listener and wrapper are fields, so one controller instance reuses them, clearing the listener
 * before and after each dialog.
 */
package oracle.dbtools.scheduler.editors.credential;

import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.dialogs.credential.CredentialEditorDialog;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelController;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelDBTask;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelModel;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelModelChangeListener;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelModelTemplateWrapper;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.ide.view.View;

public class CredentialEditorUpdateController implements Controller {

	/**
	 * Reused across calls; it is cleared before each dialog and again in the finally block, so no
	 * changes carry over.
	 */
	CredentialPropertyPanelModelChangeListener modelChanges = new CredentialPropertyPanelModelChangeListener();
	CredentialPropertyPanelModelTemplateWrapper modelWrapper = new CredentialPropertyPanelModelTemplateWrapper();

	public boolean handleEvent(IdeAction idAction, Context context) {
		boolean handled = false;
		CredentialEditor credentialEditor = null;
		CredentialPropertyPanelModel model = null;
		View theView;
		ViewerNode viewerNode = null;
		try {
			theView = context.getView();
			Node theNode = context.getNode();

			if (theView instanceof CredentialEditor) {
				credentialEditor = (CredentialEditor) theView;
			}
			if (theNode instanceof ViewerNode) {
				viewerNode = (ViewerNode) theNode;
			}
			// Returns true (handled) without acting when the context is not a credential editor on
			// a viewer node.
			if (credentialEditor == null || viewerNode == null) {
				return true;
			}
			// Edits go to this copy, so the editor's model changes only through the reload task
			// queued below.
			model = new CredentialPropertyPanelModel(credentialEditor.model);
			if (model != null) {
				CredentialPropertyPanelController controller = new CredentialPropertyPanelController(model);

				modelChanges.clear();
				// The listener is attached only while the dialog runs and is removed in the
				// finally block, even if the dialog throws.
				model.addPropertyChangeListener(modelChanges);
				try {
					if ((new CredentialEditorDialog(Ide.getMainWindow(), model, controller)).runDialog()) {
						// User pressed OK:
						if (modelChanges.hasChanged()) {
							DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();
							String dbversion = viewerNode.getDBObject().getDBVersion();
							Map params = new Hashtable();
							params.put("changes", modelChanges);
							modelWrapper.setModel(model);
							params.put("model", modelWrapper);
							// A null result means no statement was generated, and then neither
							// task is queued.
							String query = codeGen.generate(dbversion, "CREDENTIAL_UPDATE", params);
							if (query != null) {
								// This task only runs the statement; it is built without a model
								// to fill.
								CredentialPropertyPanelDBTask task = new CredentialPropertyPanelDBTask(
										viewerNode.getDBObject().getConnectionName(), viewerNode.getDBObject().getObjectName(),
										SchedulerArb.getString("CREDENTIALUPDATEDIALOG_UPDATE_TASK"), query);
								RaptorTaskManager.getInstance().addTask(task);
								// The reload is queued after the update and writes into the
								// editor's own model, so the panel shows the database state rather
								// than the dialog copy.
								String modelQuery = codeGen.generate(dbversion, "CREDENTIAL_MODEL_UPDATE", null);

								CredentialPropertyPanelDBTask modelTask = new CredentialPropertyPanelDBTask(
										viewerNode.getDBObject().getConnectionName(), viewerNode.getDBObject().getObjectName(),
										credentialEditor.model, SchedulerArb.getString("CREDENTIALUPDATEDIALOG_REFRESH_TASK"),
										modelQuery, CredentialPropertyPanelModel.MODEL_UPDATE_METHOD);
								RaptorTaskManager.getInstance().addTask(modelTask);
							}
						}
					}
				} finally {
					model.removePropertyChangeListener(modelChanges);
					modelChanges.clear();
				}
				handled = true;
			}
		} catch (Exception e) {
			Logger.getLogger(CredentialEditor.class.getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
			// An exception is logged and still counts as handled.
			handled = true;
		}
		return handled;
	}

	/**
	 * Returns true only when the view is an XMLBasedEditor and the node is a ViewerNode; otherwise
	 * it returns false.
	 */
	public boolean update(IdeAction idAction, Context context) {
		View theView = context.getView();
		XMLBasedEditor xmlEditor = null;
		Node theNode = context.getNode();
		ViewerNode viewerNode = null;

		if (theView instanceof XMLBasedEditor) {
			xmlEditor = (XMLBasedEditor) theView;
		}
		if (theNode instanceof ViewerNode) {
			viewerNode = (ViewerNode) theNode;
		}
		if (xmlEditor != null && viewerNode != null) {
			return true;
		}

		//return true if it's appropriate for the context to be modified by this action
		//(provided the context has been handled by the controller's handleEvent method).
		return false;
	}
}
