/*
 * Builds the dialog that creates, copies or updates a scheduler job, and turns the user's entries
 * into generated scheduler script. The operation comes from the dialog's argument string.
 * createControls first remembers the schema and name of the object the dialog was opened on. It
 * then loads either that job's current attributes or the first row of the schema list, and builds
 * the controls for the operation. getSQL reads the entered values back by the
 * JobPropertyPanelModel keys and flags which ones differ from the loaded attributes. It then
 * passes both maps to the generator template chosen by the operation, so the fields set in
 * createControls decide the change flags and the old_owner and old_name values.
 */
package oracle.dbtools.scheduler.panels.job;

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
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.TextAreaActionControl;

public class JobCreateAction extends ActionDialog
{
  /**
   * Attributes of the job as loaded from the database in createControls; getSQL compares the
   * entered values against them to build the change flags, and they stay null when nothing was
   * loaded.
   */
  String owner = null;
  String job_name = null;
  /**
   * Schema and name of the object the dialog was opened on, or the string "null" when they could
   * not be read; getSQL hands them to the templates as old_owner and old_name.
   */
  String old_owner = null;
  String old_job_name = null;
  String job_class = null;
  String job_type = null;
  String job_action = null;
  String comments = null;

  protected String getTitle()
  {
    return SchedulerArb.getString("JOBCREATEDIALOG_TITLE");
  }


  private static enum Operation
  {
    CREATE_NEW, CREATE_LIKE, UPDATE
  }


  /**
   * Enum valueOf throws IllegalArgumentException unless the argument is exactly CREATE_NEW,
   * CREATE_LIKE or UPDATE, and NullPointerException if it is null.
   */
  private Operation getOperation()
  {
    return Operation.valueOf(getArgs());
  }



  /**
   * Gets a query's text by running the named generator template with no model for the connection's
   * canonical database version, so each query can differ by version.
   */
  protected String getQuery(Connection conn, String template)
  {
    String dbVersion = DBUtil.getDbVersion(conn).toCanonicalString();
    DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
    return generator.generate(dbVersion, template, null);
  }


