/*
 * Backs a dialog that creates a DBMS_SCHEDULER chain, creates one like an existing chain, or
 * updates one. The operation comes from the action's argument string. createControls first loads
 * the existing chain's owner, name, comments and enabled flag into fields, unless the operation is
 * CREATE_NEW. It then builds four controls from those fields. getSQL compares the submitted values
 * with those same fields and hands a model and a set of change flags to the code generator, so it
 * relies on createControls having filled them. launch lists all chains before and after the dialog
 * runs and stores the added and deleted names in the object's dictionary.
 */
package oracle.dbtools.scheduler.panels.chain;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.ide.Context;
import oracle.javatools.util.Version;

public class ChainCreateAction extends ActionDialog
{
    /**
     * These fields hold the values as loaded from the database, or just the schema for CREATE_NEW.
     * getSQL later compares the user's values against them.
     */
    String owner = null;
    String chain_name = null;
    String comments = null;
    boolean enabled = false;

    protected String getTitle() 
    {
        return SchedulerArb.getString("CHAINCREATEDIALOG_TITLE");
    }
    
    /**
     * The SQL text is looked up by key for the connection's database version with no input map; it
     * is used here for CHAIN_DATA and SCHEMAS_LIST.
     */
    protected String getQuery(Connection con,
                                       String querykey) {
        String ver = DBUtil.getDbVersion(con).toCanonicalString();
        return DBMSSchedulerCodeGenerator.getInstance().generate(ver, querykey, null);
    }
    
    private enum Operation {CREATE_NEW, CREATE_LIKE, UPDATE};
    /**
     * getArgs must be exactly a constant name such as "UPDATE"; any other string makes valueOf
     * throw IllegalArgumentException.
     */
    private Operation getOperation() {
        return Operation.valueOf(getArgs());
    }

    protected List<ActionControl> createControls(Connection con) {
        Operation operation = getOperation();

        String name = null;
        String schema = null;
        
        try
        {
            name = this.getObjectName();
        }
        catch (Exception e)
        {
            // A failed lookup becomes the literal text "null", which is then bound as OBJECT_NAME
            // in the CHAIN_DATA query rather than an SQL NULL.
            name = "null";
        }        
     
        try
        {
            schema = this.getDBObjectSchemaName();
            if (schema == null)
            {
                // If no schema name is set directly, it falls back to the DB object's own schema.
                schema = this.getDBObject().getSchemaName();
            }
        }
        catch (Exception e)
        {
            schema = "null";
        }

        // CREATE_LIKE and UPDATE both prefill from the existing chain; CREATE_NEW only seeds the
        // owner with the current schema.
        if (operation != Operation.CREATE_NEW )
        {
            // The query runs only if the connection lock is obtained. Otherwise the fields keep
            // their current values, which start as null and false.
            if (Connections.getInstance().lock(con)) {
                ResultSetWrapper rsw = null;
                try {
                    Map<String, Object> input = new HashMap<String, Object>();
                    input.put("OBJECT_NAME", name);
                    input.put("OBJECT_OWNER", schema);
                    DBUtil dbu = DBUtil.getInstance(con);
                    dbu.setRaiseError(true);
                    // Any error from the query is caught below and logged, which leaves the fields
                    // unset rather than failing the dialog.
                    rsw = dbu.executeOracleQuery(getQuery(con, "CHAIN_DATA"), input);
                    if (rsw != null)
                    {
                        ResultSet rs = rsw.getResultSet();
                        // Only the first row is read.
                        if (rs.next()) 
                        {
                            owner = rs.getString("OWNER");
                            chain_name = rs.getString("CHAIN_NAME");
                            comments = rs.getString("COMMENTS");
                            String enabled_string = rs.getString("ENABLED");
                            // Only text equal to "true" in any case gives true; for example "TRUE"
                            // gives true, while "Y" or null give false.
                            enabled = enabled_string == null ? false : Boolean.valueOf(enabled_string.toLowerCase()).booleanValue();
                        }
                    }
                }
                catch (Exception e)
                {
                  // The log message is the top frame of the exception's stack trace.
                  Logger.getLogger(this.getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(), e);
                }
                finally 
                {
                    // The result set is closed before the lock is released, and both happen in the
                    // finally block, so they run even after an error.
                    if (rsw != null) 
                    {
                        rsw.close();
                    }
                    Connections.getInstance().unlock(con);
                }
            }
        }
        else
        {
            owner = schema;
        }

        ActionControl ownerC = null;
        ActionControl chain_nameC = null;
        TextBoxActionControl commentsC = null;
        BooleanCheckBoxActionControl enabledC = null;
                
        // CREATE_LIKE starts with a blank name so that the copy needs a new one. UPDATE shows
        // owner and name as read-only text boxes because they identify the chain being altered.
        switch (operation) 
        {
          case CREATE_NEW:
            ownerC = new SqlComboBoxActionControl(ChainPropertyPanelModel.OWNER, SchedulerArb.getString("CHAINPANEL_SCHEMA_LABEL"), con, getQuery(con, "SCHEMAS_LIST"), null, owner);
            chain_nameC = new TextBoxActionControl(ChainPropertyPanelModel.NAME, SchedulerArb.getString("CHAINPANEL_NAME_LABEL"), chain_name);
            commentsC = new TextBoxActionControl(ChainPropertyPanelModel.COMMENTS, SchedulerArb.getString("CHAINPANEL_DESC_LABEL"), comments);
            enabledC = new BooleanCheckBoxActionControl(ChainPropertyPanelModel.ENABLED, SchedulerArb.getString("CHAINPANEL_ENABLED_LABEL"), enabled);

            break;
          case CREATE_LIKE: 
            ownerC = new SqlComboBoxActionControl(ChainPropertyPanelModel.OWNER, SchedulerArb.getString("CHAINPANEL_SCHEMA_LABEL"), con, getQuery(con, "SCHEMAS_LIST"), null, owner);
            chain_nameC = new TextBoxActionControl(ChainPropertyPanelModel.NAME, SchedulerArb.getString("CHAINPANEL_NAME_LABEL"), "");
            commentsC = new TextBoxActionControl(ChainPropertyPanelModel.COMMENTS, SchedulerArb.getString("CHAINPANEL_DESC_LABEL"), comments);
            enabledC = new BooleanCheckBoxActionControl(ChainPropertyPanelModel.ENABLED, SchedulerArb.getString("CHAINPANEL_ENABLED_LABEL"), enabled);

            break;
          case UPDATE: 
            ownerC = new TextBoxActionControl(ChainPropertyPanelModel.OWNER, SchedulerArb.getString("CHAINPANEL_SCHEMA_LABEL"), owner);
            ownerC.setEditable(false);
            chain_nameC = new TextBoxActionControl(ChainPropertyPanelModel.NAME, SchedulerArb.getString("CHAINPANEL_NAME_LABEL"), chain_name);
            chain_nameC.setEditable(false);
            commentsC = new TextBoxActionControl(ChainPropertyPanelModel.COMMENTS, SchedulerArb.getString("CHAINPANEL_DESC_LABEL"), comments);
            enabledC = new BooleanCheckBoxActionControl(ChainPropertyPanelModel.ENABLED, SchedulerArb.getString("CHAINPANEL_ENABLED_LABEL"), enabled);
            break;  
        }


        // Each control is keyed by a ChainPropertyPanelModel constant, which getSQL uses to read
        // the submitted values back.
        List<ActionControl> l = new ArrayList<ActionControl>();
        l.add(ownerC);
        l.add(chain_nameC);
        l.add(commentsC);
        l.add(enabledC);

        return l;
    }

