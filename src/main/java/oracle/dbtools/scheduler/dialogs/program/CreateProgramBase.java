/*
 * Shared base for the program create dialogs. The constructor builds a fresh model set to a PL/SQL
 * block program, a controller, a template wrapper over the model and a name validator.
 * createEditPane resolves the database object, connection, schema and version from the IDE
 * context, then hands panel building to the subclass's initEditPane; if anything throws, it shows
 * the stack trace in place of the panel. launch lists programs before and after the dialog and
 * stores the differences in the object's dictionary. onCommandComplete detaches the model
 * listeners that subclasses attach.
 */
package oracle.dbtools.scheduler.dialogs.program;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.ui.actions.AbstractActionDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.editors.common.NameValidationPropertyChangeListener;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelController;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelModel;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelModelChangeListener;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelModelTemplateWrapper;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelStoredProcUpdateListener;
import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.javatools.util.Version;

public abstract class CreateProgramBase extends AbstractActionDialog {

    /**
     * Records model property changes; subclasses attach it in initEditPane and getSQL passes it to
     * the PROGRAM_CREATE template.
     */
    ProgramPropertyPanelModelChangeListener modelChanges = new ProgramPropertyPanelModelChangeListener();
    /**
     * Created in createEditPane once connection and version are known, so it stays null if no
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
    String version = null;

    /**
     * Wraps the same model instance the panel edits, so getSQL reads the panel's current values.
     */
    ProgramPropertyPanelModelTemplateWrapper templateModel;
	ProgramPropertyPanelController controller;

    protected abstract JComponent initEditPane();
    
    private class NameValidationListener extends NameValidationPropertyChangeListener {
      public NameValidationListener() {
        super("program_name");
      }
      
      /**
       * Checks only non-empty names. A name containing a double quote, or longer than 30 Java
       * characters (for example, a 31-letter name), gets a message, and the message or null is
       * written back to the model.
       */
      protected boolean validateImpl() {
        String msg = null;
        String programName = model.getProgram_name();
        if (programName != null && programName.length() > 0) {
          if (programName.contains("\"")) {
            msg = SchedulerArb.getString("VALIDATION_CANNOT_CONTAIN_DOUBLE_QUOTE");
          }
          else if (programName.length() > 30) {
            msg = MessageFormat.format(SchedulerArb.getString("VALIDATION_CANNOT_BE_GREATER_THAN_N_BYTES"), 30);
          }
        }
        model.setProgram_nameValidMsg(msg);
        return msg != null;
      }
    }
    
    public CreateProgramBase() {
      model = new ProgramPropertyPanelModel();
      model.setProgram_type("plsql_block");

      controller = new ProgramPropertyPanelController(model);

      model.addPropertyChangeListener(new NameValidationListener());

      templateModel = new ProgramPropertyPanelModelTemplateWrapper();
      templateModel.setModel(model);
    }
    
    /**
     * Filled by launch. deleted starts as the programs before the dialog and added as those after.
     * For example, before {A.P1, A.P2} and after {A.P1, A.P3} leave added {A.P3} and deleted
     * {A.P2}.
     */
    List<String> deleted;
    List<String> added;
    
    public void launch() {
      try {
        // list the programs that exist before the dialog runs
        RaptorTask task = new ListTask();
        RaptorTaskManager.getInstance().addTask(task);
        deleted = (List<String>) task.getResult();
        super.launch();
        // list the programs that exist after the dialog runs
        RaptorTask task2 = new ListTask();
        RaptorTaskManager.getInstance().addTask(task2);
        added = (List<String>) task2.getResult();
        // drop the entries present in both lists
        List<String> check = new Vector<String>();
        for (String s : added) {
          if (deleted.contains(s)) check.add(s);
        }
        for (String s : check) {
          added.remove(s);
          deleted.remove(s);
        }
        // Stores the type tag and both lists under GraphicalEditorController keys in the selected
        // object's dictionary, where other code can read them after the dialog closes.
        @SuppressWarnings("unchecked")
        Map<String,Object> dict = this.getDBObject().getDictionary();
        dict.put("GraphicalEditorController.type","SCHPROGRAM");
        dict.put("GraphicalEditorController.added",added);
        dict.put("GraphicalEditorController.deleted",deleted);
      }
      catch (Throwable t) {
        
      }
    }
    
