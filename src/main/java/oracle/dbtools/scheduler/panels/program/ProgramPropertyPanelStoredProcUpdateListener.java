/*
 * Keeps the stored procedure fields of the model in step with the database. When the stored
 * procedure schema changes, it queries that schema's procedures and, once the task ends, selects
 * the first one or null. When the stored procedure name changes, it splits an optional package
 * prefix and queries that procedure's arguments into the model. Both queries run as
 * ProgramPropertyPanelDBTask jobs on the connection and version given at construction.
 */
package oracle.dbtools.scheduler.panels.program;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;

public class ProgramPropertyPanelStoredProcUpdateListener implements PropertyChangeListener {

    String connectionName;
    String version;
    ProgramPropertyPanelModel model;
    
    public ProgramPropertyPanelStoredProcUpdateListener(String connection, String ver, ProgramPropertyPanelModel mod) {
        connectionName = connection;
        version = ver;
        model = mod;
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Property names are matched exactly; any other model change is ignored.
        if (evt.getPropertyName().equals("stored_procedure_schema")) {
            String proceduresQuery = DBMSSchedulerCodeGenerator.getInstance().generate(version, "PROGRAM_MODEL_PROCEDURES", null);
            // The new schema is bound as OWNER and the current program name as PROGRAM_NAME for
            // the procedures query.
            RaptorTask proceduresListTask = new ProgramPropertyPanelDBTask(connectionName, model.getProgram_name(), model.getStoredProcSchema(), model,
                                              SchedulerArb.getString("PROGRAMPANEL_MODEL_UPDATE.TASK"), proceduresQuery, ProgramPropertyPanelModel.PROCEDURES_UPDATE_METHOD);
            
            RaptorTaskAdapter adapter = new RaptorTaskAdapter() {
                // Runs after the procedure task ends; an empty list sets the name to null,
                // clearing the previous selection.
                public void taskFinished(RaptorTaskEvent e) {
                    List<String> list = model.getProceduresList();
                    String procedure = null;
                    if (list.size() > 0)
                        procedure = list.get(0);
                    model.setStoredProcName(procedure);
                }
            };
            proceduresListTask.getDescriptor().addListener(adapter);
            
            // Start the background task
            RaptorTaskManager.getInstance().addTask(proceduresListTask);
        } else if (evt.getPropertyName().equals("stored_procedure_name")) {
            DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
            Map<String,Object> dataMap = new Hashtable<String,Object>();
            
            String storedProcedureSchema = model.getStoredProcSchema();
            String storedProcedureName = model.getStoredProcName();
            // With no procedure selected there is nothing to describe, so no argument query is
            // started.
            if (storedProcedureName == null) {
                return;
            }
            String argumentsQuery = null;
            // A name like PKG.PROC gives index 3, so pkgName is PKG and the name is PROC; a dot at
            // position 0 does not count as a prefix.
            int index = storedProcedureName.indexOf('.');
            String pkgName = null;
            if (index > 0) {
                pkgName = storedProcedureName.substring(0, index);
                storedProcedureName = storedProcedureName.substring(index+1);
            }
            // These keys fill in the PROGRAM_MODEL_PROCEDURE_ARGUMENTS template, and packageName
            // is added only for packaged procedures.
            dataMap.put("schemaName", storedProcedureSchema);
            dataMap.put("procName", storedProcedureName);
            if (pkgName !=null) {
               dataMap.put("packageName", pkgName);
            }
            argumentsQuery = generator.generate(version, "PROGRAM_MODEL_PROCEDURE_ARGUMENTS", dataMap);
            RaptorTask argumentsListTask = new ProgramPropertyPanelDBTask(connectionName, model.getProgram_name(), model.getStoredProcSchema(), model,
                                              SchedulerArb.getString("PROGRAMPANEL_MODEL_UPDATE.TASK"), argumentsQuery, ProgramPropertyPanelModel.PROCEDURE_ARGUMENTS_UPDATE_METHOD);
            RaptorTaskManager.getInstance().addTask(argumentsListTask);
        }
    }

}
