/*
 * Drives a dialog that creates, copies or alters a scheduler database destination; the operation
 * comes from the action's argument string. createControls reads the existing destination's row
 * into the instance fields, which then serve both as the control defaults and as the baseline that
 * getSQL compares the submitted values against. getSQL builds a "model" map of the inputs and a
 * per-field "changes" map, then hands both to the code generator under a template chosen by the
 * operation. launch lists all destinations before and after running the dialog and stores the
 * difference in the object's dictionary for the graphical editor. isEnabled makes the action
 * available only when DBUtil.checkVersion accepts 11.2 for the object's connection.
 */
package oracle.dbtools.scheduler.panels.dbdestination;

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
import oracle.dbtools.scheduler.dialogs.job.JobCreateAction;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.ide.Context;
import oracle.javatools.util.Version;

public class DBDestinationCreateAction extends ActionDialog
{
    /**
     * Values read from the existing destination in createControls; they seed the controls and are
     * compared with the submitted inputs in getSQL. For CREATE_NEW only owner is set (to the
     * current schema), so the other fields stay at their initial values.
     */
    String owner = null;
    String dest_name = null;
    String connect_info = null;
    String agent = null;
    /**
     * Starts as false, but becomes null when the loaded ENABLED column is null, so it is
     * effectively tri-state.
     */
    Boolean enabled = false;
    String comments = null;

    public DBDestinationCreateAction() {
        setSqlEditingEnabled(false);
    }
        
    @Override
        protected String getTitle() {
        return SchedulerArb.getString("DB_DESTINATION_CREATE_TITLE");
    }
    
    private enum Operation 
    {    
        CREATE_NEW,
        CREATE_LIKE,
        UPDATE
    }
    
    /**
     * Parses the action argument by exact enum name; an argument that is not CREATE_NEW,
     * CREATE_LIKE or UPDATE makes valueOf throw, and a null argument throws as well.
     */
    private Operation getOperation() 
    {
        return Operation.valueOf(getArgs());
    }
        
    @Override
    protected String getQuery(Connection connection, String name) 
    {
        // The canonical database version chooses which generator template applies. The name is
        // the template key, and no data model is passed.
        String version = DBUtil.getDbVersion(connection).toCanonicalString();
        DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
        return generator.generate(version, name, null);
    }    
    