	protected JComponent createEditPane(Connection connection) {
        // Shown when no database object or connection name is found, because initEditPane is then
        // never called.
        JComponent panel = new JLabel("Failed to create panel");
        try {
          // These fields are set before initEditPane runs, since subclasses read ctxt, node,
          // dbObj, connectionName, schema and version.
          ctxt = getContext();
          node = ctxt.getNode();
          if (node instanceof ViewerNode) {
              viewerNode = (ViewerNode) node;
              dbObj = viewerNode.getDBObject();
          }
          else {
              // Any node that is not a viewer node falls back to the object the action placed in
              // the context.
              dbObj = (DBObject) ctxt.getProperty("ObjectAction.DBOBJECT");
          }
          if (dbObj != null) {
              connectionName = dbObj.getConnectionName();
              schema = dbObj.getSchemaName();
              version = dbObj.getDBVersion();
          
              storedProcUpdateListener  = new ProgramPropertyPanelStoredProcUpdateListener(connectionName, version, model);
              
              if (connectionName != null) {
                panel = initEditPane();
              }
          }
        }
        catch (Throwable t) {
          // Any failure, including one inside initEditPane, is shown as stack-trace text in the
          // dialog instead of the panel.
          JTextArea ta = new JTextArea();
          StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter(sw);
          t.printStackTrace(pw);
          pw.close();
          ta.setText(sw.getBuffer().toString());
          panel = ta;
        }
		return panel;
	}

    /**
     * Detaches the listeners that initEditPane added, so the model stops notifying them after the
     * command. The null check covers a pane whose stored-procedure listener was never created.
     */
    protected void onCommandComplete() {
        if (model != null) {
            if (storedProcUpdateListener != null) {
                model.removePropertyChangeListener(storedProcUpdateListener);
            }
            if (modelChanges != null) {
                model.removePropertyChangeListener(modelChanges);
            }
        }
    }

    // override method, in oracle.dbtools.raptor.ui.actions.AbstractActionDialog
    public boolean isEnabled(Context ctxt) {
        // Compares the connection's version against 10 with DBUtil.checkVersion and also requires
        // the superclass's own check.
        DBObject dbObject = getDBObject();
        Connection con = dbObject.getConnection();
        Version minSupported = new Version("10");
        boolean enabled = DBUtil.checkVersion(con, null, minSupported);
        return enabled && super.isEnabled(ctxt);
    }

	
    /**
     * Background query that turns each row of the PROGRAM_LIST statement into an
     * OWNER.PROGRAM_NAME string, for example SCOTT.MY_PROG.
     */
    private class ListTask extends DatabaseQueryTask<List<String>> {

      public ListTask() {
        super("ListTask", IRaptorTaskRunMode.NO_GUI, false, false);
      }

      public String getConnectionName() {
        return getDBObject().getConnectionName();
      }

      public String getQuery() {
        return DBMSSchedulerCodeGenerator.getInstance().generate(getDBObject().getDBVersion(), "PROGRAM_LIST", null);
      }

      @Override
      protected List<String> doWork() throws TaskException {
        List<String> list = new Vector<String>();
        Connection connection = getDBObject().getConnection();
        // Locks the connection for the whole query; the finally block unlocks it even when the
        // query fails.
        DBUtil.getConnectionResolver().lock(connection);
        try {
          DBUtil dbUtil = DBUtil.getInstance(connection);
          // Makes query errors throw, so they reach the catch below and surface as a
          // TaskException.
          dbUtil.setRaiseError(true);
          ResultSetWrapper wrapper = dbUtil.executeOracleQuery(getQuery(), null);
          try {
            ResultSet rs = wrapper.getResultSet();
            while (rs.next()) {
              String owner = rs.getString("OWNER");
              String programName = rs.getString("PROGRAM_NAME");
              list.add(owner + "." + programName);
            }
          }
          finally {
            // Closes the result-set wrapper even when reading a row fails.
            wrapper.close();
          }
        }
        catch (Exception e) {
          throw new TaskException(e);          
        }
        finally {
          DBUtil.getConnectionResolver().unlock(connection);
        }
        return list;
      }
    }
}