  protected List<ActionControl> createControls(Connection conn)
  {
    // The operation is read again in getSQL from the same argument, so both methods agree on the
    // mode.
    Operation operation = getOperation();

    try
    {
      this.old_owner = getDBObjectSchemaName();
    } catch (Exception e)
    {
      this.old_owner = "null";
    }

    try
    {
      this.old_job_name = getObjectName();
    } catch (Exception e)
    {
      this.old_job_name = "null";
    }

    ResultSetWrapper rsWrap = null;

    // For create-like and update, the source job's row is fetched by owner and name; only the
    // first row is read, and on any error the fields stay null and the failure is logged with the
    // top stack frame as its message.
    if (operation != Operation.CREATE_NEW)
    {
      // The query runs only when the connection lock is obtained; if it is not, the fields stay
      // null and the controls get null defaults.
      if (Connections.getInstance().lock(conn))
      {
        try
        {
          HashMap params = new HashMap();
          params.put("OBJECT_OWNER", this.old_owner);
          params.put("OBJECT_NAME", this.old_job_name);

          DBUtil dbUtil = DBUtil.getInstance(conn);
          // Asks DBUtil to raise query errors so they land in the catch below.
          dbUtil.setRaiseError(true);

          rsWrap = dbUtil.executeOracleQuery(getQuery(conn, "JOB_DATA"), params);

          if (rsWrap != null)
          {
            ResultSet rs = rsWrap.getResultSet();

            if (rs.next())
            {
              this.owner = rs.getString("OWNER");
              this.job_name = rs.getString("JOB_NAME");
              this.comments = rs.getString("COMMENTS");
              this.job_class = rs.getString("JOB_CLASS");
              this.job_type = rs.getString("JOB_TYPE");
              this.job_action = rs.getString("JOB_ACTION");
            }

          }

        } catch (Exception e)
        {
          Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } finally
        {
          // The finally block closes the result set and releases the lock on every path, including
          // after a failed query.
          if (rsWrap != null)
          {
            rsWrap.close();
          }

          Connections.getInstance().unlock(conn);
        }

      }

    }
    else
    {
      // For a new job, the first row of the schema list query gives the owner field from its
      // "user" column.
      if (Connections.getInstance().lock(conn))
      {
        try
        {
          HashMap params = new HashMap();

          DBUtil dbUtil = DBUtil.getInstance(conn);
          dbUtil.setRaiseError(true);

          rsWrap = dbUtil.executeOracleQuery(getQuery(conn, "SCHEMAS_LIST"), params);

          if (rsWrap != null)
          {
            ResultSet rs = rsWrap.getResultSet();

            if (rs.next())
            {
              this.owner = rs.getString("user");
            }

          }

        } catch (Exception e)
        {
          Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } finally
        {
          if (rsWrap != null)
          {
            rsWrap.close();
          }

          Connections.getInstance().unlock(conn);
        }

      }

    }


    // These locals shadow the fields of the same names; the loaded values are reached through
    // this.
    ActionControl owner = null;
    ActionControl job_name = null;
    ActionControl old_owner = null;
    ActionControl old_job_name = null;
    ActionControl job_class = null;
    ActionControl job_type = null;
    ActionControl job_action = null;
    ActionControl comments = null;

    List arr = new ArrayList();

    switch (operation)
    {
      case CREATE_NEW :

        // Schema picker filled by the schema list query, preselecting the schema of the object the
        // dialog was opened on.
        owner = new SqlComboBoxActionControl(JobPropertyPanelModel.OWNER,
                                             SchedulerArb.getString("JOBPANEL_SCHEMA_LABEL"),
                                             conn,
                                             getQuery(conn, "SCHEMAS_LIST"), null,
                                             this.old_owner);
        job_name =
                new TextBoxActionControl(JobPropertyPanelModel.NAME,
                                         SchedulerArb.getString("JOBPANEL_NAME_LABEL"), this.job_name);

        comments =
                new TextBoxActionControl(JobPropertyPanelModel.COMMENTS,
                                         SchedulerArb.getString("JOBPANEL_DESCRIPTION_LABEL"),
                                         this.comments);

        job_class =
                new SqlComboBoxActionControl(JobPropertyPanelModel.JOB_CLASS,
                                             SchedulerArb.getString("JOBPANEL_JOBCLASS_LABEL"),
                                             conn,
                                             getQuery(conn, "JOB_CLASS_NAMES"), null,
                                             this.job_class);

        // Fixed job types on offer; PLSQL_BLOCK is preselected whatever was loaded.
        String[] types =
        {
                "CHAIN", "EXECUTABLE", "PLSQL_BLOCK", "STORED_PROCEDURE"
        };
        job_type =
                new ComboBoxActionControl(JobPropertyPanelModel.JOB_TYPE,
                                          SchedulerArb.getString("JOBPANEL_JOBTYPE_LABEL"),
                                          types,
                                          "PLSQL_BLOCK");

        job_action =
                new TextAreaActionControl(JobPropertyPanelModel.JOB_ACTION,
                                          SchedulerArb.getString("JOBPANEL_JOBACTION_LABEL"),
                                          this.job_action);

        arr.add(owner);
        arr.add(job_name);
        arr.add(comments);
        arr.add(job_class);
        arr.add(job_type);
        arr.add(job_action);


        return arr;

      case CREATE_LIKE :

        // Create-like shows the source schema and name read-only, then a new schema defaulting to
        // the source schema and an empty new name; this mode has no controls for comments, class,
        // type or action.
        old_owner =
                new SqlComboBoxActionControl(JobPropertyPanelModel.OWNER,
                                             SchedulerArb.getString("JOBPANEL_OLD_SCHEMA_LABEL"),
                                             conn,
                                             getQuery(conn, "SCHEMAS_LIST"), null,
                                             this.old_owner);
        old_owner.setEditable(false);
        old_job_name =
                new TextBoxActionControl(JobPropertyPanelModel.NAME,
                                         SchedulerArb.getString("JOBPANEL_OLD_NAME_LABEL"),
                                         this.old_job_name);
        old_job_name.setEditable(false);

        owner = new SqlComboBoxActionControl(JobPropertyPanelModel.OWNER,
                                             SchedulerArb.getString("JOBPANEL_NEW_SCHEMA_LABEL"),
                                             conn,
                                             getQuery(conn, "SCHEMAS_LIST"), null,
                                             this.old_owner);
        job_name =
                new TextBoxActionControl(JobPropertyPanelModel.NAME,
                                         SchedulerArb.getString("JOBPANEL_NEW_NAME_LABEL"), "");



        arr.add(old_owner);
        arr.add(old_job_name);
        arr.add(owner);
        arr.add(job_name);

        return arr;

      // Update shows the loaded schema and name read-only, leaving comments as the only editable
      // value.
      case UPDATE :

        owner = new TextBoxActionControl(JobPropertyPanelModel.OWNER,
                                         SchedulerArb.getString("JOBPANEL_SCHEMA_LABEL"), this.owner);
        owner.setEditable(false);

        job_name = new TextBoxActionControl(JobPropertyPanelModel.NAME,
                                            SchedulerArb.getString("JOBPANEL_NAME_LABEL"),
                                            this.job_name);
        job_name.setEditable(false);

        comments =
                new TextBoxActionControl(JobPropertyPanelModel.COMMENTS,
                                         SchedulerArb.getString("JOBPANEL_DESCRIPTION_LABEL"),
                                         this.comments);

        arr.add(owner);
        arr.add(job_name);
        arr.add(comments);

        return arr;

      // All three operations return from their own case, so this default and the final return are
      // reached only by an operation added later, and they yield an empty list.
      default :
        break;
    }

    return arr;
  }


