/*
 * Saves edits to a scheduler job's basic properties. updateRows locks the connection and runs the
 * CURRENT_SCHEMA query to learn the user schema. It wraps the edited rows in a RowModel keyed by
 * PROPERTIES and passes schema, model, changes and null flags to the JOB_UPDATE_BASIC template,
 * whose script is then executed as one call. cellUpdated does no per-cell work, so all saving
 * happens in updateRows.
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

public class JobBasicUpdateAction implements IRaptorGridCellUpdated, IRaptorGridUpdate{
	
	/* 
	 * PROPERTIES must be the database names of the fields
	 */	
    private static final String[] PROPERTIES = new String[] {
    	"owner", "name", "job_type", "job_action", "number_of_arguments", "start_date", "repeat_interval", "end_date",
    	"job_class", "comments", "auto_drop", "enabled", "credential_name", "destination_name"
    };
    /**
     * Matched to PROPERTIES by position; only job_action and comments (indexes 3 and 9) are
     * flagged true.
     */
    private static final boolean[] QUOTE_PROPERTIES = {false, false, false, true, false, false, false, false, false, true, false, false, false, false};
		
	public GridCellUpdateInfo cellUpdated(String connectionName, RaptorGridRowModel row, int rowIndex, int columnIndex,
			Object o) {
		return null;
	}

	public int updateRows(String connectionName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater,
			List<String> errorList) throws SQLException, DBException, ExecutionException {
		DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();		
		java.sql.Connection conn = Connections.getInstance().getConnection(connectionName);
		// The canonical version string is passed to each generate call below.
		String dbversion = DBUtil.getDbVersion(Connections.getInstance().getConnection(connectionName)).toCanonicalString();
		
		ResultSet rs = null;
		PreparedStatement st = null;
		DBUtil dbUtil = DBUtil.getInstance(conn);
		// Held locked through the query and the script run; the outer finally always unlocks it,
		// including when a dialog is shown and 1 is returned.
		DBUtil.getConnectionResolver().lock(conn);
		try {			
			String query = gen.generate(dbversion,"CURRENT_SCHEMA", null);  //no gen. cache needed
			ResultSetWrapper rsWrapper = null;
			Map<String, Comparable<String>> parameters = new HashMap<String, Comparable<String>>();			
			dbUtil.setRaiseError(true);
			rsWrapper = dbUtil.executeQuery(query, parameters);
			if (rsWrapper != null) {
				try {
					rs = rsWrapper.getResultSet();
					// Only the first result row is read; if the query returns none, nothing is
					// saved and 0 is returned.
					if (rs.next()) {
						RowModel model = new RowModel(rows, 0, 1, PROPERTIES, QUOTE_PROPERTIES);
						Map<String, String> changes = model.getChanges();
						Map<String, Boolean> isnull = model.getIsNull();					

						String schema = rs.getString("USER");		        
						// always need owner and name
						model.put("owner", ((RaptorGridCell) rows.get(0).getRow().get(2)).getCellData());
						model.put("name", ((RaptorGridCell) rows.get(0).getRow().get(3)).getCellData());
						
						Map<String, Object> context=new TreeMap<String, Object>();
						context.put("schema", schema);
						context.put("model", model);
						context.put("changes", changes);
						context.put("isnull", isnull);
						String script = gen.generate(dbversion,"JOB_UPDATE_BASIC",context);
						updater.checkCanProceed();	
						// A null script runs nothing and still returns 0.
						if (script != null) {
							st = conn.prepareCall(script);
							try {
								st.execute();
							} catch (SQLException sqle) {
								// On a SQL error the dialog is shown and 1 returned; the
								// statement, result set wrapper and lock are still released by the
								// finally blocks.
								SQLErrorDialog.showErrorDialog(connectionName, Ide.getMainWindow(), 
										SchedulerArb.getString("JOBCLASSUPDATEDIALOG_TITLE"), sqle);
								return 1;						
							} finally {
								if (st != null)
									st.close();
							}
						}						
					}
				} finally {
					rsWrapper.close();
				}
			}
		} finally {
			DBUtil.getConnectionResolver().unlock(conn);
		}
		
		return(0);
	}	
}
