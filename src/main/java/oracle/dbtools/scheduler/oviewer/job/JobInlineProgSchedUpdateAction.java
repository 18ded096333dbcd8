/*
 * Writes a grid edit of a job back to the database as generated code. updateRows locks the
 * connection and runs a generated CURRENT_SCHEMA query to read USER. It then fills a RowModel from
 * the edited rows plus the job's owner and name, and passes these to the generator's
 * JOB_UPDATE_INLINE_PROG_SCHED entry. The resulting code is executed as a call. cellUpdated does
 * nothing, so every write goes through updateRows.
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

/**
 * Update Actions for Job Object
 *
 */
public class JobInlineProgSchedUpdateAction implements IRaptorGridCellUpdated, IRaptorGridUpdate {

	/**
	 * Property names handed to RowModel; QUOTE_PROPERTIES follows this order index by index, so
	 * both arrays must change together.
	 */
	private static final String[] PROPERTIES =
		{"owner",
			"name",
			"job_type",
			"job_action",
			"number_of_arguments",
			"schedule_name",
			"job_class",
			"comments",
			"auto_drop",
			"enabled",
			"job_style",
			"credential_name",
			"destination_name"
};
	/**
	 * One flag per PROPERTIES entry, 13 of each; true only at index 3 job_action and 7 comments.
	 */
	private static final boolean[] QUOTE_PROPERTIES = {false, false, false, true, false, false, false, true, false, false, false, false, false};
	
	/**
	 * Returns null for every single-cell edit; the database is only written in updateRows.
	 */
	@Override
	public GridCellUpdateInfo cellUpdated(String connectionName,
			RaptorGridRowModel rowData, int row, int col, Object newValue) {
				return null;
			}

	/**
	 * Returns 1 after a failed generated statement has been reported in a dialog, and 0 in every
	 * other completed case, even when nothing was executed.
	 */
	@Override
	public int updateRows(String connectionName,	List<RaptorGridRowModel> rowData, 
		IRaptorTaskProgressUpdater taskProgressUpdater, List<String> messages)	throws SQLException, DBException, ExecutionException {
		DBMSSchedulerCodeGenerator g = DBMSSchedulerCodeGenerator.getInstance();
		Connection c = Connections.getInstance().getConnection(connectionName);
		String version = DBUtil.getDbVersion(Connections.getInstance().getConnection(connectionName)).toCanonicalString();

		DBUtil dbu= DBUtil.getInstance(c);
		ResultSetWrapper tmpRsw = null;
		
		// lock the connection to the local thread block other access
		DBUtil.getConnectionResolver().lock(c);
        try {

			// The schema query uses the same version string as the update code and takes no
			// variables.
			String sql = g.generate(version, "CURRENT_SCHEMA", null);
        	Map<String,Object> args = new HashMap();
            dbu.setRaiseError(true);
            // USER is read from the first result row; a null wrapper or empty result skips the
            // update and the method returns 0.
            tmpRsw = dbu.executeQuery(sql, args);
            if (tmpRsw != null) {
	            try{
	                ResultSet resultSet = tmpRsw.getResultSet();
	                if (resultSet.next()) {
	                    RowModel model = new RowModel(rowData, 0 , 1, PROPERTIES, QUOTE_PROPERTIES);
	                    Map<String,Object> changes = model.getChanges();
	                    Map<String,Boolean> isnull = model.getIsNull();
	                    String userName = resultSet.getString("USER");
	                    // Cells 2 and 3 of the first grid row are put as owner and name after
	                    // RowModel is built, so the generated code always targets the edited job.
	                    model.put("owner",((RaptorGridCell) rowData.get(0).getRow().get(2)).getCellData());
	                    model.put("name",((RaptorGridCell) rowData.get(0).getRow().get(3)).getCellData());
	                    // The generator receives four names: schema, model, changes and isnull.
	                    Map<String,Object> variables = new TreeMap<String, Object>();
	                    variables.put("schema",userName);
	                    variables.put("model",model);
	                    variables.put("changes", changes);
	                    variables.put("isnull", isnull);
				
						String code = g.generate(version, "JOB_UPDATE_INLINE_PROG_SCHED", variables);
						// A cancel here comes after generation but before anything runs, so the
						// database is left unchanged.
						taskProgressUpdater.checkCanProceed(); // checkpoint - throws ExecutionException if cancelled
						if (code != null) {
							// prepareCall is outside the try, so a failure to prepare propagates
							// as an exception instead of showing the dialog; the outer finally
							// blocks still run.
							PreparedStatement stmt = c.prepareCall(code);
							try {
								stmt.execute();
							} catch (SQLException e) {
								SQLErrorDialog.showErrorDialog(connectionName, Ide.getMainWindow(), SchedulerArb.getString("JOBCLASSUPDATEDIALOG_TITLE"), e);
								// The finally blocks still run in order: they close the statement,
								// then the wrapper, then unlock the connection.
								return 1;
							} finally {
								if (stmt != null) {
								  stmt.close();
								}
							}
						}
	                }
	            } finally {
	                tmpRsw.close();
	            }
            }    
        } finally {
            // The unlock pairs with the lock on every exit path, normal or exceptional.
            DBUtil.getConnectionResolver().unlock(c);
        }
		return 0;
	}

}