    protected String getSQL(Values values)
    {
        Operation operation = getOperation();
        // The version comes from the DB object here, not from DBUtil as in getQuery.
        String ver = getDBObject().getDBVersion();
        
        DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();

        String newOwner = values.get(ChainPropertyPanelModel.OWNER);
        String newName = values.get(ChainPropertyPanelModel.NAME);
        String newComments = values.get(ChainPropertyPanelModel.COMMENTS);
        String newEnabled = values.get(ChainPropertyPanelModel.ENABLED);


        if (newOwner != null)
        {
            if (newOwner.length() == 0)
            {
                newOwner = null; // treat empty strings as null (for difference comparison)
            }
        }

        if (newName != null)
        {
            if (newName.length() == 0)
            {
                newName = null; // treat empty strings as null (for difference comparison)
            }
        }

        Map<String, Object> model = new TreeMap<String, Object>();
        model.put(ChainPropertyPanelModel.OWNER, newOwner);
        model.put(ChainPropertyPanelModel.NAME, newName);
        // Single quotes are doubled for SQL literals, so it's becomes it''s. The change flag below
        // still compares the unescaped text against the loaded comments.
        model.put(ChainPropertyPanelModel.COMMENTS,newComments == null ? null : newComments.replaceAll("'", "''"));
        // Enabled is stored as a Boolean rather than text, and a missing value gives false.
        model.put(ChainPropertyPanelModel.ENABLED, newEnabled == null ? false : Boolean.valueOf(newEnabled).booleanValue());

        // Change flags are kept only for owner, name and comments; enabled reaches the generator
        // through the model alone.
        Map<String, Object> changes = new TreeMap<String, Object>();
        // Each flag is true unless both values are equal or both are null.
        changes.put(ChainPropertyPanelModel.OWNER, Boolean.valueOf(!equals(newOwner, owner)));
        changes.put(ChainPropertyPanelModel.NAME, Boolean.valueOf(!equals(newName, chain_name)));
        changes.put(ChainPropertyPanelModel.COMMENTS, Boolean.valueOf(!equals(newComments, comments)));

        Map<String, Object> input_map = new TreeMap<String, Object>();
        // The generator receives both maps under the keys "model" and "changes".
        input_map.put("model", model);
        input_map.put("changes", changes);


        String sql = null;
        switch (operation) 
        {
          // CREATE_NEW and CREATE_LIKE share the CHAIN_CREATE template; UPDATE uses CHAIN_UPDATE.
          case CREATE_NEW:
              sql = generator.generate(ver, "CHAIN_CREATE", input_map);
            break;
        case CREATE_LIKE:
              sql = generator.generate(ver, "CHAIN_CREATE", input_map);
            break;
        case UPDATE:
              sql = generator.generate(ver, "CHAIN_UPDATE", input_map);
            break;
        }

        return sql;
    }

