/*
 * Builds the dialog that creates a scheduler program. The constructor sets up a shared model
 * (defaulting to a PL/SQL block), a controller that writes edits into it, and a template wrapper
 * over the same model. When the dialog asks for its pane, createEditPane finds the database object
 * from the IDE context; launchAction then queues three background queries that fill the model's
 * schema list, current schema and procedure list, and returns the property panel. getSQL later
 * feeds the wrapper, the recorded changes and the arguments to the PROGRAM_CREATE template, using
 * the version captured in createEditPane, so it depends on that call having run.
 */
package oracle.dbtools.scheduler.panels.program;

import java.awt.Dimension;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.ui.actions.AbstractActionDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.editors.common.NameValidationPropertyChangeListener;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.ide.Context;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Node;

/**
 * Dialog action to create scheduler programs.
 */
public class ProgramCreateAction extends AbstractActionDialog {
    /**
     * Registered on the model in launchAction and handed to the PROGRAM_CREATE template under the
     * key "changes".
     */
    ProgramPropertyPanelModelChangeListener modelChanges = new ProgramPropertyPanelModelChangeListener();
    /**
     * Built in createEditPane once the connection name and version are known; it stays null if no
     * database object is found.
     */
    ProgramPropertyPanelStoredProcUpdateListener storedProcUpdateListener;

    ProgramPropertyPanelModel model;

    DBObject dbObj = null;
    Node node = null;
    ViewerNode viewerNode = null;
    Context ctxt = null;
    String connectionName = null;
    String schema = null;
    /**
     * Database version of the selected object; it selects which query and DDL templates the
     * generator returns in launchAction and getSQL.
     */
    String version = null;

    /**
     * Wraps the same model instance, so the template sees the panel's current values with quotes
     * doubled and names uppercased.
     */
    ProgramPropertyPanelModelTemplateWrapper templateModel;
    ProgramPropertyPanelController controller;

    public ProgramCreateAction() {
        // Create the model used by the dialog
        model = new ProgramPropertyPanelModel();
        model.setProgram_type("plsql_block");
        controller = new ProgramPropertyPanelController(model);
        // Attached before any panel exists, so program_name edits are validated from the first
        // keystroke.
        model.addPropertyChangeListener(new NameValidationListener());
        
        templateModel = new ProgramPropertyPanelModelTemplateWrapper();
        templateModel.setModel(model);
        
        setSqlEditingEnabled(false);
    }

    @Override
    protected String getTitle() {
        return SchedulerArb.getString("PROGRAMCREATEDIALOG_TITLE");
    }

    @Override
    protected JComponent createEditPane(Connection connection) {
        ctxt = getContext();
        node = ctxt.getNode();

        // A viewer node carries its DBObject directly, while navigator folders and nodes pass it
        // as the ObjectAction.DBOBJECT context property.
        if (node instanceof ViewerNode) {
            viewerNode = (ViewerNode) node;
            dbObj = viewerNode.getDBObject();
        } else if (node instanceof ObjectFolder || node instanceof ObjectNode) {
            dbObj = (DBObject) ctxt.getProperty("ObjectAction.DBOBJECT");
        }
        // Without a database object there is no connection to query, so an empty panel is shown
        // instead of the property panel.
        if (dbObj == null) {
            return new JPanel();
        }
        connectionName = dbObj.getConnectionName();
        schema = dbObj.getSchemaName();
        version = dbObj.getDBVersion();

        storedProcUpdateListener = new ProgramPropertyPanelStoredProcUpdateListener(connectionName,version,model);
        if (connectionName != null) {
            return launchAction();
        } else {
            return new JPanel();
        }
    }


