/*
 * Builds an owner, name and comments dialog for a scheduler schedule and generates the statement
 * that creates or updates it. The operation comes from the dialog arguments. createControls first
 * loads baseline data under a connection lock, either the existing schedule's owner, name and
 * comments or, for a new schedule, a user value from the schema list, and stores it in fields. It
 * then builds three controls whose defaults and editability depend on the operation. getSQL reads
 * the entered values, normalizes and escapes them, compares them with the stored baseline and
 * passes the model and change flags to the code generator.
 */
package oracle.dbtools.scheduler.panels.schedule;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;

/**
 * This class provides a single UI component for creating or updating a schedule.
 */
public class ScheduleCreateAction
  extends ActionDialog
{
  /**
   * Baseline values filled by createControls; getSQL compares the dialog's values against them,
   * and they stay null if loading fails or the lock is not granted.
   */
  String owner = null;
  String schedule_name = null;
  String comments = null;

  /****************************************
   * ActionDialog implementation
   ***************************************/
  @Override
  protected String getTitle() {
    return SchedulerArb.getString("SCHEDULECREATEDIALOG_TITLE");
  }

  private enum Operation { CREATE_NEW, CREATE_LIKE, UPDATE };
  private Operation getOperation() {
    // valueOf needs the dialog argument to be exactly CREATE_NEW, CREATE_LIKE or UPDATE; any other
    // string throws IllegalArgumentException and null throws NullPointerException.
    return Operation.valueOf(getArgs());
  }

  /**
   * Get the named query for the DB version of the given connection
   */
  @Override
  protected String getQuery(Connection connection, String name)
  {
    String dbVersion = DBUtil.getDbVersion(connection).toCanonicalString();
    DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
    return generator.generate(dbVersion, name, null );
  }

  @Override
  protected List<oracle.dbtools.raptor.ui.actions.ActionControl> createControls(Connection connection) {
    // check the operation that have been passed in
    Operation op = getOperation();
    // get the object_name and the object_owner
    String object_name;
    try {
      object_name = getObjectName();
    } catch (Exception e) {
      // If the lookup throws, the literal text "null" is used in its place rather than a Java
      // null.
      object_name="null";
    }
    String object_owner;
    try {
      object_owner = getDBObjectSchemaName();
    } catch(Exception e) {
      object_owner="null";
    }

    // Except for a new schedule, load owner, name and comments of the existing schedule
    if (op != Operation.CREATE_NEW)
    {
      // Data is loaded only when the lock is granted; the finally block closes the result set and
      // releases the lock whether or not the query succeeds.
      if ( Connections.getInstance().lock(connection) )
      {
         ResultSetWrapper rsw = null;
         try {
           Map bindMap = new HashMap();
           bindMap.put("OBJECT_NAME",object_name);
           bindMap.put("OBJECT_OWNER",object_owner);
           DBUtil util = DBUtil.getInstance(connection);
           util.setRaiseError(true);
           
           // Binds the selected object's name and owner; only the first returned row is read.
           rsw = util.executeOracleQuery(getQuery(connection, "SCHEDULE_DATA"), bindMap);
           if (rsw != null)
           {
             ResultSet rs = rsw.getResultSet();
             if (rs.next()) {
               owner = rs.getString("OWNER");
               schedule_name = rs.getString("SCHEDULE_NAME");
               comments = rs.getString("COMMENTS");
             }
           }
         }   
         catch(Exception ex)
         {
           // Failures are logged as warnings and not rethrown, so the dialog still opens with
           // whatever fields were set.
           Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
         }
         finally
         {
           if (rsw != null)
           {
             rsw.close();
           }
           Connections.getInstance().unlock(connection);
         }
       }
    }
    else
    {
      if ( Connections.getInstance().lock(connection) )
      {
         ResultSetWrapper rsw = null;
         try {
           Map bindMap = new HashMap();
           DBUtil util = DBUtil.getInstance(connection);
           util.setRaiseError(true);
           rsw = util.executeOracleQuery(getQuery(connection, "SCHEMAS_LIST"), bindMap);
           if (rsw != null)
           {
             ResultSet rs = rsw.getResultSet() ;
             if (rs.next()) {
               // For a new schedule the first row's user column becomes the owner baseline, while
               // the name and comments baselines stay null.
               owner = rs.getString("user");
             }
           }
         }
         catch(Exception ex)
         {

           Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
         }

         finally
         {
           if (rsw != null)
           {
             rsw.close();
           }
           Connections.getInstance().unlock(connection);
         }
       }
    }
    // Create a bunch of controls for the action dialog
    ActionControl ownerCntrl        = null;
    ActionControl nameCntrl         = null;
    TextBoxActionControl  commentsCntrl      = null;


    // Add the controls for the operation
    switch (op)
    {
    // Copy: the owner list defaults to the loaded owner, the name starts blank so a new one must
    // be typed, and the loaded comments are reused.
    case CREATE_LIKE:
      ownerCntrl           = new SqlComboBoxActionControl("owner",
                                                          oracle.dbtools.scheduler.SchedulerArb.getString("CREDENTIALPANEL_SCHEMA_LABEL"),
                                                          connection, getQuery(connection, "SCHEMAS_LIST"), null, owner);
      nameCntrl            = new TextBoxActionControl("name",
                                                      oracle.dbtools.scheduler.SchedulerArb.getString("CREDENTIALPANEL_NAME_LABEL"), "");
      commentsCntrl        = new TextBoxActionControl("comments",
                                                      oracle.dbtools.scheduler.SchedulerArb.getString("CREDENTIALPANEL_DESC_LABEL"),
                                                      comments);
      
      break;
      // New: the owner list defaults to the selected object's schema, not the owner loaded above;
      // name and comments start from their baselines, which are null here.
      case CREATE_NEW:
      ownerCntrl           = new SqlComboBoxActionControl("owner",
                                                          oracle.dbtools.scheduler.SchedulerArb.getString("CREDENTIALPANEL_SCHEMA_LABEL"),
                                                          connection, getQuery(connection, "SCHEMAS_LIST"), null, object_owner);
      nameCntrl            = new TextBoxActionControl("name",
                                                      oracle.dbtools.scheduler.SchedulerArb.getString("CREDENTIALPANEL_NAME_LABEL"), schedule_name);
      commentsCntrl        = new TextBoxActionControl("comments",
                                                      oracle.dbtools.scheduler.SchedulerArb.getString("CREDENTIALPANEL_DESC_LABEL"),
                                                      comments);
      break;
    // Update: owner and name are read-only, so only the comments can differ from the loaded
    // schedule.
    case UPDATE:
      ownerCntrl           = new TextBoxActionControl("owner",
                                                      oracle.dbtools.scheduler.SchedulerArb.getString("CREDENTIALPANEL_SCHEMA_LABEL"),
                                                      owner);
      ownerCntrl.setEditable(false);
      nameCntrl            = new TextBoxActionControl("name",
                                                      oracle.dbtools.scheduler.SchedulerArb.getString("CREDENTIALPANEL_NAME_LABEL"), schedule_name);
      nameCntrl.setEditable(false);
      commentsCntrl        = new TextBoxActionControl("comments",
                                                      oracle.dbtools.scheduler.SchedulerArb.getString("CREDENTIALPANEL_DESC_LABEL"),
                                                      comments);
      break;
    }
    
    // Add controls to the basic panel
    List<oracle.dbtools.raptor.ui.actions.ActionControl> controls = new ArrayList<oracle.dbtools.raptor.ui.actions.ActionControl>();
    // Order here sets the order of the controls passed back to the dialog: owner, name, comments.
    controls.add(ownerCntrl);
    controls.add(nameCntrl);
    controls.add(commentsCntrl);
    return controls;
  }

  protected String getSQL(oracle.dbtools.raptor.ui.actions.ActionDialog.Values values) {
    // check the operation that have been passed in
    Operation op = getOperation();
    // Get db version
    String version = getDBObject().getDBVersion();
    DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();

    // values from dialog
    String owner_s = values.get("owner");
    String schedule_name_s = values.get("name");
    String comments_S = values.get("comments");
    // Empty owner and name become null so a cleared field compares equal to a null baseline; empty
    // comments are not changed this way.
    if(owner_s!=null && owner_s.length()==0) {
      owner_s=null;
    }
    if(schedule_name_s!=null && schedule_name_s.length()==0) {
      schedule_name_s=null;
    }
    // populate model
    Map model=new TreeMap();
    model.put("owner", owner_s);
    model.put("name", schedule_name_s);
    // Single quotes are doubled for the generated SQL, so it's becomes it''s; the change check
    // below compares the unescaped text.
    model.put("comments", comments_S == null ? null : comments_S.replaceAll("'", "''"));
    
    // check to see if the arguments have changed
    Map changes=new TreeMap();
    // Each flag is true when the entered value differs from the baseline; owner HR entered against
    // a loaded HR gives false, and any name typed in CREATE_LIKE or CREATE_NEW against a null
    // baseline gives true.
    changes.put("owner",  !equals(owner_s, owner));
    changes.put("name",  !equals(schedule_name_s, schedule_name));
    changes.put("comments",  !equals(comments_S, comments));
    Map argMap=new TreeMap();
    argMap.put("model",model);
    argMap.put("changes",changes);

    String objectSql=null;
    switch (op)
    {
      case UPDATE:
          objectSql=generator.generate(version, "SCHEDULE_UPDATE", argMap);
      break;
      // Both create operations use the SCHEDULE_CREATE template with the same arguments; they
      // differ from UPDATE only in the template name.
      case CREATE_LIKE:
        objectSql=generator.generate(version, "SCHEDULE_CREATE", argMap);
      break;

      case CREATE_NEW:
          objectSql=generator.generate(version, "SCHEDULE_CREATE", argMap);
      break;
    }
    return objectSql;
  }

  /**
   * Two nulls are equal, and null against a value is not, so a field that is null both in the
   * dialog and in the loaded data is not flagged as changed.
   */
  private static Boolean equals(Object s1, Object s2){
    if (s1==null || s2==null){
      return Boolean.valueOf(s1==s2);
    }
    return s1.equals(s2);
  }
}
