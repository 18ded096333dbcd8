/*
 * Creates a scheduler credential from a navigator or object-viewer node. launch finds the selected
 * DBObject and queues background tasks that fill the shared credential model with the schema list
 * and the current schema. It then shows the create dialog over that model. While the dialog is
 * open a change listener records edits. If the dialog is accepted, the model wrapper and the
 * recorded changes feed the CREDENTIAL_CREATE template, and the resulting SQL is queued as another
 * background task.
 */
package oracle.dbtools.scheduler.actions;

import java.util.Hashtable;
import java.util.Map;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.dialogs.credential.CredentialCreateDialog;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelDBTask;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelModel;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelModelTemplateWrapper;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelDBTask;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Node;

public class SchedulerCreateCredentialAction extends SchedulerCreateCredentialBase {
  public SchedulerCreateCredentialAction() {
    super();
  }

  @Override
  public void launch() {
    // Viewer nodes carry their DBObject directly, while folder and object nodes hold it in a
    // context property; for any other node oper stays null and launch does nothing.
    DBObject oper = null;
    Context context = getContext();
    Node node = context.getNode();
    if (node instanceof ViewerNode) {
      oper = ((ViewerNode)node).getDBObject();
    } else if ( ( node instanceof ObjectFolder ) || ( node instanceof ObjectNode )){
      oper = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
    }
    
    if (oper != null) {
      String connectionName = oper.getConnectionName();
      String dbVersion = oper.getDBVersion();
      // Without a connection name no task can be bound to a database, so the whole action is
      // skipped.
      if (connectionName != null) {
        // Get the names
        DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
        String sql = generator.generate(dbVersion, "SCHEMAS_LIST", null);   // No context as all schemas
        CredentialPropertyPanelDBTask backgroundTask = new CredentialPropertyPanelDBTask(connectionName, null, this.model,  
                                                                                         SchedulerArb.getString("CREDENTIALPANEL_SCHEMA_LIST_UPDATE.TASK"), 
                                                                                         sql,CredentialPropertyPanelModel.SCHEMA_LIST_UPDATE_METHOD);
        RaptorTaskManager.getInstance().addTask(backgroundTask);

        // Get the current schema
        sql = generator.generate(dbVersion, "CURRENT_SCHEMA", null);   // No context
        // Reuses the schema-list task label; this task writes the current schema into the model
        // through SCHEMA_UPDATE_METHOD, separately from the list task queued above.
        backgroundTask = new CredentialPropertyPanelDBTask(connectionName, null, this.model, 
                                                                                         SchedulerArb.getString("CREDENTIALPANEL_SCHEMA_LIST_UPDATE.TASK"), 
                                                                                         sql,CredentialPropertyPanelModel.SCHEMA_UPDATE_METHOD);
                    RaptorTaskManager.getInstance().addTask(backgroundTask);
          
          
          
        // Add the model change listeners
        this.model.addPropertyChangeListener(modelChanges);

        // Show the dialog
        try {
          CredentialCreateDialog dialog = new CredentialCreateDialog(Ide.getMainWindow(), this.model, this.controller);
          // A false result leaves the database untouched: nothing is generated or queued.
          boolean runDialog = dialog.runDialog();
          if (runDialog) {
            Map<String,Object> contextObjects = new Hashtable<String,Object>();
            contextObjects.put("changes",modelChanges);
            contextObjects.put("model",new CredentialPropertyPanelModelTemplateWrapper(model));
        
            // The template reads the wrapped model and the change listener's record; a null result
            // means there is no statement, and nothing is queued.
            String sql1 = generator.generate(dbVersion, "CREDENTIAL_CREATE", contextObjects);
            if (sql1 != null)  {
              JobClassPropertyPanelDBTask bg = new JobClassPropertyPanelDBTask(connectionName, null, SchedulerArb.getString("JOBCLASSCREATEDIALOG_CREATE_TASK"), sql1);
              RaptorTaskManager.getInstance().addTask(bg);
            }
          } 
        }
        finally {
          // Detaching in finally, even if the dialog throws, means modelChanges is attached only
          // for the span of one dialog.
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