  /**
   * Builds a model map and a change-flag map and renders the operation's template with them. An
   * empty owner or name becomes null so the template sees it as absent. Single quotes in comments
   * and action are doubled, so it's becomes it''s, which keeps them valid inside SQL string
   * literals; other values go in unchanged.
   */
  protected String getSQL(Values values)
  {
    Operation operation = getOperation();
    // The version here comes from the selected object, whereas getQuery asks the connection.
    String dbVersion = getDBObject().getDBVersion();

    DBMSSchedulerCodeGenerator generator =
        DBMSSchedulerCodeGenerator.getInstance();

    String owner = values.get(JobPropertyPanelModel.OWNER);
    String name = values.get(JobPropertyPanelModel.NAME);
    String comments = values.get(JobPropertyPanelModel.COMMENTS);
    String job_class = values.get(JobPropertyPanelModel.JOB_CLASS);
    String job_type = values.get(JobPropertyPanelModel.JOB_TYPE);
    String job_action = values.get(JobPropertyPanelModel.JOB_ACTION);


    if ((owner != null) && (owner.length() == 0))
    {
      owner = null;
    }

    if ((name != null) && (name.length() == 0))
    {
      name = null;
    }


    Map values_m = new TreeMap();
    values_m.put(JobPropertyPanelModel.OWNER, owner);
    values_m.put(JobPropertyPanelModel.NAME, name);
    values_m.put(JobPropertyPanelModel.COMMENTS, comments == null ? null : comments.replaceAll("'", "''"));
    values_m.put(JobPropertyPanelModel.JOB_ACTION, job_action == null ? null : job_action.replaceAll("'", "''"));
    values_m.put(JobPropertyPanelModel.JOB_CLASS, job_class);
    values_m.put(JobPropertyPanelModel.JOB_TYPE, job_type);
    // The source job's identity is passed alongside the entered values, so create-like and update
    // templates can refer to the job being copied or changed.
    values_m.put("old_name", this.old_job_name);
    values_m.put("old_owner", this.old_owner);

    // Each flag is true when the entered value differs from the loaded one. The comparison uses
    // comments and action before quote doubling, so a quote alone doesn't raise a flag. Because
    // equals treats null as unequal, a field null on either side is flagged; for example, comments
    // in create-new are always flagged, since nothing was loaded.
    Map<String, Boolean> changes = new TreeMap();
    changes.put(JobPropertyPanelModel.OWNER, !equals(owner, this.owner).booleanValue());
    changes.put(JobPropertyPanelModel.NAME, !equals(name, this.job_name).booleanValue());
    changes.put(JobPropertyPanelModel.COMMENTS, !equals(comments, this.comments).booleanValue());
    changes.put(JobPropertyPanelModel.JOB_ACTION, !equals(job_action, this.job_action).booleanValue());
    changes.put(JobPropertyPanelModel.JOB_CLASS, !equals(job_class, this.job_class).booleanValue());
    changes.put(JobPropertyPanelModel.JOB_TYPE, !equals(job_type, this.job_type).booleanValue());

    // Templates receive the two maps under the top-level names model and changes.
    Map root = new TreeMap();
    root.put("model", values_m);
    root.put("changes", changes);

    String generated = null;

    switch (operation)
    {
      case CREATE_NEW :
        generated = generator.generate(dbVersion, "JOB_CREATE", root);
        break;

      case CREATE_LIKE :
        generated =
                generator.generate(dbVersion, "JOB_CREATE_LIKE", root);
        break;

      case UPDATE :
        generated =
                generator.generate(dbVersion, "JOB_UPDATE", root);
        break;
    }

    return generated;
  }


  // Values count as equal only when both are non-null and equal.
  private static Boolean equals(Object val1, Object val2)
  {
    // Example: equals(null, null) gives FALSE, so the caller's change flag for that field is true;
    // equals("A", "A") gives TRUE and the flag is false.
    if ((val1 != null) && (val2 != null))
    {
      return Boolean.valueOf(val1.equals(val2));
    }

    return Boolean.FALSE;
  }
}
