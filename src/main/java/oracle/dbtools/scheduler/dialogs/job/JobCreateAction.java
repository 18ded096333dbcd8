/*
 * Builds a tabbed dialog that generates the SQL to create a database scheduler job, either from
 * scratch or prefilled from an existing job. In create-like mode the existing job's row is read
 * first into fields, and those fields seed one shared set of controls that createControls places
 * into six per-tab lists. Each tab maps to a generator that reads the values of its own list and
 * renders a named template through DBMSSchedulerCodeGenerator. Switching tabs rebuilds that tab's
 * panel and swaps the active generator, which getSQL() then calls. launch() lists all jobs before
 * and after the dialog runs and records which ones were added or deleted in the object's
 * dictionary.
 */
package oracle.dbtools.scheduler.dialogs.job;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.StringShuttleControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.TimestampActionControl;
import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalActionControl;
import oracle.ide.Context;
import oracle.javatools.util.Version;

public class JobCreateAction extends ActionDialog {

	/**
	 * Tab keys: each one names a panel, keys sqlGenMap and tabControlsMap, and is the prefix of
	 * the _TITLE and _TOOLTIP resource strings looked up in createEditPane.
	 */
	private final static String TAB_BASIC = "JOB_CREATE_TAB_BASIC";
	private final static String TAB_PROG_AND_SCHEDULE = "JOB_CREATE_TAB_PROG_AND_SCHEDULE";
	private final static String TAB_PROG_AND_INLINE_SCHEDULE = "JOB_CREATE_TAB_PROG_AND_INLINE_SCHEDULE";
	private final static String TAB_INLINE_PROG_AND_SCHEDULE = "JOB_CREATE_TAB_INLINE_PROG_AND_SCHEDULE";
	private final static String TAB_INLINE_PROG_AND_EVENT = "JOB_CREATE_TAB_INLINE_PROG_AND_EVENT";
	private final static String TAB_PROG_AND_EVENT = "JOB_CREATE_TAB_PROG_AND_EVENT";

	/**
	 * Control and model keys: the same string names a control when it is built, looks up its value
	 * in Values, and is the key the template reads from the "model" map.
	 */
	private final static String SCHEMA = "owner";
	private final static String JOB_NAME = "name";
	private final static String CREDENTIAL = "credential_name";
    private final static String DBDESTINATION = "destination_name";
	private final static String JOB_CLASS = "job_class";
	private final static String ENABLED = "enabled";
	private final static String AUTO_DROP = "auto_drop";
	private final static String COMMENTS = "comments";
	private final static String EVENT_CONDITION = "event_condition";
	private final static String EVENT_QUEUE_SPEC = "queue_spec";
	private final static String REPEAT_INTERVAL = "repeat_interval";
	private final static String START_DATE = "start_date";
	private final static String END_DATE = "end_date";
	private final static String SCHEDULE_NAME = "schedule_name";
	private final static String JOB_ACTION = "job_action";
	private final static String JOB_TYPE = "job_type";
	private final static String NUMBER_OF_ARGUMENTS = "number_of_arguments";
	private final static String PROGRAM_NAME = "program_name";
	private final static String JOB_STYLE = "job_style";

	/**
	 * Resource key for the title of the edit pane.
	 */
	protected String getEditPaneTitle() {
		return UiResources.getString("PROPERTIES_TAB");
	}

	/**
	 * Parsed from the dialog's argument string; anything other than CREATE_NEW takes the
	 * create-like path that reads an existing job.
	 */
	private static enum Operation {
		CREATE_NEW, CREATE_LIKE
	}

	/**
	 * One implementation per tab; each reads its tab's control list and returns the generated
	 * statement.
	 */
	private interface SQLGenerator {
		public String getSQL();
	}

	/**
	 * Filled by an instance initializer; the generators are inner classes, so they can reach the
	 * panel lists and getDBObject() of this dialog. It must be declared before sqlGen, which reads
	 * it during field initialization.
	 */
	private Map<String, SQLGenerator> sqlGenMap = new TreeMap<String, SQLGenerator>() {
		{
			put(TAB_BASIC, new BasicSQLGenerator());
			put(TAB_INLINE_PROG_AND_EVENT, new InlineProgEventSQLGenerator());
			put(TAB_INLINE_PROG_AND_SCHEDULE, new InlineProgSchedSQLGenerator());
			put(TAB_PROG_AND_EVENT, new ProgEventSQLGenerator());
			put(TAB_PROG_AND_INLINE_SCHEDULE, new ProgInlineSchedSQLGenerator());
			put(TAB_PROG_AND_SCHEDULE, new ProgSchedSQLGenerator());
		}
	};

	private JTabbedPane tabPanel;

	private String comments;
	/**
	 * Starts on the basic tab, so sqlGen has a generator before the tab listener first runs.
	 */
	private String tabName = TAB_BASIC;
	private SQLGenerator sqlGen = sqlGenMap.get(tabName);
	private String repeatInterval;
	private String jobClass;
	/**
	 * Defaults for a new job: disabled, dropped automatically once complete, PL/SQL block type;
	 * create-like mode overwrites them from the job's row.
	 */
	private boolean enabled = false;
	private boolean autoDrop = true;
	private String jobAction;
	private String jobType = "PLSQL_BLOCK";
	private int numberOfArguments;
	private String programName;
	private String jobStyle;
	private String scheduleName;
	private String eventQueueName;
	private String eventCondition;
	private String startDate;
	private String endDate;
	private String credentialName;
    private String destinationName;

