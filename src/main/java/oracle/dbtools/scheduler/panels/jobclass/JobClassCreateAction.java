/*
 * Builds the dialog that creates, copies or updates a scheduler job class, and generates the
 * script from the entries. createControls loads the selected class's attributes unless a new class
 * is being created. It then builds six controls whose logging-level choices depend on the database
 * major version. getSQL normalises the entered values, flags those that differ from the loaded
 * ones and runs the generator template for the operation. launch lists the job class names before
 * and after running the dialog, and stores the names added and removed in the selected object's
 * dictionary.
 */
package oracle.dbtools.scheduler.panels.jobclass;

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
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.ide.Context;
import oracle.javatools.util.Version;

public class JobClassCreateAction extends ActionDialog
{

	public JobClassCreateAction()
	{
		setSqlEditingEnabled(false);
	}

	/**
	 * Attributes of the job class loaded in createControls; getSQL compares the entered values
	 * against them, and they stay null for create-new or when loading fails.
	 */
	String job_class_name = null;
	String resource_consumer_group = null;
	String service = null;
	String log_history = null;
	String comments = null;
	String logging_level = null;

	protected String getTitle()
	{
		return SchedulerArb.getString("JOBCLASSCREATEDIALOG_TITLE");
	}

	private static enum Operation
	{
		CREATE_NEW, CREATE_LIKE, UPDATE
	}

	private Operation getOperation()
	{
		return Operation.valueOf(getArgs());
	}

	@Override
	protected String getQuery(Connection conn, String template)
	{
		String dbVersion = DBUtil.getDbVersion(conn).toCanonicalString();
		DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator
				.getInstance();
		return generator.generate(dbVersion, template, null);
	}

