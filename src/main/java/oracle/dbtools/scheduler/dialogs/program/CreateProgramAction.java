/*
 * Opens the program create dialog with an empty model. initEditPane queues three background
 * queries on the connection and schema found by the base class: the schema list, the current
 * schema and the procedure list. It then attaches the change recorder and the stored-procedure
 * listener and returns a create-mode property panel. getSQL generates the creation statement from
 * the template wrapper, its arguments and the recorded changes.
 */
package oracle.dbtools.scheduler.dialogs.program;

import java.util.Hashtable;
import java.util.Map;

import javax.swing.JComponent;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanel;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelDBTask;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelModel;

public class CreateProgramAction extends CreateProgramBase {

    protected JComponent initEditPane() {
        JComponent panel;
        
        DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();
        
        String stmt = gen.generate(version, "SCHEMAS_LIST", null);
        
        // No object name is passed because no existing program is being copied.
        RaptorTask task = new ProgramPropertyPanelDBTask(connectionName, null, schema, model, SchedulerArb.getString("PROGRAMCREATEDIALOG_CREATE_TASK"), stmt, ProgramPropertyPanelModel.SCHEMA_LIST_UPDATE_METHOD);
        
        String stmt2 = gen.generate(version, "CURRENT_SCHEMA", null);
        RaptorTask task2 = new ProgramPropertyPanelDBTask(connectionName, null, schema, model, SchedulerArb.getString("PROGRAMCREATEDIALOG_CREATE_TASK"), stmt2, ProgramPropertyPanelModel.SCHEMA_UPDATE_METHOD);

        String stmt3 = gen.generate(version, "PROGRAM_MODEL_PROCEDURES", null);
        RaptorTask task3 = new ProgramPropertyPanelDBTask(connectionName, null, schema, model, SchedulerArb.getString("PROGRAMPANEL_MODEL_UPDATE.TASK"), stmt3, ProgramPropertyPanelModel.PROCEDURES_UPDATE_METHOD);

        // Nothing is chained here, unlike the create-like action; the procedure query uses the
        // schema known when the pane was built.
        RaptorTaskManager.getInstance().addTask(task);
        RaptorTaskManager.getInstance().addTask(task2);
        RaptorTaskManager.getInstance().addTask(task3);

        // The recorded changes feed getSQL; onCommandComplete in the base class detaches both
        // listeners.
        model.addPropertyChangeListener(modelChanges);
        model.addPropertyChangeListener(storedProcUpdateListener);

        panel = new ProgramPropertyPanel (PanelType.CREATE,model, controller);

        return panel;
    }

    public void setArgs( String programArgs ) {
        
    }
    
    protected String getEditPaneTitle() {
        return UiResources.getString("PROPERTIES_TAB");
    }

    protected String getTitle() {
        return SchedulerArb.getString("PROGRAMCREATEDIALOG_TITLE");
    }

    protected String getSQL() {
        DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();

        Map parameters = new Hashtable();
        parameters.put("changes",modelChanges);
        parameters.put("model",templateModel);
        parameters.put("arguments",templateModel.getProgramArguments());

        String stmt;
        try {
          stmt = gen.generate(version, "PROGRAM_CREATE", parameters);
        }
        catch (Throwable t) {
          stmt = "";
        }
        
        return stmt;
    }

}
