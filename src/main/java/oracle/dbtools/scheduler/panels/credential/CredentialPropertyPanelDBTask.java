/*
 * Runs one database call in the background against a named connection, either a statement that is
 * only executed or a query whose result set is handed to a model method through reflection. The
 * constructor used decides the path: a non-null statement selects doWorkStatement, otherwise
 * doWorkQuery runs. Both paths resolve the connection by name, lock it for the whole call, bind
 * the object name as CREDENTIAL_NAME when one is given, and unlock in a finally block. A
 * connection that cannot be obtained yields FALSE; any failure after that is wrapped in
 * TaskException.
 */
package oracle.dbtools.scheduler.panels.credential;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;

public class CredentialPropertyPanelDBTask extends DatabaseQueryTask<Boolean> {

	private String connectionName;
	private String objectName;
	private String taskName;
	/**
	 * Set only by the query constructors; the statement constructor leaves it, model and method
	 * null.
	 */
	private String query;
	/**
	 * Non-null only through the statement constructor, and its presence is what routes doWork to
	 * doWorkStatement.
	 */
	private String statement;
	/**
	 * A public model method taking one ResultSet, invoked on the model once the query has run.
	 */
	private Method method;
	private CredentialPropertyPanelModel model;

	public CredentialPropertyPanelDBTask(String connectionName, String objectName, CredentialPropertyPanelModel model,
			String taskName, String query, String method) {
		super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"), IRaptorTaskRunMode.IDE_STATUSBAR, false,
				false, true);
		this.connectionName = connectionName;
		this.objectName = objectName;
		this.taskName = taskName;
		this.query = query;
		Method m;
		try {
			// Looks up a public method of the model by name with a single ResultSet parameter; any
			// lookup failure leaves the method null instead of failing construction.
			m = CredentialPropertyPanelModel.class.getMethod(method, ResultSet.class);
		} catch (Exception e) {
			m = null;
		}
		this.method = m;
		this.model = model;
	}

	public CredentialPropertyPanelDBTask(String connectionName, String objectName,
			String taskName, String statement) {
		super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"), IRaptorTaskRunMode.IDE_STATUSBAR, false,
				false, true);
		this.connectionName = connectionName;
		this.objectName = objectName;
		this.taskName = taskName;
		this.statement = statement;
	}

	/**
	 * Takes a Method that has already been resolved, such as the MODEL_UPDATE_METHOD constants on
	 * the model, so no name lookup happens here.
	 */
	public CredentialPropertyPanelDBTask(String connectionName, String objectName, CredentialPropertyPanelModel model,
			String taskName, String query, Method method) {
		super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"), IRaptorTaskRunMode.IDE_STATUSBAR, false,
				false, true);
		this.connectionName = connectionName;
		this.objectName = objectName;
		this.taskName = taskName;
		this.query = query;
		this.method = method;
		this.model = model;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public String getQuery() {
		return query;
	}

	@Override
	protected Boolean doWork() throws TaskException {
		if (statement!=null){
			return doWorkStatement();
		}
		return doWorkQuery();
	}
	protected Boolean doWorkStatement() throws TaskException {
		Connection c = null;
		try {
			// A connection that cannot be resolved ends the task with FALSE and no exception,
			// before any lock is taken.
			c = DBUtil.getConnectionResolver().getConnection(this.getConnectionName());
		} catch (Exception e) {
			return Boolean.FALSE;
		}

		// The lock is taken only after the connection was obtained, so the early return above
		// never reaches the unlock in finally.
		DBUtil.getConnectionResolver().lock(c);
		try {
			HashMap bvs = new HashMap();
			// A null object name leaves the bind map empty rather than binding a null value.
			if (objectName != null)
				bvs.put("CREDENTIAL_NAME", objectName);
			
			DBUtil db = DBUtil.getInstance(c);
			db.setRaiseError(true);
			// The task result is whatever execute reports; errors caught below become
			// TaskException rather than FALSE.
			return db.execute(statement, bvs);
		} catch (Throwable t) {
			throw new TaskException(t);
		} finally {
			DBUtil.getConnectionResolver().unlock(c);
		}
	}

	protected Boolean doWorkQuery() throws TaskException {

		Connection c = null;
		try {
			c = DBUtil.getConnectionResolver().getConnection(this.getConnectionName());
		} catch (Exception e) {
			return Boolean.FALSE;
		}

		DBUtil.getConnectionResolver().lock(c);
		try {
			HashMap bvs = new HashMap();
			if (objectName != null)
				bvs.put("CREDENTIAL_NAME", objectName);
			
			DBUtil db = DBUtil.getInstance(c);
			db.setRaiseError(true);
			// The model method reads the open result set itself, calling next as it needs, so it
			// must run before the wrapper is closed in the inner finally.
			ResultSetWrapper rsw = db.executeOracleQuery(query, bvs);

			try {
				ResultSet rs = rsw.getResultSet();

				// With no model the query still runs and its result is discarded, and the task
				// still returns TRUE.
				if (model != null) {
					method.invoke(model, rs);
				}
			} finally {
				rsw.close();
			}
		} catch (Throwable t) {
			throw new TaskException(t);
		} finally {
			DBUtil.getConnectionResolver().unlock(c);
		}
		// TRUE is reached only when the query and the model update both completed without
		// throwing.
		return Boolean.TRUE;

	}
}