	protected List<ActionControl> createControls(Connection conn)
	{
	    // 1 for release 11 and later, which offer the FAILED RUNS logging level
	    int dbMajorVersion = 0;
	    // If the metadata can't be read the flag stays 0, and only the three-level logging list is
	    // offered.
	    try
	    {
	        dbMajorVersion = conn.getMetaData().getDatabaseMajorVersion();
	        // Example: major version 10 gives 0, while 11 or 19 give 1.
	        dbMajorVersion = dbMajorVersion >= 11 ? 1 : 0;
	    } catch (SQLException e)
	    {
	         Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
	    }
	    
		Operation operation = getOperation();

		String name = null;

		try
		{
			// The class is looked up by name alone, using the string "null" when the name can't be
			// read.
			name = getObjectName();
		} catch (Exception e)
		{
			name = "null";
		}
		ResultSetWrapper rsWrap = null;

		if (operation != Operation.CREATE_NEW)
		{
			// The row is read only when the connection lock is obtained; otherwise every field
			// stays null and the controls get null defaults.
			if (Connections.getInstance().lock(conn))
			{
				try
				{
					HashMap params = new HashMap();
					params.put("OBJECT_NAME", name);

					DBUtil dbUtil = DBUtil.getInstance(conn);
					dbUtil.setRaiseError(true);

					rsWrap = dbUtil.executeOracleQuery(
							getQuery(conn, "JOB_CLASS_DATA"), params);

					if (rsWrap != null)
					{
						ResultSet rs = rsWrap.getResultSet();

						if (rs.next())
						{
							this.job_class_name = rs.getString("JOB_CLASS_NAME");
							this.resource_consumer_group = rs
									.getString("RESOURCE_CONSUMER_GROUP");
							this.service = rs.getString("SERVICE");
							this.logging_level = rs
									.getString("LOGGING_LEVEL");
							this.log_history = rs.getString("LOG_HISTORY");
							this.comments = rs.getString("COMMENTS");
						}

					}

				} catch (Exception e)
				{
					Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				} finally
				{
					// Closes the result set and releases the lock whether or not the query
					// succeeded.
					if (rsWrap != null) rsWrap.close();
					Connections.getInstance().unlock(conn);
				}

			}
		}

		// These locals shadow the fields; comments, log history and logging level are typed
		// narrowly because every mode builds them as those control types.
		ActionControl job_class_name = null;
		TextBoxActionControl comments = null;
		ActionControl service = null;
		TextBoxActionControl log_history = null;
		ActionControl resource_consumer_group = null;
		ComboBoxActionControl logging_level = null;

		switch (operation)
		{
		case CREATE_NEW:
			job_class_name = new TextBoxActionControl(
					"name",
					SchedulerArb.getString("JOBCLASSPANEL_NAME_LABEL"),
					this.job_class_name);
			comments = new TextBoxActionControl(
					"comments",
					SchedulerArb.getString("JOBCLASSPANEL_DESC_LABEL"),
					this.comments);
			// In create-new only, a failure while building the service list falls back to a
			// free-text box, and the consumer group below does the same; the other modes build the
			// list controls without a fallback.
			try
			{

				service = new SqlComboBoxActionControl(
						"service",
						SchedulerArb.getString("JOBCLASSPANEL_SVCNAME_LABEL"),
						conn, getQuery(conn, "SERVICE_LIST_WITH_NULL"),
						this.service);
			} catch (Exception e)
			{
				service = new TextBoxActionControl(
						"service", SchedulerArb
								.getString("JOBCLASSPANEL_SVCNAME_LABEL"),
						this.service);
			}
			log_history = new TextBoxActionControl(
					"log_history",
					SchedulerArb.getString("JOBCLASSPANEL_LOGRET_LABEL"),
					this.log_history);
			try
			{

				resource_consumer_group = new SqlComboBoxActionControl(
						"resource_consumer_group",
						SchedulerArb
								.getString("JOBCLASSPANEL_RESCONGRP_LABEL"),
						conn,
						getQuery(conn,
								"RESOURCE_CONSUMER_GROUP_LIST_WITH_NULL"),
						this.resource_consumer_group);
			} catch (Exception e)
			{
				resource_consumer_group = new TextBoxActionControl(
						"resource_consumer_group",
						SchedulerArb
								.getString("JOBCLASSPANEL_RESCONGRP_LABEL"),
						this.resource_consumer_group);
			}
			// FAILED RUNS is offered only when the version flag is 1.
			logging_level = new ComboBoxActionControl(
					"logging_level", SchedulerArb
							.getString("JOBCLASSPANEL_LOGLEV_LABEL"),
					dbMajorVersion == 1 ? 
					        new String[] { "FULL", "RUNS", "FAILED RUNS", "OFF" }
					        :new String[] { "FULL", "RUNS", "OFF" }, 
							this.logging_level);
			break;

		case CREATE_LIKE:
			// Create-like starts with an empty name and copies every other attribute from the
			// loaded class.
			job_class_name = new TextBoxActionControl(
					"name",
					SchedulerArb.getString("JOBCLASSPANEL_NAME_LABEL"),
					"");
			comments = new TextBoxActionControl(
					"comments",
					SchedulerArb.getString("JOBCLASSPANEL_DESC_LABEL"),
					this.comments);
			service = new SqlComboBoxActionControl(
					"service",
					SchedulerArb.getString("JOBCLASSPANEL_SVCNAME_LABEL"),
					conn, getQuery(conn, "SERVICE_LIST_WITH_NULL"),
					this.service);
			log_history = new TextBoxActionControl(
					"log_history",
					SchedulerArb.getString("JOBCLASSPANEL_LOGRET_LABEL"),
					this.log_history);
			resource_consumer_group = new SqlComboBoxActionControl(
					"resource_consumer_group",
					SchedulerArb.getString("JOBCLASSPANEL_RESCONGRP_LABEL"),
					conn,
					getQuery(conn,
							"RESOURCE_CONSUMER_GROUP_LIST_WITH_NULL"),
					this.resource_consumer_group);
			logging_level = new ComboBoxActionControl(
					"logging_level", SchedulerArb
							.getString("JOBCLASSPANEL_LOGLEV_LABEL"),
							dbMajorVersion == 1 ? 
							        new String[] { "FULL", "RUNS", "FAILED RUNS", "OFF" }
							        :new String[] { "FULL", "RUNS", "OFF" }, 
									this.logging_level);
			break;

		case UPDATE:
			job_class_name = new TextBoxActionControl(
					"name",
					SchedulerArb.getString("JOBCLASSPANEL_NAME_LABEL"),
					this.job_class_name);
			// Update keeps the class name read-only, since it identifies the class being altered.
			job_class_name.setEditable(false);
			comments = new TextBoxActionControl(
					"comments",
					SchedulerArb.getString("JOBCLASSPANEL_DESC_LABEL"),
					this.comments);
			service = new SqlComboBoxActionControl(
					"service",
					SchedulerArb.getString("JOBCLASSPANEL_SVCNAME_LABEL"),
					conn, getQuery(conn, "SERVICE_LIST_WITH_NULL"),
					this.service);
			log_history = new TextBoxActionControl(
					"log_history",
					SchedulerArb.getString("JOBCLASSPANEL_LOGRET_LABEL"),
					this.log_history);
			resource_consumer_group = new SqlComboBoxActionControl(
					"resource_consumer_group",
					SchedulerArb.getString("JOBCLASSPANEL_RESCONGRP_LABEL"),
					conn,
					getQuery(conn,
							"RESOURCE_CONSUMER_GROUP_LIST_WITH_NULL"),
					this.resource_consumer_group);
			logging_level = new ComboBoxActionControl(
					"logging_level", SchedulerArb
							.getString("JOBCLASSPANEL_LOGLEV_LABEL"),
							dbMajorVersion == 1 ? 
							        new String[] { "FULL", "RUNS", "FAILED RUNS", "OFF" }
							        :new String[] { "FULL", "RUNS", "OFF" }, 
									this.logging_level);
			break;

		}

		// Every mode returns the same six controls in this order.
		List arr = new ArrayList();

		arr.add(job_class_name);
		arr.add(comments);
		arr.add(logging_level);
		arr.add(log_history);
		arr.add(service);
		arr.add(resource_consumer_group);

		return arr;

	}