	/**
	 * Control lists, one per tab, filled by createControls. Many control instances appear in
	 * several lists, so a value entered on one tab is still there when another tab is shown.
	 */
	private ArrayList<ActionControl> basicPanelList = new ArrayList<ActionControl>();
	private ArrayList<ActionControl> progSchedPanelList = new ArrayList<ActionControl>();
	private ArrayList<ActionControl> progInlineSchedPanelList = new ArrayList<ActionControl>();
	private ArrayList<ActionControl> inlineProgSchedPanelList = new ArrayList<ActionControl>();
	private ArrayList<ActionControl> inlineProgEventPanelList = new ArrayList<ActionControl>();
	private ArrayList<ActionControl> progEventPanelList = new ArrayList<ActionControl>();
	/**
	 * Maps a tab key to its control list; the tab listener reads it to know which controls to lay
	 * out.
	 */
	private Map<String, ArrayList<ActionControl>> tabControlsMap = new HashMap<String, ArrayList<ActionControl>>();
	/**
	 * Tab keys in insertion order; this order is the tab order, and an index here equals the tab's
	 * index in tabPanel.
	 */
	private List<String> tabNameList = new ArrayList<String>();
	private TabChangeListener tabChangeListener = new TabChangeListener();

	/**
	 * SQL editing is turned off, so the statement shown comes from getSQL() rather than from user
	 * edits.
	 */
	public JobCreateAction() {
		super();
		setSqlEditingEnabled(false);
	}

	/**
	 * Enum valueOf needs the exact constant name: "CREATE_LIKE" works, while "create_like" throws
	 * IllegalArgumentException and a null argument throws NullPointerException.
	 */
	private Operation getOperation() {
		return Operation.valueOf(getArgs());
	}

	protected List<ActionControl> createControls(Connection conn) {

		Operation operation = getOperation();

		// If the name or schema cannot be read, the literal text "null" is used, so the lookup
		// query still runs and the owner combo gets a value.
		String objectName;
		try {
			objectName = getObjectName();
		} catch (Exception e) {
			objectName = "null";
		}
		String objectOwner;
		try {
			objectOwner = getDBObjectSchemaName();
			// The schema name from the dialog comes first; the database object's own schema is
			// used only when that is null.
			if (objectOwner == null) {
				objectOwner = getDBObject().getSchemaName();
			}
		} catch (Exception e) {
			objectOwner = "null";
		}

		// Get information from existing job if "like" is chosen
		if (operation != Operation.CREATE_NEW) {
			// The job is only read if the connection lock is obtained; otherwise every field keeps
			// its default and the dialog opens as if creating a new job. The unlock in finally
			// runs on both success and failure.
			if (Connections.getInstance().lock(conn)) {
				ResultSetWrapper rs = null;
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("OBJECT_NAME", objectName);
					DBUtil dbutil = DBUtil.getInstance(conn);
					// With raise-error set, query failures surface as exceptions and land in the
					// catch below, which logs them as a warning and leaves the defaults in place.
					dbutil.setRaiseError(true);
					rs = dbutil.executeOracleQuery(getQuery(conn, "getJobData"), params);

					if (rs != null) {
						ResultSet resultset = rs.getResultSet();
						// Only the first row is used; if no job matches the name, nothing is
						// copied.
						if (resultset.next()) {
							jobClass = resultset.getString("JOB_CLASS");
							String tmp = resultset.getString("ENABLED");
							// Boolean.valueOf is case-insensitive: "TRUE" gives true, any other
							// text gives false, and a null column gives false. So a null AUTO_DROP
							// ends as false, not the field's default of true.
							enabled = tmp == null ? false : Boolean.valueOf(tmp);
							tmp = resultset.getString("AUTO_DROP");
							autoDrop = tmp == null ? false : Boolean.valueOf(tmp);
							comments = resultset.getString("COMMENTS");
							jobAction = resultset.getString("JOB_ACTION");
							jobType = resultset.getString("JOB_TYPE");
							numberOfArguments = resultset.getInt("NUMBER_OF_ARGUMENTS");
							programName = resultset.getString("PROGRAM_NAME");
							// If the JOB_STYLE column cannot be read, the style is null and the
							// rest of the row is still copied.
							try {
								jobStyle = resultset.getString("JOB_STYLE");
							} catch (Throwable t) {
								jobStyle = null;
							}
							scheduleName = resultset.getString("SCHEDULE_NAME");
							repeatInterval = resultset.getString("REPEAT_INTERVAL");
							eventCondition = resultset.getString("EVENT_CONDITION");
							eventQueueName = resultset.getString("EVENT_QUEUE_NAME");
							endDate = resultset.getString("END_DATE");
							// Dates are wrapped in single quotes, so a stored value such as
							// 01-JAN-20 reaches the timestamp control as the literal '01-JAN-20';
							// null dates stay null.
							if (endDate != null) {
								endDate = "'" + endDate + "'";
							}
							startDate = resultset.getString("START_DATE");
							if (startDate != null) {
								startDate = "'" + startDate + "'";
							}
							tmp = resultset.getString("CREDENTIAL_NAME");
							String tmpOwner = resultset.getString("CREDENTIAL_OWNER");
							// Credential and destination names are double-quoted and qualified
							// with their owner when one exists, so a credential CRED1 owned by APP
							// becomes "APP"."CRED1", and with no owner just "CRED1".
							credentialName = tmp == null ? null : "\"" + tmp + "\"";
							if (credentialName != null && tmpOwner != null) {
								credentialName = "\"" + tmpOwner + "\"" + "." + credentialName;
							}
                            tmp = resultset.getString("DESTINATION");
                            // As with JOB_STYLE, an unreadable owner column leaves the destination
                            // unqualified instead of dropping the row.
                            try {
                                tmpOwner = resultset.getString("DESTINATION_OWNER");
                            } catch (Throwable t) {
                                tmpOwner = null;
                            }
                            destinationName = tmp == null ? null : "\"" + tmp + "\"";
                            if (destinationName != null && tmpOwner != null) {
                                destinationName = "\"" + tmpOwner + "\"" + "." + destinationName;
                            }
						}
					}
				} catch (Exception e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				} finally {
					if (rs != null) {
						rs.close();
					}
					Connections.getInstance().unlock(conn);
				}
			}
		}

