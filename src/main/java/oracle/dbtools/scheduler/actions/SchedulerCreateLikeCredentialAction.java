/*
 * Creates a new credential pre-filled from an existing one selected in the navigator or object
 * viewer. launch finds the DBObject and queues two tasks: one loads the schema list, and one loads
 * the selected credential's attributes into the shared model by its object name. It then shows the
 * same create dialog as the plain credential action. If the dialog is accepted, the model wrapper
 * and recorded changes feed the CREDENTIAL_CREATE template, and the resulting SQL runs as a
 * background task whose failure is logged. The change listener is attached only for the dialog's
 * duration.
 */
package oracle.dbtools.scheduler.actions;

import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.dialogs.credential.CredentialCreateDialog;
import oracle.dbtools.scheduler.editors.jobclass.JobClassEditor;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelDBTask;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelModel;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelModelTemplateWrapper;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelDBTask;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Node;

public class SchedulerCreateLikeCredentialAction extends SchedulerCreateCredentialBase {
  public SchedulerCreateLikeCredentialAction() {
    super();
  }

  @Override
  public void launch() {
    DBObject oper = null;
    Context context = getContext();
    Node node = context.getNode();
    // Viewer nodes hold their DBObject directly; folder and object nodes keep it in a context
    // property; any other node leaves oper null and launch ends.
    if (node instanceof ViewerNode) {
      oper = ((ViewerNode)node).getDBObject();
    } else if ( ( node instanceof ObjectFolder ) || ( node instanceof ObjectNode )){
      oper = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
    }
    
    if (oper != null) {
      String connectionName = oper.getConnectionName();
      String dbVersion = oper.getDBVersion();
      // The selected credential's name; it is passed only to the model-load task, so that task
      // reads that credential.
      String objectName = oper.getObjectName();
      if (connectionName != null) {
        // Get the names
        DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
        String sql = generator.generate(dbVersion, "SCHEMAS_LIST", null);   // No context as all schemas
        // The schema list query needs no object name, so null is passed here.
        CredentialPropertyPanelDBTask backgroundTask = new CredentialPropertyPanelDBTask(connectionName, null, this.model,  
                                                                                         SchedulerArb.getString("CREDENTIALPANEL_SCHEMA_LIST_UPDATE.TASK"), 
                                                                                         sql, CredentialPropertyPanelModel.SCHEMA_LIST_UPDATE_METHOD);
        RaptorTaskManager.getInstance().addTask(backgroundTask);

        // Get the model
        sql = generator.generate(dbVersion, "CREDENTIAL_MODEL_UPDATE_LIKE", null);   // No context
        // Unlike the plain create action, this task fills the model from the named credential
        // through MODEL_UPDATE_METHOD rather than setting only the current schema, which gives the
        // dialog its starting values.
        backgroundTask = new CredentialPropertyPanelDBTask(connectionName, objectName, this.model,  
                                                                                         SchedulerArb.getString("CREDENTIALUPDATEDIALOG_REFRESH_TASK"), 
                                                                                         sql, CredentialPropertyPanelModel.MODEL_UPDATE_METHOD);
        RaptorTaskManager.getInstance().addTask(backgroundTask);
        
        // Add the model change listeners
        this.model.addPropertyChangeListener(modelChanges);

        // Show the dialog
        try {
          // The same dialog class as plain create, so the user edits the loaded values before a
          // new credential is made.
          CredentialCreateDialog dialog = new CredentialCreateDialog(Ide.getMainWindow(), this.model, this.controller);
          boolean runDialog = dialog.runDialog();
          if (runDialog) {
            Map<String,Object> contextObjects = new Hashtable<String,Object>();
            contextObjects.put("changes",modelChanges);
            contextObjects.put("model",new CredentialPropertyPanelModelTemplateWrapper(model));
        
            // A cancelled dialog skips this; a null result queues nothing.
            String sql1 = generator.generate(dbVersion, "CREDENTIAL_CREATE", contextObjects);
            if (sql1 != null)  {
              RaptorTask bg = new JobClassPropertyPanelDBTask(connectionName, null, SchedulerArb.getString("JOBCLASSCREATEDIALOG_CREATE_TASK"), sql1);
              // Success needs no handling; a failure is logged at SEVERE with the task's
              // throwable, under the JobClassEditor logger name.
              RaptorTaskAdapter taskListener = new RaptorTaskAdapter() {  
                @Override  
                public void taskFinished(RaptorTaskEvent event) {  
                  // All looks good - do nothing
                }  
                  
                @Override  
                public void taskFailed(RaptorTaskEvent event) {  
                  Logger.getLogger(JobClassEditor.class.getName()).log(Level.SEVERE, event.getThrowable().getLocalizedMessage(),event.getThrowable());
                }  
              };
              // The listener is attached before the task is queued, so it is in place however
              // early the task ends.
              bg.getDescriptor().addListener(taskListener);
              RaptorTaskManager.getInstance().addTask(bg);
            }
          } 
        }
        finally {
          // Detached in finally, even if the dialog throws, so edits are recorded only while this
          // one dialog is open.
          this.model.removePropertyChangeListener(modelChanges);          
        }
      }
    }
  }
  
  /**
   * Arguments are ignored.
   */
  @Override
  public void setArgs(String argsString) {
  }

}
