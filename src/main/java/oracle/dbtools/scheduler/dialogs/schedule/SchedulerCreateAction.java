/*
 * Builds and runs a create-schedule dialog whose SQL comes from the scheduler code generator. In
 * CREATE_LIKE mode, createControls first reads an existing schedule's settings into fields, which
 * then seed the dialog controls. A checkbox switches the controls between event-based and
 * interval-based editing. getSQL turns the entered values into a parameter map and picks the event
 * or plain template. launch lists all schedules before and after the dialog and stores the added
 * and removed names in the DB object's dictionary.
 */
package oracle.dbtools.scheduler.dialogs.schedule;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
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
import oracle.dbtools.scheduler.dialogs.job.JobCreateAction;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.TimestampActionControl;
import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalActionControl;
import oracle.ide.Context;
import oracle.javatools.util.Version;

public class SchedulerCreateAction extends ActionDialog {
	/**
	 * Keys that name each control and are used again in getSQL to read the entered values back.
	 */
	private static final String SCHEMA = "schema";
	private static final String NAME = "name";
	private static final String COMMENTS = "Comments";
	private static final String EVENT_CONDITION = "Event Condition";
	private static final String START_DATE = "Start Date";
	private static final String END_DATE = "End Date";
	private static final String QUEUE_SPEC = "Queue Spec";
	private static final String REPEAT_INTERVAL = "Repeat Interval";
	private static final String EVENT_SCHEDULE = "Event Schedule";

	/**
	 * Parsed from the dialog's argument string, so the arguments must match one of these names
	 * exactly.
	 */
	private enum Operation {
		CREATE_NEW, CREATE_LIKE
	}

	/**
	 * Filled only by the CREATE_LIKE preload in createControls and used as initial control values;
	 * they stay null for CREATE_NEW.
	 */
	private String comments;
	private String repeatInterval;
	private String eventCondition;
	private String owner;
	private String startDate;
	private String endDate;
	private String queueSpec;
	/**
	 * Kept as fields because setEventSchedule changes their editability after they are created.
	 */
	private ActionControl conditionCtl;
	private SqlComboBoxActionControl queueSpecCtl;
	private ActionControl rptIntervalCtl;

	public SchedulerCreateAction() {
		super();
		setSqlEditingEnabled(false);
	}

	private Operation getOperation() {
		return Operation.valueOf(getArgs());
	}