    @Override
        protected List<ActionControl> createControls(Connection connection) 
    {        
        ActionControl ownerControl = null;
        ActionControl destNameControl = null;
        TextBoxActionControl connectInfoControl = null;
        SqlComboBoxActionControl agentControl = null;
        BooleanCheckBoxActionControl enablerControl = null;
        TextBoxActionControl commentsControl = null;
        
        Operation op = getOperation();        
        String object_name;
        // Any failure here yields the literal text "null", which is later bound as OBJECT_NAME, so
        // the lookup quietly finds no row instead of aborting the dialog.
        try {
          object_name = getObjectName();
        } catch(Exception e) {
          object_name = "null";
        }
              
        String schemaname;
        try {
          // Falls back to the DB object's own schema when the direct lookup returns null; an
          // exception at either step yields the text "null" instead.
          schemaname = getDBObjectSchemaName();
          if (schemaname==null)
            schemaname = getDBObject().getSchemaName();
        } catch(Exception e) {
          schemaname = "null";
        }
        
        // CREATE_LIKE and UPDATE both prefill from the existing destination. If the connection
        // lock cannot be taken, the query is skipped and the fields keep their defaults without
        // any message.
        if(op != Operation.CREATE_NEW)
        {
            if(Connections.getInstance().lock(connection))
            {
               ResultSetWrapper rsw = null;
               try
               {
                  Map<String, String> binds = new HashMap<String, String>();
                  binds.put("OBJECT_NAME", object_name);
                  binds.put("OBJECT_OWNER", schemaname);
                  DBUtil dbUtil = DBUtil.getInstance(connection);
                  // Makes query errors surface as exceptions, so they reach the catch below and
                  // are logged.
                  dbUtil.setRaiseError(true);
                  rsw = dbUtil.executeOracleQuery(getQuery(connection, "DB_DESTINATION_DATA"), binds);
                  if(rsw != null)
                  {
                     ResultSet rs = rsw.getResultSet();
                     // Only the first row is used; with no row every field keeps its previous
                     // value.
                     if(rs.next())
                     {
                         this.owner = rs.getString("OWNER");
                         this.dest_name = rs.getString("DESTINATION_NAME");
                         this.connect_info = rs.getString("CONNECT_INFO");
                         this.agent = rs.getString("AGENT");
                         // Null maps to null, "TRUE" in any letter case maps to true, and any
                         // other text maps to false.
                         this.enabled = ( rs.getString("ENABLED") == null ) ? null :  rs.getString("ENABLED").equalsIgnoreCase("TRUE") ;
                         this.comments = rs.getString("COMMENTS");                      
                     }
                  }
               }
               catch (Exception e)
               {
                   // The log message is the top stack frame. Fields assigned before the failure
                   // keep their new values, so a failure partway through leaves a partial prefill.
                   Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
               }
               finally
               {
                   if(rsw != null)
                      rsw.close();
                   // Runs in finally, so the lock taken above is released even when the query or
                   // the result-set read throws.
                   Connections.getInstance().unlock(connection);
               }
            }
        }
        else
            this.owner = schemaname;

        // CREATE_NEW and CREATE_LIKE offer the owner as a combo filled from the schema list.
        // CREATE_LIKE clears the name so the copy needs a new one. UPDATE shows owner and name as
        // read-only text, because together they identify the destination being altered.
        switch(op) {
        case CREATE_NEW:
            // For CREATE_NEW the fields other than owner were never loaded, so those controls
            // start empty apart from the check box, which starts unticked.
            ownerControl = new SqlComboBoxActionControl("owner", 
                                                        SchedulerArb.getString("DB_DESTINATION_OWNER_LABEL"), 
                                                        connection, 
                                                        getQuery(connection, "SCHEMAS_LIST"), 
                                                        null, 
                                                        owner);
            destNameControl = new TextBoxActionControl("destination_name",
                                                       SchedulerArb.getString("DB_DESTINATION_DESTINATION_NAME_LABEL"), 
                                                       this.dest_name);
            connectInfoControl = new TextBoxActionControl("connect_info",
                                                          SchedulerArb.getString("DB_DESTINATION_CONNECTION_INFO_LABEL"),
                                                          this.connect_info);
            agentControl = new SqlComboBoxActionControl("agent",
                                                        SchedulerArb.getString("DB_DESTINATION_AGENT_LABEL"),
                                                        connection, 
                                                        getQuery(connection, "AGENT_LIST"), 
                                                        this.agent);
            enablerControl = new BooleanCheckBoxActionControl("enabled", 
                                                              SchedulerArb.getString("DB_DESTINATION_ENABLED_LABEL"), 
                                                              this.enabled);
            commentsControl = new TextBoxActionControl("comments",
                                                       SchedulerArb.getString("DB_DESTINATION_COMMENTS_LABEL"),
                                                       this.comments);
            break;
        case CREATE_LIKE:
            ownerControl = new SqlComboBoxActionControl("owner", 
                                                        SchedulerArb.getString("DB_DESTINATION_OWNER_LABEL"), 
                                                        connection, 
                                                        getQuery(connection, "SCHEMAS_LIST"), 
                                                        null,
                                                        owner);
            // Only the name is blanked; every other value is copied from the source destination.
            destNameControl = new TextBoxActionControl("destination_name",
                                                       SchedulerArb.getString("DB_DESTINATION_DESTINATION_NAME_LABEL"), "");
            connectInfoControl = new TextBoxActionControl("connect_info",
                                                          SchedulerArb.getString("DB_DESTINATION_CONNECTION_INFO_LABEL"),
                                                          this.connect_info);
            agentControl = new SqlComboBoxActionControl("agent",
                                                        SchedulerArb.getString("DB_DESTINATION_AGENT_LABEL"),
                                                        connection, 
                                                        getQuery(connection, "AGENT_LIST"), 
                                                        this.agent);
            enablerControl = new BooleanCheckBoxActionControl("enabled", 
                                                              SchedulerArb.getString("DB_DESTINATION_ENABLED_LABEL"), 
                                                              this.enabled);
            commentsControl = new TextBoxActionControl("comments",
                                                       SchedulerArb.getString("DB_DESTINATION_COMMENTS_LABEL"),
                                                       this.comments); 
            break;
        case UPDATE:
            // A plain text box rather than a schema combo; it is made read-only on the next line.
            ownerControl = new TextBoxActionControl("owner",
                                                       SchedulerArb.getString("DB_DESTINATION_OWNER_LABEL"), 
                                                       this.owner);
            ownerControl.setEditable(false);
            destNameControl = new TextBoxActionControl("destination_name",
                                                       SchedulerArb.getString("DB_DESTINATION_DESTINATION_NAME_LABEL"), 
                                                       this.dest_name);
            destNameControl.setEditable(false);
            connectInfoControl = new TextBoxActionControl("connect_info",
                                                          SchedulerArb.getString("DB_DESTINATION_CONNECTION_INFO_LABEL"), 
                                                          this.connect_info);
            agentControl = new SqlComboBoxActionControl("agent",
                                                        SchedulerArb.getString("DB_DESTINATION_AGENT_LABEL"),
                                                        connection, 
                                                        getQuery(connection, "AGENT_LIST"), 
                                                        this.agent);
            enablerControl = new BooleanCheckBoxActionControl("enabled", 
                                                              SchedulerArb.getString("DB_DESTINATION_ENABLED_LABEL"), 
                                                              this.enabled); 
            commentsControl = new TextBoxActionControl("comments",
                                                       SchedulerArb.getString("DB_DESTINATION_COMMENTS_LABEL"), 
                                                       this.comments);
            break;
        }

        // The first constructor argument of each control ("owner", "destination_name", and so on)
        // is the key that getSQL reads back from its inputs.
        List<ActionControl> actionControls = new ArrayList<ActionControl>();
        actionControls.add(ownerControl);
        actionControls.add(destNameControl);
        actionControls.add(connectInfoControl);
        actionControls.add(agentControl);
        actionControls.add(enablerControl);
        actionControls.add(commentsControl);
        return actionControls;
        }
  