    public JComponent launchAction() {
        DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
        // Get the list of schemas from the database
        String schemasListQuery = generator.generate(version, "SCHEMAS_LIST", null);
        // Each task runs its query with schema bound as OWNER and then calls the named model
        // method with the result set; they run in the background, so the panel may show before the
        // lists arrive.
        ProgramPropertyPanelDBTask schemasListTask = new ProgramPropertyPanelDBTask(connectionName, null, schema,
                model, SchedulerArb.getString("PROGRAMCREATEDIALOG_CREATE_TASK"), schemasListQuery,
                ProgramPropertyPanelModel.SCHEMA_LIST_UPDATE_METHOD);
        
        // Get the current schema from the database
        String currentSchemaQuery = generator.generate(version, "CURRENT_SCHEMA", null);
        ProgramPropertyPanelDBTask currentSchemaTask = new ProgramPropertyPanelDBTask(connectionName, null, schema, 
                model, SchedulerArb.getString("PROGRAMCREATEDIALOG_CREATE_TASK"), currentSchemaQuery,
                ProgramPropertyPanelModel.SCHEMA_UPDATE_METHOD);

        String proceduresQuery = generator.generate(version, "PROGRAM_MODEL_PROCEDURES", null);
        ProgramPropertyPanelDBTask proceduresListTask = new ProgramPropertyPanelDBTask(connectionName, null, schema, model, 
                SchedulerArb.getString("PROGRAMPANEL_MODEL_UPDATE.TASK"), proceduresQuery, ProgramPropertyPanelModel.PROCEDURES_UPDATE_METHOD);
        
        // Start the background tasks
        RaptorTaskManager.getInstance().addTask(schemasListTask);
        RaptorTaskManager.getInstance().addTask(currentSchemaTask);
        RaptorTaskManager.getInstance().addTask(proceduresListTask);
        
        
        // The stored procedure listener is registered only here, so schema or procedure changes
        // start follow-up queries only when a connection was found.
        model.addPropertyChangeListener(modelChanges);
        model.addPropertyChangeListener(storedProcUpdateListener);
        
        // Create the panel for the page
        JComponent panel = new ProgramPropertyPanel(PanelType.CREATE, model, controller);
        HelpSystem.getHelpSystem().registerTopic(panel, "f1_createProgramDialog_html");
        panel.setPreferredSize(new Dimension(800, 640));
        return panel;
    }

    @Override
    protected String getEditPaneTitle() {
        return SchedulerArb.getString("PROGRAMCREATEDIALOG_TITLE");
    }

    protected String getSQL() {
        DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
        Map<String,Object> dataMap = new Hashtable<String, Object>();
        dataMap.put("changes", modelChanges);
        dataMap.put("model", templateModel);
        dataMap.put("arguments", templateModel.getProgramArguments());
        return generator.generate(version, "PROGRAM_CREATE", dataMap);
    }

    private class NameValidationListener extends NameValidationPropertyChangeListener  {
        public NameValidationListener() {
            super("program_name");
        }

        @Override
        protected boolean validateImpl() {
            // A null or empty name gives no message; otherwise a double quote or more than 30
            // characters is rejected, e.g. a 31-character name yields the limit message formatted
            // with 30.
            String programNameValidMsg = null;

            String program_name = model.getProgram_name();
            if (program_name!= null && program_name.length()>0) {
                if (program_name.contains("\"")) {
                    programNameValidMsg = SchedulerArb.getString("VALIDATION_CANNOT_CONTAIN_DOUBLE_QUOTE");
                } else if (program_name.length()>30) {
                    programNameValidMsg = MessageFormat.format(SchedulerArb.getString("VALIDATION_CANNOT_BE_GREATER_THAN_N_BYTES"), 30);
                }
            }
            model.setProgram_nameValidMsg(programNameValidMsg);
            // True means a message was set, that is, the name is invalid.
            return programNameValidMsg!=null;
        }
    }
    
    /**
     * Unlike the other methods, this takes the version from the live connection rather than from
     * the selected DBObject.
     */
    protected String getQuery(Connection connection, String name) {
        // Determine the version of the database
        String version = DBUtil.getDbVersion(connection).toCanonicalString();
    
        // Determine the query for that version
        DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
        return generator.generate(version, name, null);
    }
}
