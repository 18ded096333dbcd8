/*
 * Handles the credential editor's refresh command. It queues a background task that reloads the
 * editor's existing model, using the CREDENTIAL_MODEL_UPDATE query for the node's database
 * version. update always returns false.
 */
package oracle.dbtools.scheduler.editors.credential;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelDBTask;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelModel;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.ide.view.View;

public class CredentialEditorRefreshController implements Controller {

  @Override
  public boolean handleEvent(final IdeAction ideAction, final Context context) {
    // Stays true on every path, including when nothing is queued or an exception was logged.
    boolean handled = true;
    CredentialEditor credentialEditor = null;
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
      // Does nothing unless the view is a CredentialEditor and the node a ViewerNode.
      if (credentialEditor != null && viewerNode != null) {
        CredentialPropertyPanelModel model = credentialEditor.model;
        // The model is null until the editor's createViewerUI has run, and then the refresh is
        // skipped.
        if (model != null) {
          DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();
          String dbversion = viewerNode.getDBObject().getDBVersion();
          String query = codeGen.generate(dbversion, "CREDENTIAL_MODEL_UPDATE", null);
          // Uses the same query and MODEL_UPDATE_METHOD as the editor's initial load, so a refresh
          // replaces the panel's data in the same way.
          CredentialPropertyPanelDBTask task = new CredentialPropertyPanelDBTask(viewerNode.getDBObject().getConnectionName(), viewerNode.getDBObject().getObjectName(), model, SchedulerArb.getString("CREDENTIALEDITORREFRESHCONTROLLER.TASK"), query, CredentialPropertyPanelModel.MODEL_UPDATE_METHOD);
          RaptorTaskManager.getInstance().addTask(task);
        }
      }
    } catch (Exception e) {
      // Logged under CredentialEditor's logger, not this class's.
      Logger.getLogger(CredentialEditor.class.getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
    }
    return handled;
  }

  @Override
  public boolean update(final IdeAction ideAction, final Context context) {
    boolean updated = false;
    //return true if it's appropriate for the context to be modified by this action
    //(provided the context has been handled by the controller's handleEvent method).
    return updated;
  }

}