    @Override
        protected String getSQL(Values inputs) 
    {
        Operation op = getOperation();        
        // The version comes from the DB object here, whereas getQuery takes it from the
        // connection.
        String version = getDBObject().getDBVersion();
        String owner =  inputs.get("owner");
        String dest_name =  inputs.get("destination_name");
        String connect_info =  inputs.get("connect_info");
        String agent =  inputs.get("agent");
        // A missing value gives false, and only "true" in any letter case gives true.
        Boolean enabled = inputs.get("enabled") == null ? false : inputs.get("enabled").equalsIgnoreCase("true");
        String comments =  inputs.get("comments");

        // Empty text is turned into null, so a cleared field reaches the template as null and is
        // compared as unset.
        owner = (owner != null && owner.length() == 0) ? null : owner;
        dest_name = (dest_name != null && dest_name.length() == 0) ? null : dest_name;
        connect_info = (connect_info != null && connect_info.length() == 0) ? null : connect_info;
        agent = (agent != null && agent.length() == 0) ? null : agent;
        comments = (comments != null && comments.length() == 0) ? null : comments;
        
        Map<String, Object> model = new TreeMap<String, Object>();
        model.put("owner", owner);
        model.put("destination_name", dest_name);
        // connect_info and comments go through JobCreateAction.checkQuotes only in the model; the
        // change flags below compare the raw values.
        model.put("connect_info", JobCreateAction.checkQuotes(connect_info));
        model.put("agent", agent);
        model.put("enabled", enabled);
        model.put("comments", JobCreateAction.checkQuotes(comments));  

        // Each flag is true unless the input equals the loaded value. Because the equals helper
        // treats a null on either side as unequal, a field that is null in both places is still
        // flagged; for example, empty comments with null loaded comments gives changes.comments =
        // true.
        Map<String, Object> changes = new TreeMap<String, Object>();
        changes.put("owner", !equals(owner, this.owner));
        changes.put("destination_name", !equals(dest_name, this.dest_name));      
        changes.put("connect_info", !equals(connect_info, this.connect_info));
        changes.put("agent", !equals(agent, this.agent));
        changes.put("enabled", !equals(enabled, this.enabled));
        changes.put("comments", !equals(comments, this.comments));
        
        // The templates receive exactly two entries: "model" holds the values and "changes" holds
        // the per-field flags.
        Map<String, Object> data = new TreeMap<String, Object>();
        data.put("model", model);
        data.put("changes", changes);
        
        DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance(); 
        String sql = null;
        
        // CREATE_NEW and CREATE_LIKE share the create template; UPDATE uses the update template.
        // The generated SQL is returned as is, including null if the generator returns null.
        switch(op) {
        case CREATE_NEW:
            sql = generator.generate(version, "DB_DESTINATION_CREATE", data);
            break;
        case CREATE_LIKE:
            sql = generator.generate(version, "DB_DESTINATION_CREATE", data);
            break;
        case UPDATE:
            sql = generator.generate(version, "DB_DESTINATION_UPDATE", data);
            break;
        }
        return sql;
    }
    
