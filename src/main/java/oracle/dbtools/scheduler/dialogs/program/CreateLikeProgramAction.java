/*
 * Opens the program create dialog pre-filled from an existing program. initEditPane resolves the
 * source database object, then queues three background queries against the shared model: the
 * schema list, the program's settings and its arguments. A fourth query, for the procedure list,
 * starts only when the settings query finishes, because it reads the stored-procedure schema from
 * the model at that point. getSQL turns the template wrapper and the recorded changes into a
 * program creation statement.
 */
package oracle.dbtools.scheduler.dialogs.program;

import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.editors.program.ProgramEditor;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanel;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelDBTask;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelModel;
import oracle.ide.model.Element;
import oracle.ide.model.Node;

public class CreateLikeProgramAction extends CreateProgramBase {

    protected JComponent initEditPane() {
        JComponent panel;

        DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();
        // Takes the node only when exactly one element is selected and it is a Node; otherwise the
        // node set earlier by createEditPane stays in place.
        if (ctxt != null) {
            Element[] allSelected = ctxt.getSelection();
            if (allSelected != null) {
                if (allSelected.length==1) {
                    if (allSelected[0] instanceof Node) {
                        node = (Node)allSelected[0];
                    }
                }
            }
        }
        
        // A viewer node carries its own database object, while folders and object nodes get it
        // from the context property. For any other node, dbObj keeps the value createEditPane
        // already set.
        if (node instanceof ViewerNode) {
            viewerNode = (ViewerNode) node;
            dbObj = viewerNode.getDBObject();
        }
        else if (node instanceof ObjectFolder || node instanceof ObjectNode) {
            dbObj = (DBObject) ctxt.getProperty("ObjectAction.DBOBJECT");
        }
        
        // The queries use the version of the object resolved above, not the base class's version
        // field.
        String dbVersion = dbObj.getDBVersion();
        
        String stmt = gen.generate(dbVersion, "SCHEMAS_LIST", null);
        // Each task identifies the source program by connection, object name and schema; the last
        // argument selects which model update the task performs.
        RaptorTask task = new ProgramPropertyPanelDBTask(dbObj.getConnectionName(), dbObj.getObjectName(), dbObj.getSchemaName(), model, SchedulerArb.getString("PROGRAMPANEL_SCHEMA_LIST_UPDATE.TASK"), stmt, ProgramPropertyPanelModel.SCHEMA_LIST_UPDATE_METHOD);
        
        stmt = gen.generate(dbVersion, "PROGRAM_MODEL_UPDATE_LIKE", null);
        RaptorTask task2 = new ProgramPropertyPanelDBTask(dbObj.getConnectionName(), dbObj.getObjectName(), dbObj.getSchemaName(), model, SchedulerArb.getString("PROGRAMPANEL_MODEL_UPDATE.TASK"), stmt, ProgramPropertyPanelModel.MODEL_UPDATE_METHOD);

        stmt = gen.generate(dbVersion, "PROGRAM_MODEL_PROGRAM_ARGUMENTS", null);
        RaptorTask task3 = new ProgramPropertyPanelDBTask(dbObj.getConnectionName(), dbObj.getObjectName(), dbObj.getSchemaName(), model, SchedulerArb.getString("PROGRAMPANEL_MODEL_UPDATE.TASK"), stmt, ProgramPropertyPanelModel.PROG_ARGS_UPDATE_METHOD);

        RaptorTaskAdapter listener = 
            new RaptorTaskAdapter() {
            public void taskFailed(RaptorTaskEvent event) {
                Logger.getLogger(ProgramEditor.class.getName()).log(Level.SEVERE,event.getThrowable().getLocalizedMessage(),event.getThrowable());
            }
            public void taskFinished(RaptorTaskEvent event) {
                System.out.println("ProgramEditor: RaptorTaskListener.taskFinished(...)");
                try {
                  // Discards whatever the change recorder collected while the settings were
                  // loading, so getSQL sees only edits made after the copy.
                  modelChanges.clear();
                  String stmt = DBMSSchedulerCodeGenerator.getInstance().generate(dbObj.getDBVersion(), "PROGRAM_MODEL_PROCEDURES", null);
                  // Any failure while queueing the procedure list is logged, and the dialog stays
                  // open without it.
                  RaptorTask task = new ProgramPropertyPanelDBTask(dbObj.getConnectionName(), dbObj.getObjectName(), model.getStoredProcSchema(), model, SchedulerArb.getString("PROGRAMPANEL_MODEL_UPDATE.TASK"), stmt, ProgramPropertyPanelModel.PROCEDURES_UPDATE_METHOD);
                  RaptorTaskManager.getInstance().addTask(task);
                } catch (Exception e) {
                  Logger.getLogger(ProgramEditor.class.getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
                }
            }
        };
        // Only the settings task gets this listener, so the procedure query is chained to it
        // rather than queued with the others.
        task2.getDescriptor().addListener(listener);
       
        // The three tasks are queued here, and the panel is built below from the same model they
        // update.
        RaptorTaskManager.getInstance().addTask(task);
        RaptorTaskManager.getInstance().addTask(task2);
        RaptorTaskManager.getInstance().addTask(task3);
        
        // modelChanges feeds the changes entry of getSQL, and the base class removes both
        // listeners in onCommandComplete.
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
        return SchedulerArb.getString("PROGRAMCREATELIKEDIALOG_TITLE");
    }

    /**
     * Builds the PROGRAM_CREATE statement from the template wrapper, its argument list and the
     * recorded changes. If generation throws, the method returns an empty statement instead of
     * propagating the error.
     */
    protected String getSQL() {
        DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();

        // Hashtable rejects null values, so a null argument list throws NullPointerException here,
        // before the try block below is reached.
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