    /**
     * Two nulls are equal, and null against a value is not, so a field that is null on both sides
     * is not reported as changed.
     */
    private static Boolean equals(Object a, Object b) {
        // For example, ("A","A") gives true through equals, (null,null) gives true through ==, and
        // ("A",null) gives false.
        return (a != null && b != null ? Boolean.valueOf(a.equals(b)) : Boolean.valueOf(a == b));
    }

    public ChainCreateAction() {
        super();
        setSqlEditingEnabled(false);
    }

    @Override
    public void launch() {
    	try {
    	// Takes a snapshot of chain names, each as OWNER.CHAIN_NAME, before the dialog runs.
    	RaptorTask list = new ListTask();
        RaptorTaskManager.getInstance().addTask(list);
        List<String> oldChains = (List<String>) list.getResult();
      
        // The dialog runs between the two listings, so their difference reflects what it did to
        // the set of chains.
        super.launch();

        list = new ListTask();
        RaptorTaskManager.getInstance().addTask(list);
        List<String> newChains = (List<String>) list.getResult();
        
        // Names found in both lists are removed from each, which leaves newChains holding only
        // added names and oldChains only deleted ones. For example, old [S.A, S.B] and new [S.A,
        // S.C] give added [S.C] and deleted [S.B].
        List<String> both = new Vector<String>();
        for (final String chain: newChains) {
            if (oldChains.contains(chain)) {
                both.add(chain);
            }
        }
        // Common entries are collected first and removed afterwards, because removing from
        // newChains while iterating it would fail.
        for (final String chain: both) {
            newChains.remove(chain);
            oldChains.remove(chain);
        }

        @SuppressWarnings("unchecked")
        Map<String,Object> dict = getDBObject().getDictionary();      
        // The dictionary entries report the result under the GraphicalEditorController keys, with
        // type SCHCHAIN.
        dict.put("GraphicalEditorController.type", "SCHCHAIN");
        dict.put("GraphicalEditorController.added", newChains);
        dict.put("GraphicalEditorController.deleted", oldChains);

        } catch (Throwable error) {
	        error.printStackTrace();
        }        
    }


    
    @Override
    public boolean isEnabled(Context context) {
        // The action is enabled only when checkVersion passes for version 10 on the object's
        // connection and the superclass also allows it.
        Version v10 = new Version("10");
        return DBUtil.checkVersion(getDBObject().getConnection(), null, v10) && 
               super.isEnabled(context);
    }

    /**
     * This background task returns every chain from the CHAIN_LIST query for the object's database
     * version, each as OWNER.CHAIN_NAME.
     */
    private class ListTask extends DatabaseQueryTask<List<String>> {
        public ListTask() {
            super("ListTask", IRaptorTaskRunMode.NO_GUI, false, false);
        }

        public String getConnectionName() {
            return ChainCreateAction.this.getDBObject().getConnectionName();
        }

        public String getQuery() {
            return DBMSSchedulerCodeGenerator.getInstance().generate(ChainCreateAction.this.getDBObject().getDBVersion(), "CHAIN_LIST", null);
        }

        protected List<String> doWork() throws TaskException {
          // A mutable list is returned because launch removes entries from it.
          List<String> chains = new Vector<String>();  
          Connection con = ChainCreateAction.this.getDBObject().getConnection();
          // The connection stays locked for the whole query and is unlocked in the outer finally,
          // even if the query fails.
          DBUtil.getConnectionResolver().lock(con);
          try {
              DBUtil dbu = DBUtil.getInstance(con);
              ResultSetWrapper rsw = dbu.executeOracleQuery(getQuery(), null);
              try {
                  ResultSet rs = rsw.getResultSet();
                  while (rs.next()) {
                      // For example, owner S and chain C give "S.C".
                      chains.add(rs.getString("OWNER")+"."+rs.getString("CHAIN_NAME"));
                  }
              } catch (Exception e) {
                  // Errors while reading rows are wrapped in TaskException; the result set is
                  // still closed in the finally block.
                  throw new TaskException(e);
              } finally {
                  if (rsw != null)
                      rsw.close();
              }
          } finally {
              DBUtil.getConnectionResolver().unlock(con);
          }
          return chains;
        }
    }
}