    /**
     * Null-hostile comparison: ("A","A") gives true, while ("A",null), (null,"A") and (null,null)
     * all give false. With two parameters it is a separate static method and does not override
     * Object.equals.
     */
    private static Boolean equals(Object o1, Object o2) 
    {
        return o1 != null && o2 != null ? o1.equals(o2) : false; 
    }
    
    
    /**
     * Takes a snapshot of all destinations before and after the dialog runs, so that the
     * dictionary records which ones were added or dropped.
     */
    @Override
        public void launch() 
    {        
        try
        {
            // Get list of DBDestinations (_before_)
            RaptorTask list = new ListTask();
            RaptorTaskManager.getInstance().addTask(list);
            List<String> oldlist = (List<String>) list.getResult();
              
            super.launch();
              
            // Get list of DBDestinations (_after_)
            list = new ListTask();
            RaptorTaskManager.getInstance().addTask(list);
            List<String> newlist = (List<String>) list.getResult();
  
            // Entries present both before and after are neither added nor deleted
            List<String> noUse = new Vector<String>();
            // Example: before [S.A, S.B] and after [S.A, S.C] gives noUse [S.A], added [S.C] and
            // deleted [S.B]. Matches are first collected into noUse and removed in a second loop,
            // so neither list is changed while it is being iterated.
            for (String s: newlist) 
            {
                if (oldlist.contains(s)) 
                    noUse.add(s);
            }
            for(String s: noUse) 
            {
                newlist.remove(s);
                oldlist.remove(s);
            } 
            
            // Record added and deleted destinations for the graphical editor
            Map<String, Object> dict = getDBObject().getDictionary();
            dict.put("GraphicalEditorController.type", "SCHDBDESTINATION");
            dict.put("GraphicalEditorController.added", newlist);
            dict.put("GraphicalEditorController.deleted", oldlist);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
  
    @Override
        public boolean isEnabled(Context context) 
    {
        Version version = new Version("11.2");  
        boolean b = DBUtil.checkVersion(getDBObject().getConnection(), null, version);
        return b && super.isEnabled(context);
    }

    /**
     * Background task without UI that returns every destination as "OWNER.DESTINATION_NAME". It
     * uses the DB object's connection and the version-specific list template.
     */
    private class ListTask extends DatabaseQueryTask<List<String>> 
    {
        public ListTask() 
        {
            super("ListTask", IRaptorTaskRunMode.NO_GUI, false, false);
        }
  
        public String getConnectionName() 
        {
            return getDBObject().getConnectionName();
        }
  
        public String getQuery()  
        {
            return DBMSSchedulerCodeGenerator.getInstance().generate(getDBObject().getDBVersion(), "DB_DESTINATION_LIST", null);
        }
  
        @Override
            protected List<String> doWork() throws TaskException 
        {
            List<String> result = new Vector<String>();
            Connection conn     = getDBObject().getConnection();
            // The lock is held for the whole query and released in the outer finally; any
            // Throwable is rethrown wrapped in a TaskException.
            DBUtil.getConnectionResolver().lock(conn);
            try 
            {
                DBUtil dbUtil = DBUtil.getInstance(conn);
                dbUtil.setRaiseError(true);
                ResultSetWrapper rsw = dbUtil.executeOracleQuery(getQuery(), null);
                if(rsw != null) 
                {
                  try {
                    ResultSet rs = rsw.getResultSet();
                    while(rs.next()) 
                    {
                      // Builds entries such as "X.D1". A null column becomes the text "null"
                      // through string concatenation.
                      result.add(rs.getString("OWNER")+"."+rs.getString("DESTINATION_NAME"));
                    }
                  }
                  finally
                  {
                    // Closes the result set before the outer finally releases the connection lock.
                    rsw.close();
                  }
                }
             }
           catch (Throwable t) 
           {
             throw new TaskException(t);
           }
           finally 
           {
             DBUtil.getConnectionResolver().unlock(conn);
           }

           return result;
         }
    }
}
