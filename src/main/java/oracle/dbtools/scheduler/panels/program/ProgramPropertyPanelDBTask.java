/*
 * Runs one database call in the background on a named connection, either a statement or a query
 * whose result set is handed to a model method. Two constructors set a query and a model callback
 * (by method name, resolved through reflection, or as a Method), and one sets only a statement;
 * doWork runs the statement when it is set and the query otherwise. Both paths look up the
 * connection, lock it, bind PROGRAM_NAME and OWNER when they are non-null, turn on raised errors,
 * and unlock in a finally block. Any error after the lock is wrapped in a TaskException, while
 * failing to get the connection returns FALSE.
 */
package oracle.dbtools.scheduler.panels.program;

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

public class ProgramPropertyPanelDBTask extends DatabaseQueryTask<Boolean>  {
    private String connectionName;
    private String objectName;
    private String objectOwner;
    private String taskName;
    private String query;
    private String statement;
    private Method method;
    private ProgramPropertyPanelModel model;
    
    public ProgramPropertyPanelDBTask(String connectionName, String objectName, String objectOwner, ProgramPropertyPanelModel model,
                               String taskName, String query, String method) {
        super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"),
              IRaptorTaskRunMode.IDE_STATUSBAR, false, false, true);
        this.connectionName = connectionName;
        this.objectName = objectName;
        this.objectOwner = objectOwner;
        this.taskName = taskName;
        this.query = query;
        try {
            // Looks up a public model method taking one ResultSet, such as the one named by
            // SCHEMA_LIST_UPDATE_METHOD; if the lookup throws, method is left null.
            this.method = ProgramPropertyPanelModel.class.getMethod(method, ResultSet.class);
        } catch (Exception e) {
            this.method = null;
        }
        this.model = model;
    }

    public ProgramPropertyPanelDBTask(String connectionName, String objectName, String objectOwner,
                               String taskName, String statement) {
        super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"),
              IRaptorTaskRunMode.IDE_STATUSBAR, false, false, true);
        this.connectionName = connectionName;
        this.objectName = objectName;
        this.objectOwner = objectOwner;
        this.taskName = taskName;
        this.statement = statement;
    }

    public ProgramPropertyPanelDBTask(String connectionName, String objectName, String objectOwner, ProgramPropertyPanelModel model,
                               String taskName, String query, Method method) {
        super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"),
              IRaptorTaskRunMode.IDE_STATUSBAR, false, false, true);
        this.connectionName = connectionName;
        this.objectName = objectName;
        this.objectOwner = objectOwner;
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
        // Only the statement constructor sets statement, so tasks built with a query always take
        // the query path.
        if (statement != null) {
            return doWorkStatement();
        }
        return doWorkQuery();
    }

    protected Boolean doWorkStatement() throws TaskException {
        Connection conn;
        try {
            conn = DBUtil.getConnectionResolver().getConnection(getConnectionName());
        } catch (Exception e) {         
            // A connection that cannot be resolved ends the task with FALSE rather than an
            // exception, and no lock is taken.
            return Boolean.FALSE;
        }
        // The lock is released in the finally below on both success and failure.
        DBUtil.getConnectionResolver().lock(conn);
        try {
            // Bind values go by name, so a query or statement that refers to PROGRAM_NAME or OWNER
            // gets nothing when the matching field is null.
            HashMap hashMap = new HashMap();
            if (objectName != null) {
                hashMap.put("PROGRAM_NAME", objectName);
            }
            if (objectOwner != null) {
                hashMap.put("OWNER", objectOwner);
            }
            DBUtil dbUtil = DBUtil.getInstance(conn);
            // errors are raised so they reach this task
            dbUtil.setRaiseError(true);

            return dbUtil.execute(statement, hashMap);

        } catch (Throwable t) {
            // Every Throwable, errors included, is wrapped so the task framework sees the failure.
            throw new TaskException(t);
        } finally {
            DBUtil.getConnectionResolver().unlock(conn);
        }
    }

    protected Boolean doWorkQuery() throws TaskException {
        Connection conn;
        try {
            conn = DBUtil.getConnectionResolver().getConnection(getConnectionName());
        } catch (Exception e) {         
            return Boolean.FALSE;
        }
        DBUtil.getConnectionResolver().lock(conn);
        try {
            HashMap hashMap = new HashMap();
            if (objectName != null) {
                hashMap.put("PROGRAM_NAME", objectName);
            }
            if (objectOwner != null) {
                hashMap.put("OWNER", objectOwner);
            }
            DBUtil dbUtil = DBUtil.getInstance(conn);
            // errors are raised so they reach this task
            dbUtil.setRaiseError(true);

            ResultSetWrapper rsWrapper = dbUtil.executeOracleQuery(query, hashMap);
            try {
                ResultSet rs = rsWrapper.getResultSet();
                // The model callback runs inside doWork while the connection is still locked; when
                // there is no model or no result set the model reference is dropped.
                if ((model != null) && (rs != null)) {
                    method.invoke(model, rs);
                } else {
                    model = null;
                }
            } finally {
                // The result set is closed before the finally below unlocks the connection.
                if (rsWrapper != null) {
                    rsWrapper.close();
                }
            }
            
        } catch (Throwable t) {
            throw new TaskException(t);
        } finally {
            DBUtil.getConnectionResolver().unlock(conn);
        }
        // TRUE is returned even when no result set came back and nothing was updated.
        return Boolean.TRUE;
    }
}