	/**
	 * Normalises the entered values, builds the model and change-flag maps, and renders the
	 * template for the operation.
	 */
	protected String getSQL(Values values)
	{
		Operation operation = getOperation();
		String dbVersion = getDBObject().getDBVersion();

		DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator
				.getInstance();

		String name = values.get("name");
		String comments = values.get("comments");
		String service = values.get("service");
		String log_history = values.get("log_history");
		String resource_consumer_group = values
				.get("resource_consumer_group");
		// Spaces become underscores, so FAILED RUNS becomes FAILED_RUNS; the change flag compares
		// this converted text with the loaded level as it was read.
		String logging_level = values
				.get("logging_level").replace(' ', '_');
		if ((name != null) && (name.length() == 0))
		{
			name = null;
		}

		// For service and consumer group, the literal text "null" also counts as no value, along
		// with an empty string.
		if ((service != null)
				&& ((service.length() == 0) || (service.equals("null"))))
		{
			service = null;
		}

		if ((log_history != null) && (log_history.length() == 0))
		{
			log_history = null;
		}

		if ((comments != null) && (comments.length() == 0))
		{
			comments = null;
		}

		if ((resource_consumer_group != null)
				&& ((resource_consumer_group.length() == 0) || (resource_consumer_group
						.equals("null"))))
		{
			resource_consumer_group = null;
		}

		if ((logging_level != null) && (logging_level.length() == 0))
		{
			logging_level = null;
		}

		Map values_m = new TreeMap();
		values_m.put("name", name);
		values_m.put("service", service);
		values_m.put("log_history", log_history);
		values_m.put("resource_consumer_group",
				resource_consumer_group);
		values_m.put("logging_level", logging_level);
		// Only comments get their single quotes doubled for SQL literals; other values pass as
		// entered.
		values_m.put("comments", comments == null ? null : comments.replaceAll("'", "''"));

		// A flag is true when the value differs from the loaded one or when either side is null,
		// because equals returns FALSE unless both are non-null.
		Map<String, Boolean> changes = new TreeMap();
		changes.put("name",
				!equals(name, this.job_class_name).booleanValue());
		changes.put("service",
				!equals(service, this.service).booleanValue());
		changes.put("log_history",
				!equals(log_history, this.log_history).booleanValue());
		changes.put("logging_level",
				!equals(logging_level, this.logging_level).booleanValue());
		changes.put("resource_consumer_group",
				!equals(resource_consumer_group,
						this.resource_consumer_group).booleanValue());
		changes.put("comments",
				!equals(comments, this.comments).booleanValue());

		// The template sees the two maps under the names model and changes.
		Map root = new TreeMap();
		root.put("model", values_m);
		root.put("changes", changes);

		String generated = null;

		switch (operation)
		{
		case CREATE_NEW:
			generated = generator.generate(dbVersion, "JOB_CLASS_CREATE",
					root);
			break;

		case CREATE_LIKE:
			generated = generator.generate(dbVersion,
					"JOB_CLASS_CREATE_LIKE", root);
			break;

		case UPDATE:
			generated = generator.generate(dbVersion, "JOB_CLASS_UPDATE",
					root);
			break;

		}

		return generated;
	}

