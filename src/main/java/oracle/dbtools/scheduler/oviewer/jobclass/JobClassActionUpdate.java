/*
 * Applies edits made in the job class property grid to the database. updateRows locks the
 * connection and runs the generated current-schema query. Only if that query returns a row does it
 * build a RowModel from the grid rows, normalise the logging level, and ask
 * DBMSSchedulerCodeGenerator for a JOB_CLASS_UPDATE statement built from the model, its changed
 * values and its null flags. The ROW_ constants give each property's row position and are shared
 * with the cell editor and renderer.
 */
package oracle.dbtools.scheduler.oviewer.jobclass;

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

public class JobClassActionUpdate implements IRaptorGridCellUpdated, IRaptorGridUpdate {

	/**
	 * Row positions in the grid; each equals the index of the matching entry in PROPERTIES, so
	 * ROW_SERVICE, 4, pairs with "service".
	 */
	public static final int ROW_NAME = 0;
	public static final int ROW_LOGGING_LEVEL = 1;
	public static final int ROW_LOG_HISTORY = 2;
	public static final int ROW_RESOURCE_CONSUMER_GROUP = 3;
	public static final int ROW_SERVICE = 4;
	public static final int ROW_COMMENTS = 5;

	static final String[] PROPERTIES = { 
		"name", 
		"logging_level", 
		"log_history",
		"resource_consumer_group",
		"service",
		"comments" };
	/**
	 * Parallel to PROPERTIES: only comments, the sixth entry, is flagged for quoting, so both
	 * arrays must keep the same length and order.
	 */
	static final boolean[] QUOTE_PROPERTIES = { false, false, false, false, false, true };


	@Override
	public int updateRows(String conName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater progress, List<String> messages) throws SQLException, DBException, ExecutionException  {		
		// Result code: 0 when the update ran or was skipped, 1 when executing the generated
		// statement raised an SQLException.
		int returns=0;
		DBMSSchedulerCodeGenerator codeGenerator = DBMSSchedulerCodeGenerator.getInstance();
		Connection con = Connections.getInstance().getConnection(conName);
		String ver = DBUtil.getDbVersion(Connections.getInstance().getConnection(conName)).toCanonicalString();				
		DBUtil u = DBUtil.getInstance(con);
		// The lock is held across the schema query, generation and execution, and is released in
		// the outer finally even if any of them throws.
		DBUtil.getConnectionResolver().lock(con); 		
		try {			
			// The update only runs when the current schema query returns a row
			String sql = codeGenerator.generate(ver, "CURRENT_SCHEMA", null);		
			HashMap<String, Object> binds = new HashMap<String, Object>();
			u.setRaiseError(true);
			ResultSetWrapper rsw = u.executeQuery(sql, binds);
			if (rsw != null) {				
				try {
					ResultSet rs = rsw.getResultSet();
					if (rs.next()) {
						@SuppressWarnings({ "unchecked", "rawtypes" })
						RowModel m = new RowModel(rows, 0, 1, PROPERTIES, QUOTE_PROPERTIES);
						// Spaces in the logging level become underscores
						Object loggingLevel = m.get("logging_level");
						if (loggingLevel != null) {
							// Turns a choice such as "FAILED RUNS" into "FAILED_RUNS" before the
							// statement is generated.
							m.put("logging_level", loggingLevel.toString().replace(' ', '_'));
						}
						Map<String, Object> changes = m.getChanges();
						Map<String, Object> nulls = m.getIsNull();
						
						rs.getString("USER"); 
						
						// The name comes from column 2 of the first grid row and overwrites the
						// model's name before the context is built.
						m.put("name", ((RaptorGridCell) rows.get(0).getRow().get(2)).getCellData());
						
						Map<String, Object> context = new TreeMap<String, Object>();				
						// The generator receives the schema, the model, and the change and null
						// maps under these keys.
						context.put("schema", "SYS");	
						context.put("model", m);
						context.put("changes", changes);
						context.put("isnull", nulls);

				        sql = codeGenerator.generate(ver, "JOB_CLASS_UPDATE", context);
						// Lets the progress updater stop the task after generation and before
						// anything is executed.
						progress.checkCanProceed();
						
						// A null statement means nothing runs and 0 is returned.
						if (sql != null) {
							PreparedStatement stmt = con.prepareCall(sql);
							try {
								stmt.execute();
							} catch (SQLException ex) {							
								// The error is shown in a dialog rather than rethrown, so the
								// caller learns of it only through the return value 1.
								SQLErrorDialog.showErrorDialog(conName, Ide.getMainWindow(), SchedulerArb.getString("JOBCLASSUPDATEDIALOG_TITLE"), ex);
								returns=1;
							} finally {
								if (stmt != null) {
									stmt.close();
								}
							}				
						}

					}
				} finally {
					// Closes the wrapper whether or not a row was found.
					rsw.close();
				}
			}
		} finally {
			DBUtil.getConnectionResolver().unlock(con);
		}		
		return returns;
	}	

	/**
	 * Per-cell edits produce no update info here; all writing happens in updateRows.
	 */
	@Override
	public GridCellUpdateInfo cellUpdated(String conName,
			RaptorGridRowModel rowModel, int rowIndex, int propId,
			Object newValue) {
		return null;
	}

}
