/*
 * Writes grid edits back to the database as one generated scheduler statement. updateRows first
 * runs the CURRENT_SCHEMA query, then wraps the edited rows in a RowModel over a fixed property
 * list. It passes the schema, model, changes and null flags to DBMSSchedulerCodeGenerator under
 * JOB_UPDATE_PROG_INLINE_SCHED and executes the text that comes back. The connection stays locked
 * from the schema query until the statement has run or failed. cellUpdated does no checking, so
 * edited values reach updateRows as entered.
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

public class JobProgInlineSchedUpdateAction implements IRaptorGridCellUpdated
,IRaptorGridUpdate {
	
    /**
     * Property names handed to RowModel, and they pair with QUOTE_PROPERTIES index by index, so an
     * entry added to one array needs a matching entry at the same position in the other.
     */
    private static final String[] PROPERTIES = {"owner", "name", "program_name", "start_date", "repeat_interval", "end_date", "job_class", "comments", "auto_drop", "enabled", "job_style", "credential_name", "destination_name"};
    /**
     * Of the 13 flags, only the eighth, for comments, is true.
     */
    private static final boolean[] QUOTE_PROPERTIES = {false, false, false, false, false, false, false, true, false, false, false, false, false};
       
    @Override
    public GridCellUpdateInfo cellUpdated(String connName, RaptorGridRowModel rowModel,int rowIndex, int columnIndex, Object updatedValue)
    {// no validation required just set directly.
     return null;   
    }
   
    @Override
    public int updateRows(String connName, List<RaptorGridRowModel> rowsToUpdate,
                       IRaptorTaskProgressUpdater progressUpdater, List<String> failedRows) throws SQLException, DBException, ExecutionException
    {
    
        DBMSSchedulerCodeGenerator dcg = DBMSSchedulerCodeGenerator.getInstance();                
        Connection conn = Connections.getInstance().getConnection(connName);
        // The canonical version string is passed to both generate calls with the template name.
        String version = DBUtil.getDbVersion(Connections.getInstance().getConnection(connName)).toCanonicalString();
        String sql;
        int ret=0;
        DBUtil dbu = DBUtil.getInstance(conn);
        // Released in the finally below, even when the query, generation or execution throws.
        DBUtil.getConnectionResolver().lock(conn);
        try {
            // get the current schema
            sql = dcg.generate(version, "CURRENT_SCHEMA", null);
            HashMap<String, String> returnVars = new HashMap<String, String>();
            // Set before the schema query so that dbu raises errors from it.
            dbu.setRaiseError(true);            
            ResultSetWrapper rsw =  dbu.executeQuery(sql,returnVars);
            // A null wrapper or an empty result skips the update, and the method then returns 0.
            if (rsw!=null) {
                try {
                    ResultSet rs = rsw.getResultSet();
                if (rs.next()) {
                    RowModel rowModel;
                    final Map<String, Object> changes;
                    final Map<String, Object> nullValues;
                    // Built from every edited row together with the property and quote arrays, and
                    // the change and null-flag maps for the template are taken from it.
                    rowModel = new RowModel(rowsToUpdate, 0, 1,PROPERTIES, QUOTE_PROPERTIES);
                    changes = rowModel.getChanges();
                    nullValues = rowModel.getIsNull();
                    // The USER column of the schema query becomes the "schema" entry of the
                    // template context.
                    String schemaName=rs.getString("USER");

                    // set owner and name
                    rowModel.put("owner", ((RaptorGridCell) rowsToUpdate.get(0).getRow().get(2)).getCellData());
                    rowModel.put("name", ((RaptorGridCell) rowsToUpdate.get(0).getRow().get(3)).getCellData());
                    // The four keys below are the names under which the template receives its
                    // data.
                    Map<String, Object> context = new TreeMap<String, Object>();
                    context.put("schema", schemaName);
                    context.put("model", rowModel);
                    context.put("changes", changes);
                    context.put("isnull", nullValues);
                    
                    sql = dcg.generate(version, "JOB_UPDATE_PROG_INLINE_SCHED", context);
                    // stop if cancelled
                    progressUpdater.checkCanProceed();
                    // With no generated text, nothing is executed and 0 is returned.
                    if (sql!=null) {
                        PreparedStatement ps = null;
                        ps = conn.prepareCall(sql);
                        try {
                            ps.execute();
                        } catch (SQLException e) {
                            // The failure is reported as a return value of 1 and a dialog on the
                            // main window, and the exception does not propagate.
                            ret = 1;
                            SQLErrorDialog.showErrorDialog(connName, Ide.getMainWindow(), SchedulerArb.getString("JOBCLASSUPDATEDIALOG_TITLE"), e);                        
                        }
                        finally {
                            if (ps!=null) {
                                ps.close();
                            }
                        }

                    }
                }
                } finally {
                    // Closed after the result has been read, whether or not the update ran.
                    rsw.close();
                }
            }
        } finally {
            DBUtil.getConnectionResolver().unlock(conn);
        }
        // 0 when the statement ran or was skipped, 1 when its execution raised an SQLException.
        return ret;
    }

}
