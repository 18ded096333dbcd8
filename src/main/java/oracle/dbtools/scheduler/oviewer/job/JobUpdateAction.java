/*
 * Applies edits to a job's general properties with one generated scheduler statement. updateRows
 * looks up the current schema, wraps the edited rows in a RowModel over the property names below,
 * and passes schema, model, changes and null flags to DBMSSchedulerCodeGenerator under the
 * JOB_UPDATE template. It then executes the generated text on the same connection. The connection
 * is locked from the schema query to the end, and cellUpdated performs no checks.
 */
package oracle.dbtools.scheduler.oviewer.job;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.grid.GridCellUpdateInfo;
import oracle.dbtools.raptor.controls.grid.IRaptorGridCellUpdated;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate;
import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.oviewer.RowModel;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;

public class JobUpdateAction implements IRaptorGridCellUpdated, IRaptorGridUpdate{
	
    /**
     * Names handed to RowModel with no quote flags, unlike the property lists that are paired with
     * a quote array. Name and owner come first and comments comes last.
     */
    private String[] PROPERTIES = new String[]{
            "name", "owner",
            "enabled", "job_priority", "logging_level",
            "job_type", "job_class", "auto_drop", "restartable", "destination",
            "credential_name",
            "comments"};	
    
    @Override
    public GridCellUpdateInfo cellUpdated(String connectionName, RaptorGridRowModel rowModel, int rowIndex, int columnIndex, Object updatedValue) {
    	// no validation required
        return null;
    }
    
    @Override
    public int updateRows(String connectionName, List<RaptorGridRowModel> rowsToUpdate, IRaptorTaskProgressUpdater progressUpdater, List<String> errorRows) throws SQLException, DBException, ExecutionException {
    	
        // NOTE: This code assumes the columns are in order.
        DBMSSchedulerCodeGenerator dcg = DBMSSchedulerCodeGenerator.getInstance();                
        // The generated statement runs on this connection, and the lock below is taken on it.
        Connection conn = Connections.getInstance().getConnection(connectionName);
        // The canonical version is passed to both generate calls, for the schema query and for the
        // update.
        String version = DBUtil.getDbVersion(Connections.getInstance().getConnection(connectionName)).toCanonicalString();
        String sql;
        int ret;
        ret=0;
        DBUtil dbu = DBUtil.getInstance(conn);
        // Unlocked in the outer finally, even if the query, generation or execution throws.
        DBUtil.getConnectionResolver().lock(conn);
        try {
            // get the current schema
            sql = dcg.generate(version, "CURRENT_SCHEMA", null);
            HashMap<String, String> returnVars = new HashMap<String, String>();
            // Asks dbu to raise errors for the schema query that follows.
            dbu.setRaiseError(true);            
            ResultSetWrapper rsw =  dbu.executeQuery(sql,returnVars);
            // Without a wrapper or a first row, the update is skipped and 0 is returned.
            if (rsw!=null) {
                try {
                    ResultSet rs = rsw.getResultSet();
                if (rs.next()) {
                    RowModel rowModel;
                    final Map<String, Object> changes;
                    final Map<String, Object> nullValues;
                    // Built from every edited row and this property list, and the change and null
                    // maps for the template are read from it.
                    rowModel = new RowModel(rowsToUpdate, 0, 1, PROPERTIES);
                    changes = rowModel.getChanges();
                    nullValues = rowModel.getIsNull();
                    // The USER value from the schema query becomes the context's schema entry.
                    String schemaName=rs.getString("USER");

                    // set owner and name
                    rowModel.put("owner", ((RaptorGridCell) rowsToUpdate.get(0).getRow().get(2)).getCellData());
                    rowModel.put("name", ((RaptorGridCell) rowsToUpdate.get(0).getRow().get(3)).getCellData());
                    // schema, model, changes and isnull are the names the JOB_UPDATE template
                    // receives its data under.
                    Map<String, Object> context = new TreeMap<String, Object>();
                    context.put("schema", schemaName);
                    context.put("model", rowModel);
                    context.put("changes", changes);
                    context.put("isnull", nullValues);
                    
                    sql = dcg.generate(version, "JOB_UPDATE", context);
                    // stop if cancelled
                    progressUpdater.checkCanProceed();
                    // A null generation result means nothing is executed.
                    if (sql!=null) {
                        PreparedStatement ps = null;
                        ps = conn.prepareCall(sql);
                        try {
                            ps.execute();
                        } catch (SQLException e) {
                            // The failure is shown in a dialog on the main window and turned into
                            // a return value of 1, without rethrowing.
                            ret = 1;
                            SQLErrorDialog.showErrorDialog(connectionName, Ide.getMainWindow(), SchedulerArb.getString("JOBCLASSUPDATEDIALOG_TITLE"), e);                        
                        }
                        finally {
                            if (ps!=null) {
                                ps.close();
                            }
                        }
                        
                    }
                }
                } finally {
                    // Closed whether the update succeeded, failed or was skipped.
                    rsw.close();
                }
            }
        } finally {
            DBUtil.getConnectionResolver().unlock(conn);
        }
    	
        // 0 for a successful or skipped update, and 1 after a failed execution.
        return ret;
    }

}