		// instantiate controls and put into appropriate arrays for each tab
		SqlComboBoxActionControl owner = new SqlComboBoxActionControl(SCHEMA, Messages.getString("JobCreateAction.37"),
				conn, getQuery(conn, "jobCreateGetUsers"), null, objectOwner);
		TextBoxActionControl name = new TextBoxActionControl(JOB_NAME, Messages.getString("JobCreateAction.39"), null);
		// If the credential query cannot be obtained for this connection, the credential control
		// is never built and is left out of every tab; the same holds for the destination query
		// below.
		String CREDSQL = null;
		try {
			CREDSQL = getQuery(conn, "jobCreateGetCredentials");
		} catch (Throwable t) {
			CREDSQL = null;
		}
		SqlComboBoxActionControl credential = CREDSQL == null ? null : new SqlComboBoxActionControl(CREDENTIAL,
				Messages.getString("JobCreateAction.Credential"), conn, getQuery(conn, "jobCreateGetCredentials"),
				null, credentialName);
        String DBDESTSQL = null;
        try {
            DBDESTSQL = getQuery(conn, "jobCreateGetDBDestinations");
        } catch (Throwable t) {
            DBDESTSQL = null;
        }
        SqlComboBoxActionControl dbDestination = DBDESTSQL == null ? null : new SqlComboBoxActionControl(DBDESTINATION,
                Messages.getString("JobCreateAction.DBDestination"), conn, getQuery(conn, "jobCreateGetDBDestinations"),
                null, destinationName);
		SqlComboBoxActionControl jobClass = new SqlComboBoxActionControl(JOB_CLASS,
				Messages.getString("JobCreateAction.40"), conn, getQuery(conn, "jobCreateGetJobClasses"), null,
				this.jobClass);
		BooleanCheckBoxActionControl enabled = new BooleanCheckBoxActionControl(ENABLED,
				Messages.getString("JobCreateAction.41"), this.enabled);
		BooleanCheckBoxActionControl autoDrop = new BooleanCheckBoxActionControl(AUTO_DROP,
				Messages.getString("JobCreateAction.42"), this.autoDrop);
		TextBoxActionControl comments = new TextBoxActionControl(COMMENTS,
				Messages.getString("JobCreateAction.43"), this.comments);
		TextBoxActionControl eventCondition = new TextBoxActionControl(EVENT_CONDITION,
				Messages.getString("JobCreateAction.45"), this.eventCondition);
		TextBoxActionControl queueSpec = new TextBoxActionControl(EVENT_QUEUE_SPEC,
				Messages.getString("JobCreateAction.46"), this.eventQueueName);
		RepeatIntervalActionControl repeatInterval = new RepeatIntervalActionControl(REPEAT_INTERVAL,
				Messages.getString("JobCreateAction.47"), conn, this.repeatInterval);
		TimestampActionControl startDate = new TimestampActionControl(START_DATE,
				Messages.getString("JobCreateAction.48"), conn, this.startDate);
		TimestampActionControl endDate = new TimestampActionControl(END_DATE,
				Messages.getString("JobCreateAction.49"), conn, this.endDate);
		SqlComboBoxActionControl scheduleNameControl = new SqlComboBoxActionControl(SCHEDULE_NAME,
				Messages.getString("JobCreateAction.50"), conn, getQuery(conn, "getSchedules"), null, scheduleName);
		TextBoxActionControl jobAction = new TextBoxActionControl(JOB_ACTION,
				Messages.getString("JobCreateAction.53"), this.jobAction);
		SqlComboBoxActionControl jobTypeControl = new SqlComboBoxActionControl(JOB_TYPE,
				Messages.getString("JobCreateAction.54"), conn, getQuery(conn, "jobCreateGetJobTypes"), null,
				this.jobType);
		TextBoxActionControl numberOfArgsControl = new TextBoxActionControl(NUMBER_OF_ARGUMENTS,
				Messages.getString("JobCreateAction.55"), new Integer(numberOfArguments).toString());
		SqlComboBoxActionControl programNameControl = new SqlComboBoxActionControl(PROGRAM_NAME,
				Messages.getString("JobCreateAction.56"), conn, getQuery(conn, "getPrograms"), null, programName);
		ComboBoxActionControl jobStyleControl = null;
		// The job style choice is only offered when the version string does not start with "10":
		// "11.2.0" gets the control, "10.2.0" leaves it null, and it is then added to no tab.
		if (!getDBObject().getDBVersion().startsWith("10")) {
			jobStyleControl = new ComboBoxActionControl(JOB_STYLE, Messages.getString("JobCreateAction.58"),
					new String[] { "REGULAR", "LIGHTWEIGHT" }, jobStyle);
		}

