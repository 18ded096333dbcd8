/*
 * Creates a scheduler job class from a navigator or object-viewer node. launch finds the selected
 * DBObject and queues two background tasks that load the resource consumer group list and the
 * service name list into the job-class model. It then shows the create dialog over that model, and
 * a change listener records edits made while it is open. If the dialog is accepted, the quoted
 * model, the recorded changes and a fixed SYS schema feed the JOB_CLASS_CREATE template. The
 * resulting SQL is queued as a further background task.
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
import oracle.dbtools.scheduler.dialogs.jobclass.JobClassCreateDialog;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelDBTask;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelModel;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Node;

public class SchedulerCreateJobClassAction extends SchedulerCreateJobClassBase {
  public SchedulerCreateJobClassAction() {
    super();
  }

  @Override
  public void launch() {
    DBObject oper = null;
    Context context = getContext();
    Node node = context.getNode();
    // Viewer nodes expose their DBObject directly; folder and object nodes keep it in a context
    // property, and any other node leaves oper null so nothing happens.
    if (node instanceof ViewerNode) {
      oper = ((ViewerNode)node).getDBObject();
    } else if ( ( node instanceof ObjectFolder ) || ( node instanceof ObjectNode )){
      oper = (DBObject) context.getProperty("ObjectAction.DBOBJECT");
    }
    
    if (oper != null) {
      String connectionName = oper.getConnectionName();
      String dbVersion = oper.getDBVersion();
      if (connectionName != null) {
        // Get the resource consumer groups
        DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();        
        String sql = generator.generate(dbVersion, "JOB_CLASS_RESOURCE_CONSUMER_LIST", null);   // No context
        // Both list tasks are built first and queued together below; each fills its list through
        // the named model method once its query returns.
        JobClassPropertyPanelDBTask backgroundTask = new JobClassPropertyPanelDBTask(connectionName,null,this.model,
                                                                                      SchedulerArb.getString("JOBCLASSPANEL_RESOUSRCE_CONSUMER_GROUP_LIST.TASK"), 
                                                                                      sql,JobClassPropertyPanelModel.RESOURCE_CONSUMER_GROUP_LIST_UPDATE_METHOD);

        // Get the names
        sql = generator.generate(dbVersion, "JOB_CLASS_SERVICE_NAMES_LIST", null);   // No context
        JobClassPropertyPanelDBTask serviceNamesBackgroundTask = new JobClassPropertyPanelDBTask(connectionName,null,this.model,
                                                                                      SchedulerArb.getString("JOBCLASSPANEL_SERVICE_NAMES_LIST.TASK"), 
                                                                                      sql,JobClassPropertyPanelModel.SERVICE_NAME_LIST_UPDATE_METHOD);
          // Queued before the dialog opens, so the lists may still be loading while it is shown.
          RaptorTaskManager.getInstance().addTask(backgroundTask);
          RaptorTaskManager.getInstance().addTask(serviceNamesBackgroundTask);

        // Add the model change listeners
        this.model.addPropertyChangeListener(modelChanges);

        // Show the dialog
        try {
          JobClassCreateDialog dialog = new JobClassCreateDialog(Ide.getMainWindow(), this.model, this.controller);
          boolean runDialog = dialog.runDialog();
          if (runDialog) {
            Map<String,Object> contextObjects = new Hashtable<String,Object>();
            // The schema entry is always SYS for job classes, unlike the credential templates,
            // which get no schema entry.
            contextObjects.put("schema", "SYS");
            contextObjects.put("changes",modelChanges);
            // The template receives what quotedForTemplate returns, not the model itself.
            contextObjects.put("model",model.quotedForTemplate());
        
            String sql1 = generator.generate(dbVersion, "JOB_CLASS_CREATE", contextObjects);
            // A null statement means nothing is queued; a cancelled dialog skips generation
            // altogether.
            if (sql1 != null)  {
              JobClassPropertyPanelDBTask bg = new JobClassPropertyPanelDBTask(connectionName, null, SchedulerArb.getString("JOBCLASSCREATEDIALOG_CREATE_TASK"), sql1);
              RaptorTaskManager.getInstance().addTask(bg);
            }
          } 
        }
        finally {
          // Removed in finally, so the listener records edits only for the span of one dialog,
          // even if the dialog throws.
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
