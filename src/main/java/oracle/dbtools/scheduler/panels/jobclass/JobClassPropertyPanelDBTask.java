/*
 * Runs a single database call for the job class property panel as a background task. The
 * constructor used picks one of two modes. The four-argument constructor stores SQL in statement,
 * so doWork executes it and returns the execute result. The other two store a query plus a
 * reflective Method, so doWork runs the query and passes the open ResultSet to that method on the
 * model. Both paths resolve the connection by name, lock it for the whole call and bind objectName
 * as JOB_CLASS_NAME when it is not null.
 */
package oracle.dbtools.scheduler.panels.jobclass;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;

@SuppressWarnings("serial")
public class JobClassPropertyPanelDBTask extends DatabaseQueryTask<Boolean> {
    private String connectionName;
    private String objectName;
    private String taskName;
    private String query;
    private String statement;
    private Method method = null;
    private JobClassPropertyPanelModel model = null;

    public JobClassPropertyPanelDBTask(String connectionName, String objectName, JobClassPropertyPanelModel model,
                                        String descr, String query, String method) {
        super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"), IRaptorTaskRunMode.IDE_STATUSBAR,
              false, false, true);
        this.connectionName = connectionName;
        this.objectName = objectName;
        this.taskName = descr;
        this.query = query;
        try {
            // Resolves a public method of the model that takes one ResultSet, for example
            // "setModelFromResultSet"; any lookup failure leaves method null.
            this.method =
                    JobClassPropertyPanelModel.class.getMethod(method, new Class[] { ResultSet.class });
        } catch (Exception e) {
            this.method = null;
        }
        this.model = model;

    }

    public JobClassPropertyPanelDBTask(String connectionName, String objectName, String descr, String query) {
        super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"), IRaptorTaskRunMode.IDE_STATUSBAR,
              false, false, true);
        this.connectionName = connectionName;
        this.objectName = objectName;
        this.taskName = descr;
        // Only this constructor sets statement, and doWork uses that field to choose the execute
        // path; query, model and method stay null here.
        this.statement = query;
    }

    public JobClassPropertyPanelDBTask(String connectionName, String objectName, JobClassPropertyPanelModel model,
                                        String descr, String query, Method method) {
        super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"), IRaptorTaskRunMode.IDE_STATUSBAR,
              false, false, true);
        this.connectionName = connectionName;
        this.objectName = objectName;
        this.taskName = descr;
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
        // A non-null statement selects the execute path; otherwise the query path runs.
        if (statement != null) {
            return doWorkStatement();
        }
        return doWorkQuery();
    }

    protected Boolean doWorkStatement() throws TaskException {
        Connection con = null;
        try {
            con = DBUtil.getConnectionResolver().getConnection(getConnectionName());
        } catch (Exception e) {
            // A connection that cannot be obtained yields false rather than a TaskException, so
            // callers see a connection failure as a plain false result.
            return false;
        }
        // The lock is taken before any use and released in the finally below, so it is freed even
        // when execute throws.
        DBUtil.getConnectionResolver().lock(con);
        try {
            Map bindMap = new HashMap();
            if (objectName != null) {
                bindMap.put("JOB_CLASS_NAME", objectName);
            }
            DBUtil u = DBUtil.getInstance(con);
            // Errors are set to be raised so that SQL failures reach the catch below.
            u.setRaiseError(true);
            return u.execute(statement, bindMap);
        } catch (Throwable t) {
            // Every Throwable, including errors, is wrapped so the task framework gets a single
            // exception type.
            throw new TaskException(t);
        } finally {
            DBUtil.getConnectionResolver().unlock(con);
        }
    }

    protected Boolean doWorkQuery() throws TaskException {
        Connection con = null;
        try {
            con = DBUtil.getConnectionResolver().getConnection(getConnectionName());
        } catch (Exception e) {
            return false;
        }
        DBUtil.getConnectionResolver().lock(con);
        try {
            Map bindMap = new HashMap();
            if (objectName != null) {
                bindMap.put("JOB_CLASS_NAME", objectName);
            }
            DBUtil u = DBUtil.getInstance(con);
            u.setRaiseError(true);
            ResultSetWrapper resultSetWrapper = u.executeOracleQuery(query, bindMap);
            try {
                ResultSet rs = resultSetWrapper.getResultSet();
                // With no model the query still runs and its rows are discarded, and the method
                // still returns true.
                if (model != null) {
                    // For example, MODEL_UPDATE_METHOD copies the first row into the model. An
                    // exception thrown inside the target arrives wrapped in an
                    // InvocationTargetException and then in a TaskException.
                    method.invoke(model, rs);
                }
            } finally {
                // The wrapper is closed in its own finally, so the result set is released before
                // the connection is unlocked, even when invoke throws.
                resultSetWrapper.close();
            }

        } catch (Throwable t) {
            throw new TaskException(t);
        } finally {
            DBUtil.getConnectionResolver().unlock(con);
        }
        // Reached only when the query and the model callback both finished without throwing.
        return true;
    }

}