		// Basic tab: a job with its own action and an inline schedule made of start date, repeat
		// interval and end date.
		basicPanelList.add(owner);
		basicPanelList.add(name);
		basicPanelList.add(jobTypeControl);
		basicPanelList.add(jobAction);
		basicPanelList.add(numberOfArgsControl);
		basicPanelList.add(startDate);
		basicPanelList.add(repeatInterval);
		basicPanelList.add(endDate);
		basicPanelList.add(jobClass);
        if (credential != null) {
            basicPanelList.add(credential);
        }
        if (dbDestination != null) {
            basicPanelList.add(dbDestination);
        }
		basicPanelList.add(comments);
		basicPanelList.add(autoDrop);
		basicPanelList.add(enabled);

		// The name list and the map are filled together, so every entry in tabNameList has a
		// control list in tabControlsMap.
		tabNameList.add(TAB_BASIC);
		tabControlsMap.put(TAB_BASIC, basicPanelList);

		// Named program with named schedule: no action, type or date fields; the program and
		// schedule combos replace them.
		progSchedPanelList.add(owner);
		progSchedPanelList.add(name);
		progSchedPanelList.add(programNameControl);
		progSchedPanelList.add(scheduleNameControl);
		progSchedPanelList.add(jobClass);
		if (jobStyleControl != null) {
			progSchedPanelList.add(jobStyleControl);
		}
        if (credential != null) {
            progSchedPanelList.add(credential);
        }
        if (dbDestination != null) {
            progSchedPanelList.add(dbDestination);
        }
		progSchedPanelList.add(comments);
		progSchedPanelList.add(autoDrop);
		progSchedPanelList.add(enabled);

		tabNameList.add(TAB_PROG_AND_SCHEDULE);
		tabControlsMap.put(TAB_PROG_AND_SCHEDULE, progSchedPanelList);

		// Named program with inline schedule: program combo plus start date, repeat interval and
		// end date.
		progInlineSchedPanelList.add(owner);
		progInlineSchedPanelList.add(name);
		progInlineSchedPanelList.add(programNameControl);
		progInlineSchedPanelList.add(startDate);
		progInlineSchedPanelList.add(repeatInterval);
		progInlineSchedPanelList.add(endDate);
		progInlineSchedPanelList.add(jobClass);
		if (jobStyleControl != null) {
			progInlineSchedPanelList.add(jobStyleControl);
		}
        if (credential != null) {
            progInlineSchedPanelList.add(credential);
        }
        if (dbDestination != null) {
            progInlineSchedPanelList.add(dbDestination);
        }
		progInlineSchedPanelList.add(comments);
		progInlineSchedPanelList.add(autoDrop);
		progInlineSchedPanelList.add(enabled);

		tabNameList.add(TAB_PROG_AND_INLINE_SCHEDULE);
		tabControlsMap.put(TAB_PROG_AND_INLINE_SCHEDULE, progInlineSchedPanelList);

		// Inline action with named schedule: type, action and argument count plus the schedule
		// combo, with no job style.
		inlineProgSchedPanelList.add(owner);
		inlineProgSchedPanelList.add(name);
		inlineProgSchedPanelList.add(scheduleNameControl);
		inlineProgSchedPanelList.add(jobTypeControl);
		inlineProgSchedPanelList.add(jobAction);
		inlineProgSchedPanelList.add(numberOfArgsControl);
		inlineProgSchedPanelList.add(jobClass);
        if (credential != null) {
            inlineProgSchedPanelList.add(credential);
        }
        if (dbDestination != null) {
            inlineProgSchedPanelList.add(dbDestination);
        }
		inlineProgSchedPanelList.add(comments);
		inlineProgSchedPanelList.add(autoDrop);
		inlineProgSchedPanelList.add(enabled);

		tabNameList.add(TAB_INLINE_PROG_AND_SCHEDULE);
		tabControlsMap.put(TAB_INLINE_PROG_AND_SCHEDULE, inlineProgSchedPanelList);

		// Inline action started by an event: event condition and queue spec take the place of the
		// repeat interval.
		inlineProgEventPanelList.add(owner);
		inlineProgEventPanelList.add(name);
		inlineProgEventPanelList.add(jobTypeControl);
		inlineProgEventPanelList.add(jobAction);
		inlineProgEventPanelList.add(numberOfArgsControl);
		inlineProgEventPanelList.add(startDate);
		inlineProgEventPanelList.add(eventCondition);
		inlineProgEventPanelList.add(queueSpec);
		inlineProgEventPanelList.add(endDate);
		inlineProgEventPanelList.add(jobClass);
        if (credential != null) {
            inlineProgEventPanelList.add(credential);
        }
        if (dbDestination != null) {
            inlineProgEventPanelList.add(dbDestination);
        }
		inlineProgEventPanelList.add(comments);
		inlineProgEventPanelList.add(autoDrop);
		inlineProgEventPanelList.add(enabled);

		tabNameList.add(TAB_INLINE_PROG_AND_EVENT);
		tabControlsMap.put(TAB_INLINE_PROG_AND_EVENT, inlineProgEventPanelList);

		// Named program started by an event: program combo together with the event fields.
		progEventPanelList.add(owner);
		progEventPanelList.add(name);
		progEventPanelList.add(programNameControl);
		progEventPanelList.add(startDate);
		progEventPanelList.add(eventCondition);
		progEventPanelList.add(queueSpec);
		progEventPanelList.add(endDate);
		progEventPanelList.add(jobClass);
		if (jobStyleControl != null) {
			progEventPanelList.add(jobStyleControl);
		}
        if (credential != null) {
            progEventPanelList.add(credential);
        }
        if (dbDestination != null) {
            progEventPanelList.add(dbDestination);
        }
		progEventPanelList.add(comments);
		progEventPanelList.add(autoDrop);
		progEventPanelList.add(enabled);

