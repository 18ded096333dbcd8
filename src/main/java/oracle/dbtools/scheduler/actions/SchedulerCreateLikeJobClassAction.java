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

/**
 * This class is responsible for building the mechanisms involved in opening the create job class dialog
 * prefilled from the selected job class.
 */
public class SchedulerCreateLikeJobClassAction extends SchedulerCreateJobClassBase 
{
    
    /**
     * Opens the create job class dialog prefilled from the selected job class. Nothing happens
     * unless a DBObject is found and it has a connection name.
     */
    @Override
    public void launch() {
        String sql;
        DBObject refObj = null;
        
        // Get the context information to show the properties to be modified
        Context context = getContext();
        Node node = context.getNode();
        // A viewer node carries its DBObject directly. Navigator folders and nodes pass it through
        // the context property instead. Any other node type leaves refObj null, so no dialog
        // opens.
        if (node instanceof ViewerNode) {
            // create the refObj used for dbversion connectionname and objectname
            refObj = ((ViewerNode)node).getDBObject();
        } else if (node instanceof ObjectFolder || node instanceof ObjectNode) {
            // create the refObj used for dbversion connectionname and objectname
            refObj = (DBObject)context.getProperty("ObjectAction.DBOBJECT");
        }
        
        if (refObj != null) {
            String connectionName = refObj.getConnectionName();
            String version = refObj.getDBVersion();
            String jobClassName = refObj.getObjectName();
        if (connectionName != null) {
            DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();
            // The two lookup lists are loaded with no object name. Only the third task gets
            // jobClassName, and that task copies the existing class into the model.
            sql = codeGen.generate(version, "JOB_CLASS_RESOURCE_CONSUMER_LIST", null);
            JobClassPropertyPanelDBTask consumerGroupsTask = new JobClassPropertyPanelDBTask(connectionName, null, model, SchedulerArb.getString("JOBCLASSPANEL_RESOUSRCE_CONSUMER_GROUP_LIST.TASK"), sql, JobClassPropertyPanelModel.RESOURCE_CONSUMER_GROUP_LIST_UPDATE_METHOD);
            sql = codeGen.generate(version, "JOB_CLASS_SERVICE_NAMES_LIST", null);
            JobClassPropertyPanelDBTask serviceNamesTask = new JobClassPropertyPanelDBTask(connectionName, null, model, SchedulerArb.getString("JOBCLASSPANEL_SERVICE_NAMES_LIST.TASK"), sql, JobClassPropertyPanelModel.SERVICE_NAME_LIST_UPDATE_METHOD);
            sql = codeGen.generate(version, "JOB_CLASS_MODEL_UPDATE_LIKE", null);
            JobClassPropertyPanelDBTask modelTask = new JobClassPropertyPanelDBTask(connectionName, jobClassName, model, SchedulerArb.getString("JOBCLASSUPDATEDIALOG_REFRESH_TASK"), sql, JobClassPropertyPanelModel.MODEL_UPDATE_METHOD);
            // submit the task
            RaptorTaskManager.getInstance().addTask(consumerGroupsTask);
            RaptorTaskManager.getInstance().addTask(serviceNamesTask);
            RaptorTaskManager.getInstance().addTask(modelTask);
            // The listener is registered before the dialog opens so user edits land in
            // modelChanges. The finally block detaches it whether the dialog returns or throws.
            model.addPropertyChangeListener(modelChanges);
            try {
                JobClassCreateDialog dlg = new JobClassCreateDialog(Ide.getMainWindow(), model, controller);
                // A false result (cancel) skips script generation entirely.
                if (dlg.runDialog()) {
                    // commit the changes
                    Map scriptModel = new Hashtable();
                    // set the SYS as the default schema
                    scriptModel.put("schema", "SYS");
                    scriptModel.put("changes", modelChanges);
                    scriptModel.put("model", model.quotedForTemplate());

                    // generate the script
                    sql = codeGen.generate(version, "JOB_CLASS_CREATE", scriptModel);
                    // create the raptor task used to execute the code
                    if (sql != null) {
                        // create the task
                        JobClassPropertyPanelDBTask createTask = new JobClassPropertyPanelDBTask(connectionName, null, SchedulerArb.getString("JOBCLASSCREATEDIALOG_CREATE_TASK"), sql);
                        // submit the task for execution
                        RaptorTaskManager.getInstance().addTask(createTask);
                    }
                }
            } finally {
                // make sure to remove the listeners
                model.removePropertyChangeListener(modelChanges);
            }
        }
        }
    }

    /**
     * Arguments are ignored by this action.
     */
    @Override
    public void setArgs(String args) 
    {
    }
    
}