	@Override
	protected List<ActionControl> createControls(Connection connection) {
		Operation operation = getOperation();
		String name = null;
		String schema = null;
		try {
			// A failed lookup leaves the literal text "null" as the name or schema, and that text
			// is then bound into the query below.
			name = getObjectName();
		} catch (Exception e) {
			name = "null";
		}
		try {
			schema = getDBObjectSchemaName();
		} catch (Exception e) {
			schema = "null";
		}
		// Only CREATE_LIKE reads an existing schedule; CREATE_NEW skips straight to building empty
		// controls.
		if (!(operation == Operation.CREATE_NEW)) {
			// If the connection cannot be locked, the preload is skipped and the dialog opens with
			// no copied values.
			if (Connections.getInstance().lock(connection)) {
				ResultSetWrapper rsw = null;
				try {

					HashMap<String, String> bindVariables = new HashMap<String, String>();
					bindVariables.put("OBJECT_NAME", name);
					bindVariables.put("OBJECT_OWNER", schema);

					DBUtil dbUtil = DBUtil.getInstance(connection);
					// Query errors surface as exceptions that the catch below logs; any fields
					// already assigned keep their values.
					dbUtil.setRaiseError(true);
					rsw = dbUtil.executeOracleQuery(getQuery(connection, "getScheduleData"), bindVariables);
					if (rsw != null) {
						ResultSet rs = rsw.getResultSet();
						// Only the first row is used.
						if (rs.next()) {
							comments = rs.getString("COMMENTS");
							repeatInterval = rs.getString("REPEAT_INTERVAL");
							eventCondition = rs.getString("EVENT_CONDITION");
							startDate = rs.getString("START_DATE");
							// Dates are wrapped in single quotes, so a value abc becomes 'abc'
							// before it seeds the timestamp control.
							if (startDate != null) {
								startDate = "'" + startDate + "'";
							}
							endDate = rs.getString("END_DATE");
							if (endDate != null) {
								endDate = "'" + endDate + "'";
							}
							String queueOwner = rs.getString("EVENT_QUEUE_OWNER");
							String queueName = rs.getString("EVENT_QUEUE_NAME");
							String filewatcherName = null;
							String filewatcherOwner = null;
							// The file watcher columns are read on their own, so a SQLException
							// here leaves only these two null and keeps the queue values.
							try {
								filewatcherName = rs.getString("FILE_WATCHER_NAME");
								filewatcherOwner = rs.getString("FILE_WATCHER_OWNER");
							} catch (SQLException sqle) {
								// file watcher columns not available: leave both null
								filewatcherName = null;
								filewatcherOwner = null;
							}
							if (queueName != null) {
								// Builds a quoted owner.name spec: owner Q1 and name Q2 give
								// "Q1"."Q2", and a null owner gives just "Q2".
								queueSpec = (queueOwner == null ? "" : "\"" + queueOwner + "\".") + "\"" + queueName + "\"";
							}
							// A file watcher replaces the queue spec when both are present.
							if (filewatcherName != null) {
								queueSpec = (filewatcherOwner == null ? "" : "\"" + filewatcherOwner + "\".") + "\""
										+ filewatcherName + "\"";
							}
						}
					}
				} catch (Exception e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				} finally {
					if (rsw != null) {
						rsw.close();
					}
					// Unlocking in finally releases the connection even when the query fails.
					Connections.getInstance().unlock(connection);
				}
			}
		}

		try {
			// fall back to the DB object's schema when no schema name is given
			owner = getDBObjectSchemaName();
			if (owner == null) {
				owner = getDBObject().getSchemaName();
			}
		} catch (Exception e) {
			owner = "null";
		}
		// The schema combo starts on the resolved owner.
		ActionControl schemaControl = new SqlComboBoxActionControl(SCHEMA, Messages.getString("SchedulerCreateAction.14"), connection, getQuery(connection, "getUsers"), null, owner);
		ActionControl nameControl = new TextBoxActionControl(NAME, Messages.getString("SchedulerCreateAction.16"), null);
		ActionControl commentsControl = new TextBoxActionControl(COMMENTS, Messages.getString("SchedulerCreateAction.17"), comments);
		conditionCtl = new TextBoxActionControl(EVENT_CONDITION, Messages.getString("SchedulerCreateAction.18"), eventCondition);
		conditionCtl.setEditable(false);
		ActionControl startDateControl = new TimestampActionControl(START_DATE, Messages.getString("SchedulerCreateAction.19"), connection, startDate);
		ActionControl endDateControl = new TimestampActionControl(END_DATE, Messages.getString("SchedulerCreateAction.20"), connection, endDate);
		HashMap<String, String> binds = new HashMap<String, String>();
		binds.put("SCHEMA", owner);
		// The SCHEMA bind limits the queue list to the owner's schema, and the copied queueSpec is
		// the initial entry.
		queueSpecCtl = new SqlComboBoxActionControl(QUEUE_SPEC, Messages.getString("SchedulerCreateAction.21"), connection, getQuery(connection, "getQueues"), binds, queueSpec);
		queueSpecCtl.enableEditBox();
		queueSpecCtl.setEditable(false);
		rptIntervalCtl = new RepeatIntervalActionControl(REPEAT_INTERVAL, Messages.getString("SchedulerCreateAction.22"), connection, repeatInterval);
		// This must come after all three toggled controls exist. The initial mode is event-based
		// only when the preload produced a queue or file watcher spec.
		setEventSchedule(queueSpec != null);
		ActionControl eventSchedule = new BooleanCheckBoxActionControl(EVENT_SCHEDULE, Messages.getString("SchedulerCreateAction.23"), queueSpec != null);
		eventSchedule.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Reads the checkbox's new value as a boolean and reapplies the editability of the
				// three controls.
				setEventSchedule(new Boolean(((ActionControl.Value) evt.getNewValue()).get()));
			}
		});
		List<ActionControl> widgets = new ArrayList<ActionControl>();
		widgets.add(schemaControl);
		widgets.add(nameControl);
		widgets.add(commentsControl);
		widgets.add(conditionCtl);
		widgets.add(startDateControl);
		widgets.add(endDateControl);
		widgets.add(queueSpecCtl);
		widgets.add(rptIntervalCtl);
		widgets.add(eventSchedule);
		return widgets;

	}

	/**
	 * The two modes exclude each other: event mode opens the condition and queue controls and
	 * locks the repeat interval, and interval mode does the reverse.
	 */
	private void setEventSchedule(boolean eventSchedule) {
		if (eventSchedule) {
			conditionCtl.setEditable(true);
			queueSpecCtl.setEditable(true);
			rptIntervalCtl.setEditable(false);
		} else {
			conditionCtl.setEditable(false);
			queueSpecCtl.setEditable(false);
			rptIntervalCtl.setEditable(true);
		}
	}

	@Override
	protected String getSQL(Values values) {

		String version = getDBObject().getDBVersion();
		DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();

		String schema = values.get(SCHEMA);
		String name = values.get(NAME);
		String comments = values.get(COMMENTS);
		String eventCondition = values.get(EVENT_CONDITION);
		String eventSchedule = values.get(EVENT_SCHEDULE);
		String endDate = values.get(END_DATE);
		String startDate = values.get(START_DATE);
		String queueSpec = values.get(QUEUE_SPEC);
		String rptInterval = values.get(REPEAT_INTERVAL);
		// convert empty strings to nulls.
		if (schema != null && schema.length() == 0) {
			schema = null;
		}
		if (name != null && name.length() == 0) {
			name = null;
		}
		if (comments != null && comments.length() == 0) {
			comments = null;
		}
		if (eventCondition != null && eventCondition.length() == 0) {
			eventCondition = null;
		}
		if (eventSchedule != null && eventSchedule.length() == 0) {
			eventSchedule = null;
		}
		if (endDate != null && endDate.length() == 0) {
			endDate = null;
		}
		if (startDate != null && startDate.length() == 0) {
			startDate = null;
		}
		if (queueSpec != null && queueSpec.length() == 0) {
			queueSpec = null;
		}
		if (rptInterval != null && rptInterval.length() == 0) {
			rptInterval = null;
		}

		Map<String, String> scheduleParams = new TreeMap<String, String>();

		scheduleParams.put("schema", schema);
		scheduleParams.put("name", name);
		// checkQuotes is applied only to the free-text condition and comments; the other values go
		// in unchanged.
		scheduleParams.put("event_condition", JobCreateAction.checkQuotes(eventCondition));
		scheduleParams.put("end_date", endDate);
		scheduleParams.put("start_date", startDate);
		scheduleParams.put("queue_spec", queueSpec);
		scheduleParams.put("comments", JobCreateAction.checkQuotes(comments));
		scheduleParams.put("repeat_interval", rptInterval);

		Map<String, Object> model = new TreeMap<String, Object>();
		// The generator receives the parameters nested under the key "model".
		model.put("model", scheduleParams);

		String code = null;

		// new Boolean(String) is true only for "true", ignoring case, so a null or any other value
		// selects CREATE_SCHEDULE.
		if (new Boolean(eventSchedule)) {
			code = gen.generate(version, "CREATE_EVENT_SCHEDULE", model);
		} else {
			code = gen.generate(version, "CREATE_SCHEDULE", model);
		}
		return code;

	}

	@Override
	protected String getTitle() {
		return Messages.getString("SchedulerCreateAction.33");
	}

	@Override
	public void launch() {
		try {
			// Takes the first OWNER.SCHEDULE_NAME snapshot before super.launch() runs the dialog
			// and a second one after it, for comparison.
			RaptorTask task1 = new ListTask();
			RaptorTaskManager.getInstance().addTask(
					task1);
			List<String> old = (List<String>) task1.getResult();
			super.launch();
			RaptorTask task2 = new ListTask();
			RaptorTaskManager.getInstance().addTask(
					task2);
			List<String> newList = (List<String>) task2.getResult();
			// Names in both lists are dropped from both. For example, old [A.X, A.Y] and new [A.X,
			// A.Z] leave added [A.Z] and deleted [A.Y].
			List<String> toRemove = new Vector<String>();
			for (String str : newList) {
				if (old.contains(str)) {
					toRemove.add(str);
				}
			}
			for (String str : toRemove) {
				newList.remove(str);
				old.remove(str);
			}
			// Marks the change as a schedule change and publishes the two difference lists under
			// fixed dictionary keys.
			Map<String, Object> dictionary = getDBObject().getDictionary();
			dictionary.put("GraphicalEditorController.type", "SCHSCHEDULE");
			dictionary.put("GraphicalEditorController.added", newList);
			dictionary.put("GraphicalEditorController.deleted", old);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	
	@Override
	public boolean isEnabled(Context cntxt) {
		// The action is enabled only when the connection passes the version check against 10 and
		// the superclass also allows it.
		Version v10 = new Version("10");
		return DBUtil.checkVersion(getDBObject().getConnection(), null, v10) && super.isEnabled(cntxt);
	}

	/**
	 * Background task with no GUI that lists every schedule name visible to the current
	 * connection.
	 */
	private class ListTask extends DatabaseQueryTask<List<String>> {
		public ListTask() {
			super("ListTask", IRaptorTaskRunMode.NO_GUI, false, false);
		}
		public String getConnectionName() {
			return SchedulerCreateAction.this.getDBObject().getConnectionName();
		}

		public String getQuery() {
			String version = SchedulerCreateAction.this.getDBObject().getDBVersion();
			DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();
			// The query text comes from the generator's SCHEDULE_LIST template with no model.
			String code = gen.generate(version, "SCHEDULE_LIST", null);
			return code;
		}

		@Override
		protected List<String> doWork() throws TaskException {
			List<String> schedules = new Vector<String>();
			Connection conn = SchedulerCreateAction.this.getDBObject().getConnection();
			// The connection stays locked for the whole query and is unlocked in the outer
			// finally.
			DBUtil.getConnectionResolver().lock(conn);
			try {
				ResultSetWrapper scriptOutput = DBUtil.getInstance(conn).executeOracleQuery(getQuery(), null);
				try {
					ResultSet rs = scriptOutput.getResultSet();
					while (rs.next()) {
						// Entries are joined as OWNER.SCHEDULE_NAME without quoting, and launch
						// compares these strings by equality.
						schedules.add(rs.getString("OWNER") + "." + rs.getString("SCHEDULE_NAME"));
					}
				} catch (Exception e2) {
					throw new TaskException(e2);
				} finally {
					scriptOutput.close();
				}
			} finally {
				DBUtil.getConnectionResolver().unlock(conn);
			}
			return schedules;
		}
	}
}