		tabNameList.add(TAB_PROG_AND_EVENT);
		tabControlsMap.put(TAB_PROG_AND_EVENT, progEventPanelList);

		return null;
	}

	/**
	 * The statement is produced by the no-argument getSQL() through the active tab generator, not
	 * by this override.
	 */
	protected String getSQL(Values values) {
		return "";
	}

	protected String getTitle() {
		return Messages.getString("JobCreateAction.77");
	}

	/**
	 * Background task that reads the current list of job names on the dialog's connection;
	 * launch() runs it once before and once after the dialog.
	 */
	private class ListTask extends DatabaseQueryTask<List<String>> {

		public ListTask() {
			super("ListTask", IRaptorTaskRunMode.NO_GUI, false, false);
		}

		public String getConnectionName() {
			return getDBObject().getConnectionName();
		}

		/**
		 * The listing query comes from the code generator's JOB_LIST template for the database
		 * version.
		 */
		public String getQuery() {
			return DBMSSchedulerCodeGenerator.getInstance().generate(getDBObject().getDBVersion(), "JOB_LIST", null);
		}

		@Override
		protected List<String> doWork() throws TaskException {
			// collects OWNER.JOB_NAME of every job visible on the connection
			List<String> list = new Vector<String>();
			Connection conn = getDBObject().getConnection();
			// The connection is locked for the whole read and unlocked in finally, so a failing
			// query does not leave it locked.
			DBUtil.getConnectionResolver().lock(conn);
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);
				ResultSetWrapper rs = dbUtil.executeOracleQuery(getQuery(), null);
				if (rs != null) {
					try {
						ResultSet rset = rs.getResultSet();
						while (rset.next()) {
							String name = rset.getString("OWNER") + "." + rset.getString("JOB_NAME");
							list.add(name);
						}
					} catch (Exception e) {
						// Any read error is rethrown as a TaskException; the finally still closes
						// the result set. A null wrapper gives an empty list.
						throw new TaskException(e);
					} finally {
						rs.close();
					}
				}
			} finally {
				DBUtil.getConnectionResolver().unlock(conn);
			}
			return list;
		}

	}

	/**
	 * Wraps the dialog with two job listings and stores their difference for the graphical editor;
	 * any failure is printed and swallowed, so the dialog's outcome is not affected.
	 */
	@Override
	public void launch() {
		try {
			RaptorTask task = new ListTask();
			RaptorTaskManager.getInstance().addTask(task);
			// Snapshot of job names taken before the dialog opens.
			List<String> before = (List<String>) task.getResult();
			super.launch();
			task = new ListTask();
			RaptorTaskManager.getInstance().addTask(task);
			List<String> after = (List<String>) task.getResult();
			// Names present in both snapshots are collected first and removed afterwards, so
			// neither list is changed while it is being iterated.
			List<String> same = new Vector<String>();
			for (String val : after) {
				if (before.contains(val)) {
					same.add(val);
				}
			}
			// After this, after holds only new jobs and before only vanished ones. Example: before
			// [A.J1, A.J2], after [A.J1, A.J3] gives same [A.J1], added [A.J3], deleted [A.J2].
			for (String val : same) {
				after.remove(val);
				before.remove(val);
			}
			// The SCHJOB type and the two lists are published under these dictionary keys for
			// whatever reads them from the database object.
			Map dict = getDBObject().getDictionary();
			dict.put("GraphicalEditorController.type", "SCHJOB");
			dict.put("GraphicalEditorController.added", after);
			dict.put("GraphicalEditorController.deleted", before);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Delegates to the generator of the selected tab; an unknown tab key leaves sqlGen null and
	 * yields an empty string.
	 */
	protected String getSQL() {
		return sqlGen == null ? "" : sqlGen.getSQL();
	}

	/**
	 * Picks the tab that matches the job read in create-like mode. A new job has programName and
	 * jobAction both null, so it enters the first branch, finds no schedule, event or program, and
	 * ends on TAB_BASIC.
	 */
	protected String getTab() {
		// A program name, or the lack of an action, points to the program-based tabs; otherwise
		// the job has an inline action.
		if (programName != null || jobAction == null) {
			if (scheduleName != null) {
				return TAB_PROG_AND_SCHEDULE;
			} else {
				// An event tab needs both the condition and the queue name; with only one set the
				// choice falls through.
				if (eventCondition != null && eventQueueName != null) {
					return TAB_PROG_AND_EVENT;
				}
				if (programName != null) {
					return TAB_PROG_AND_INLINE_SCHEDULE;
				}
			}
		} else {
			// With an inline action and neither a named schedule nor a complete event, the basic
			// tab is used.
			if (scheduleName != null) {
				return TAB_INLINE_PROG_AND_SCHEDULE;
			} else if (eventCondition != null && eventQueueName != null) {
				return TAB_INLINE_PROG_AND_EVENT;
			}
		}
		return TAB_BASIC;
	}

	/**
	 * Creates one empty panel per tab; the controls are placed later by TabChangeListener when a
	 * tab is selected.
	 */
	protected JComponent createEditPane(Connection conn) {

		tabPanel = new JTabbedPane();
		createControls(conn);
		// The listener is registered before any tab is added. Adding the first tab to a
		// JTabbedPane selects it and fires a change event, so that tab is already filled and
		// sqlGen already set.
		tabPanel.addChangeListener(tabChangeListener);
		String tab = getTab();
		int tabIdx = 0;

		// The index of the tab matching getTab() is remembered; if none matches, the first tab
		// stays selected.
		for (int i = 0; i < tabNameList.size(); i++) {
			String name = tabNameList.get(i);

			if (name.equals(tab)) {
				tabIdx = i;
			}

			List<ActionControl> list = tabControlsMap.get(name);
			if (list != null) {
				JPanel panel = new JPanel(new GridBagLayout());
				panel.setName(name);
				panel.setToolTipText(SchedulerArb.getString(name + "_TOOLTIP"));
				tabPanel.add(SchedulerArb.getString(name + "_TITLE"), panel);
				// Using i as the tab index is only right because every name in tabNameList has a
				// list and so gets a tab.
				tabPanel.setToolTipTextAt(i, SchedulerArb.getString(name + "_TOOLTIP"));
			}
		}

		// Selecting a different index fires the listener again, which lays out the chosen tab and
		// switches the generator to it.
		tabPanel.setSelectedIndex(tabIdx);
		return tabPanel;
	}

	/**
	 * Lays out the selected tab each time the selection changes. The rebuild is needed because
	 * controls are shared: adding a Swing component to one panel removes it from the panel it was
	 * on.
	 */
	private class TabChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent event) {
			Object src = event.getSource();
			if (src instanceof JTabbedPane) {
				JTabbedPane tab = (JTabbedPane) src;
				JPanel panel = (JPanel) tab.getSelectedComponent();

				// The panel name is the tab key, set in createEditPane, so it selects both the
				// generator and the control list.
				tabName = panel.getName();
				sqlGen = sqlGenMap.get(tabName);
				List<ActionControl> ctrl = tabControlsMap.get(tabName);
				int i = 0;
				// The panel is emptied first so controls from an earlier visit are not added
				// twice.
				panel.removeAll();

				for (ActionControl c : ctrl) {
					JLabel prompt = new JLabel(c.getPrompt());
					Component cmp = c.getUI();

					// Shuttle controls span both columns with no prompt label.
					if (c instanceof StringShuttleControl) {
						panel.add(cmp, new GridBagConstraints(0, i, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
								GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
					} else if (cmp != null) {
						panel.add(prompt, new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
								GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
						panel.add(cmp, new GridBagConstraints(1, i++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
								GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
					} else {
						panel.add(prompt, new GridBagConstraints(0, i, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
								GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
					}
					i++;
				}

				// Validation is needed because components were added to a panel that is already
				// showing.
				panel.validate();
			}
		}
	}

	/**
	 * Builds the basic tab's statement from the values of basicPanelList through the
	 * CREATE_JOB_BASIC template.
	 */
	private class BasicSQLGenerator implements SQLGenerator {
		public String getSQL() {
			return getSQL(new Values(JobCreateAction.this, basicPanelList));
		}

		/**
		 * Empty text becomes null through checkNull, so unset fields reach the template as null.
		 * Free-text fields also have their single quotes doubled.
		 */
		protected String getSQL(Values values) {
			String version = getDBObject().getDBVersion();
			DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();
			String owner = checkNull(values.get(SCHEMA));
			String name = checkNull(values.get(JOB_NAME));
			// Job type, argument count and the two flags are passed as read, without the
			// empty-to-null step.
			String jobType = values.get(JOB_TYPE);
			String jobAction = checkQuotes(values.get(JOB_ACTION));
			String numberOfArguments = values.get(NUMBER_OF_ARGUMENTS);
			String startDate = checkNull(values.get(START_DATE));
			String repeatInterval = checkNull(values.get(REPEAT_INTERVAL));
			String endDate = checkNull(values.get(END_DATE));
			String jobClass = checkNull(values.get(JOB_CLASS));
			String enabled = values.get(ENABLED);
			String autoDrop = values.get(AUTO_DROP);
			String comments = checkQuotes(values.get(COMMENTS));
			String credentialName = checkNull(values.get(CREDENTIAL));
            String dbDestinationName = checkNull(values.get(DBDESTINATION));

			// Values are placed under the same keys the controls use; the template gets them under
			// the single "model" parameter.
			Map model = new TreeMap();
			model.put(SCHEMA, owner);
			model.put(JOB_NAME, name);
			model.put(JOB_TYPE, jobType);
			model.put(JOB_ACTION, jobAction);
			model.put(NUMBER_OF_ARGUMENTS, numberOfArguments);
			model.put(START_DATE, startDate);
			model.put(REPEAT_INTERVAL, repeatInterval);
			model.put(END_DATE, endDate);
			model.put(JOB_CLASS, jobClass);
			model.put(ENABLED, enabled);
			model.put(AUTO_DROP, autoDrop);
			model.put(COMMENTS, comments);
			model.put(CREDENTIAL, credentialName);
            model.put(DBDESTINATION, dbDestinationName);

			Map params = new TreeMap();
			params.put("model", model);

			return codeGen.generate(version, "CREATE_JOB_BASIC", params);
		}
	}

	/**
	 * Same steps as the basic generator, but for the inline event tab: event condition and queue
	 * spec replace the repeat interval, and the CREATE_JOB_INLINE_PROG_AND_EVENT template is used.
	 */
	private class InlineProgEventSQLGenerator implements SQLGenerator {
		public String getSQL() {
			return getSQL(new Values(JobCreateAction.this, inlineProgEventPanelList));
		}

		protected String getSQL(Values values) {
			String version = getDBObject().getDBVersion();
			DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();
			String owner = checkNull(values.get(SCHEMA));
			String name = checkNull(values.get(JOB_NAME));
			String jobType = values.get(JOB_TYPE);
			String jobAction = checkQuotes(values.get(JOB_ACTION));
			String numberOfArguments = values.get(NUMBER_OF_ARGUMENTS);
			String startDate = checkNull(values.get(START_DATE));
			// The event condition is free text, so its quotes are doubled; the queue spec only has
			// empty text turned into null.
			String eventCondition = checkQuotes(values.get(EVENT_CONDITION));
			String queueSpec = checkNull(values.get(EVENT_QUEUE_SPEC));
			String endDate = checkNull(values.get(END_DATE));
			String jobClass = checkNull(values.get(JOB_CLASS));
			String enabled = values.get(ENABLED);
			String autoDrop = values.get(AUTO_DROP);
			String comments = checkQuotes(values.get(COMMENTS));
			String credentialName = checkNull(values.get(CREDENTIAL));
            String dbDestinationName = checkNull(values.get(DBDESTINATION));

			Map model = new TreeMap();
			model.put(SCHEMA, owner);
			model.put(JOB_NAME, name);
			model.put(JOB_TYPE, jobType);
			model.put(JOB_ACTION, jobAction);
			model.put(NUMBER_OF_ARGUMENTS, numberOfArguments);
			model.put(START_DATE, startDate);
			model.put(EVENT_CONDITION, eventCondition);
			model.put(EVENT_QUEUE_SPEC, queueSpec);
			model.put(END_DATE, endDate);
			model.put(JOB_CLASS, jobClass);
			model.put(ENABLED, enabled);
			model.put(AUTO_DROP, autoDrop);
			model.put(COMMENTS, comments);
			model.put(CREDENTIAL, credentialName);
            model.put(DBDESTINATION, dbDestinationName);

			Map params = new TreeMap();
			params.put("model", model);

			return codeGen.generate(version, "CREATE_JOB_INLINE_PROG_AND_EVENT", params);
		}
	}

	/**
	 * Generator for the named program started by an event, using the CREATE_JOB_PROG_AND_EVENT
	 * template.
	 */
	private class ProgEventSQLGenerator implements SQLGenerator {
		public String getSQL() {
			return getSQL(new Values(JobCreateAction.this, progEventPanelList));
		}

		protected String getSQL(Values values) {
			String version = getDBObject().getDBVersion();
			DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();
			String owner = checkNull(values.get(SCHEMA));
			String name = checkNull(values.get(JOB_NAME));
			String programName = values.get(PROGRAM_NAME);
			String startDate = checkNull(values.get(START_DATE));
			String eventCondition = checkQuotes(values.get(EVENT_CONDITION));
			String queueSpec = checkNull(values.get(EVENT_QUEUE_SPEC));
			String endDate = checkNull(values.get(END_DATE));
			String jobClass = checkNull(values.get(JOB_CLASS));
			String enabled = values.get(ENABLED);
			String autoDrop = values.get(AUTO_DROP);
			String comments = checkQuotes(values.get(COMMENTS));
			// Job style is read only on databases whose version does not start with "10", matching
			// when the control is created.
			String jobStyle = null;
			if (!getDBObject().getDBVersion().startsWith("10")) {
				jobStyle = checkNull(values.get(JOB_STYLE));
			}
			String credentialName = checkNull(values.get(CREDENTIAL));
            String dbDestinationName = checkNull(values.get(DBDESTINATION));

			Map model = new TreeMap();
			model.put(SCHEMA, owner);
			model.put(JOB_NAME, name);
			model.put(PROGRAM_NAME, programName);
			model.put(START_DATE, startDate);
			model.put(EVENT_CONDITION, eventCondition);
			model.put(EVENT_QUEUE_SPEC, queueSpec);
			model.put(END_DATE, endDate);
			model.put(JOB_CLASS, jobClass);
			model.put(ENABLED, enabled);
			model.put(AUTO_DROP, autoDrop);
			model.put(COMMENTS, comments);
			// When no style is read, the key is left out of the model entirely rather than mapped
			// to null.
			if (jobStyle != null) {
				model.put(JOB_STYLE, jobStyle);
			}
			model.put(CREDENTIAL, credentialName);
            model.put(DBDESTINATION, dbDestinationName);

			Map params = new TreeMap();
			params.put("model", model);

			return codeGen.generate(version, "CREATE_JOB_PROG_AND_EVENT", params);
		}
	}

	/**
	 * Generator for an inline action run on a named schedule, using the
	 * CREATE_JOB_INLINE_PROG_AND_SCHEDULE template.
	 */
	private class InlineProgSchedSQLGenerator implements SQLGenerator {
		public String getSQL() {
			return getSQL(new Values(JobCreateAction.this, inlineProgSchedPanelList));
		}

		protected String getSQL(Values values) {
			String version = getDBObject().getDBVersion();
			DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();
			String owner = checkNull(values.get(SCHEMA));
			String name = checkNull(values.get(JOB_NAME));
			String scheduleName = checkNull(values.get(SCHEDULE_NAME));
			String jobType = values.get(JOB_TYPE);
			String jobAction = checkQuotes(values.get(JOB_ACTION));
			String numberOfArguments = values.get(NUMBER_OF_ARGUMENTS);
			String jobClass = checkNull(values.get(JOB_CLASS));
			String enabled = values.get(ENABLED);
			String autoDrop = values.get(AUTO_DROP);
			String comments = checkQuotes(values.get(COMMENTS));
			String credentialName = checkNull(values.get(CREDENTIAL));
            String dbDestinationName = checkNull(values.get(DBDESTINATION));

			Map model = new TreeMap();
			model.put(SCHEMA, owner);
			model.put(JOB_NAME, name);
			model.put(SCHEDULE_NAME, scheduleName);
			model.put(JOB_TYPE, jobType);
			model.put(JOB_ACTION, jobAction);
			model.put(NUMBER_OF_ARGUMENTS, numberOfArguments);
			model.put(JOB_CLASS, jobClass);
			model.put(ENABLED, enabled);
			model.put(AUTO_DROP, autoDrop);
			model.put(COMMENTS, comments);
			model.put(CREDENTIAL, credentialName);
            model.put(DBDESTINATION, dbDestinationName);

			Map params = new TreeMap();
			params.put("model", model);

			return codeGen.generate(version, "CREATE_JOB_INLINE_PROG_AND_SCHEDULE", params);
		}
	}

	/**
	 * Generator for a named program with an inline schedule, using the
	 * CREATE_JOB_PROG_AND_INLINE_SCHEDULE template.
	 */
	private class ProgInlineSchedSQLGenerator implements SQLGenerator {
		public String getSQL() {
			return getSQL(new Values(JobCreateAction.this, progInlineSchedPanelList));
		}

		protected String getSQL(Values values) {
			String version = getDBObject().getDBVersion();
			DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();
			String owner = checkNull(values.get(SCHEMA));
			String name = checkNull(values.get(JOB_NAME));
			String programName = checkNull(values.get(PROGRAM_NAME));
			String startDate = checkNull(values.get(START_DATE));
			String repeatInterval = checkNull(values.get(REPEAT_INTERVAL));
			String endDate = checkNull(values.get(END_DATE));
			String jobClass = checkNull(values.get(JOB_CLASS));
			String enabled = values.get(ENABLED);
			String autoDrop = values.get(AUTO_DROP);
			String comments = checkQuotes(values.get(COMMENTS));
			// Job style goes into the model on every version here, unlike the event generator.
			String jobStyle = checkNull(values.get(JOB_STYLE));
			String credentialName = checkNull(values.get(CREDENTIAL));
            String dbDestinationName = checkNull(values.get(DBDESTINATION));

			Map model = new TreeMap();
			model.put(SCHEMA, owner);
			model.put(JOB_NAME, name);
			model.put(PROGRAM_NAME, programName);
			model.put(START_DATE, startDate);
			model.put(REPEAT_INTERVAL, repeatInterval);
			model.put(END_DATE, endDate);
			model.put(JOB_CLASS, jobClass);
			model.put(ENABLED, enabled);
			model.put(AUTO_DROP, autoDrop);
			model.put(JOB_STYLE, jobStyle);
			model.put(COMMENTS, comments);
			model.put(CREDENTIAL, credentialName);
            model.put(DBDESTINATION, dbDestinationName);

			Map params = new TreeMap();
			params.put("model", model);

			return codeGen.generate(version, "CREATE_JOB_PROG_AND_INLINE_SCHEDULE", params);
		}
	}

	/**
	 * Generator for a named program with a named schedule, using the CREATE_JOB_PROG_AND_SCHEDULE
	 * template.
	 */
	private class ProgSchedSQLGenerator implements SQLGenerator {
		public String getSQL() {
			return getSQL(new Values(JobCreateAction.this, progSchedPanelList));
		}

		protected String getSQL(Values values) {
			String version = getDBObject().getDBVersion();
			DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();
			String owner = checkNull(values.get(SCHEMA));
			String name = checkNull(values.get(JOB_NAME));
			// Program and schedule names are passed as read, without turning empty text into null.
			String programName = values.get(PROGRAM_NAME);
			String scheduleName = values.get(SCHEDULE_NAME);
			String jobClass = checkNull(values.get(JOB_CLASS));
			String jobStyle = checkNull(values.get(JOB_STYLE));
			String enabled = values.get(ENABLED);
			String autoDrop = values.get(AUTO_DROP);
			String comments = checkQuotes(values.get(COMMENTS));
			String credentialName = checkNull(values.get(CREDENTIAL));
            String dbDestinationName = checkNull(values.get(DBDESTINATION));

			Map model = new TreeMap();
			model.put(SCHEMA, owner);
			model.put(JOB_NAME, name);
			model.put(PROGRAM_NAME, programName);
			model.put(SCHEDULE_NAME, scheduleName);
			model.put(JOB_CLASS, jobClass);
			model.put(ENABLED, enabled);
			model.put(AUTO_DROP, autoDrop);
			model.put(COMMENTS, comments);
			model.put(JOB_STYLE, jobStyle);
			model.put(CREDENTIAL, credentialName);
            model.put(DBDESTINATION, dbDestinationName);

			Map params = new TreeMap();
			params.put("model", model);

			return codeGen.generate(version, "CREATE_JOB_PROG_AND_SCHEDULE", params);
		}
	}

	/**
	 * Turns empty text into null and returns any other value, null included, unchanged.
	 */
	public static String checkNull(String value) {
		if (value != null && value.length() == 0) {
			value = null;
		}
		return value;
	}

	/**
	 * Empty text becomes null; otherwise each single quote is doubled for a SQL string literal, so
	 * it's becomes it''s.
	 */
	public static String checkQuotes(String value) {
		String result = checkNull(value);
		if (result != null && result.length() > 0) {
			result = result.replace("'", "''");
		}
		return result;
	}

	/**
	 * The action is offered only on connections of database version 10 or later, and only when the
	 * superclass also enables it; the version check runs first.
	 */
	@Override
	public boolean isEnabled(Context context) {
		Version min = new Version("10");
		return DBUtil.checkVersion(getDBObject().getConnection(), null, min) && super.isEnabled(context);
	}

}