	// Values count as equal only when both are non-null and equal.
	private static Boolean equals(Object val1, Object val2)
	{
		// Example: equals("OFF", null) gives FALSE, so a logging level that was never loaded is
		// always flagged as changed.
		if ((val1 != null) && (val2 != null))
		{
			return Boolean.valueOf(val1.equals(val2));
		}

		return Boolean.FALSE;
	}

	
	 //
	 //        Records the job classes added and removed by the dialog
	 //        for the GraphicalEditorController
	 //
	 
	@Override
	public void launch()
	{
		// Takes two listings of job class names, one before the dialog runs and one after. Names
		// found in both lists are dropped from both, leaving newList as the classes that appeared
		// and oldList as those that vanished. For example, old [A, B] and new [B, C] give added
		// [C] and deleted [A]. Any failure, even from the dialog itself, is printed and not
		// rethrown, and the dictionary is then left unchanged.
		try
		{

			ListTask t = new ListTask();
			RaptorTaskManager.getInstance().addTask(t);
			List<String> oldList = t.getResult();

			super.launch();

			t = new ListTask();
			RaptorTaskManager.getInstance().addTask(t);
			List<String> newList = t.getResult();

			// Common names are collected first and removed afterwards, because removing from
			// newList while iterating over it would throw ConcurrentModificationException.
			List<String> common = new Vector();

			for (String val : newList)
			{
				if (oldList.contains(val))
				{
					common.add(val);
				}

			}

			for (String val : common)
			{
				newList.remove(val);
				oldList.remove(val);
			}

			// The dictionary entries record the object type and the added and deleted name lists
			// under GraphicalEditorController keys.
			Map dictionary = getDBObject().getDictionary();

			dictionary.put("GraphicalEditorController.type", "SCHJOBCLASS");

			dictionary.put("GraphicalEditorController.added", newList);

			dictionary.put("GraphicalEditorController.deleted", oldList);

		} catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean isEnabled(Context context)
	{

	    // The action is disabled when DBUtil.checkVersion rejects the selected object's connection
	    // against version 10; otherwise the base class decides.
	    Version dbVersion = new Version("10");
	    if (!DBUtil.checkVersion(this.getDBObject().getConnection(),null,dbVersion) )
	      return false;
	    
		return super.isEnabled(context);
	}

	/**
	 * Background task that runs the JOB_CLASS_LIST template on the selected object's connection
	 * and returns the JOB_CLASS_NAME of every row.
	 */
	private class ListTask extends DatabaseQueryTask<List<String>>
	{
		public ListTask()
		{
			// Created to run with no GUI.
			super(
					"ListTask",
					IRaptorTaskRunMode.NO_GUI, false, false);
		}

		public String getConnectionName()
		{
			return JobClassCreateAction.this.getDBObject()
					.getConnectionName();
		}

		public String getQuery()
		{
		
			DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator
		        .getInstance();
			return generator.generate(JobClassCreateAction.this.getDBObject().getDBVersion(), "JOB_CLASS_LIST", null);
		}

		protected List<String> doWork() throws TaskException
		{
			List list = new Vector();
			Connection conn = JobClassCreateAction.this.getDBObject()
					.getConnection();
			// The connection resolver's lock is held for the whole query and released in the outer
			// finally, after the result set is closed in the inner one.
			DBUtil.getConnectionResolver().lock(conn);
			try
			{
				DBUtil dbUtil = DBUtil.getInstance(conn);
				dbUtil.setRaiseError(true);
				ResultSetWrapper rsWrap = dbUtil.executeOracleQuery(
						getQuery(), null);
				try
				{
					ResultSet rs = rsWrap.getResultSet();
					while (rs.next())
					{
						list.add(rs.getString("JOB_CLASS_NAME"));
					}

				} finally
				{
					rsWrap.close();
				}

			} catch (Throwable e)
			{
				// Any error, runtime ones included, is wrapped in TaskException for the task
				// framework.
				throw new TaskException(e);
			} finally
			{
				DBUtil.getConnectionResolver().unlock(conn);
			}

			return list;
		}
	}
}
