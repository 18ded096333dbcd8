/*
 * Turns the edited properties of one schedule into a generated scheduler block and runs it, all
 * while holding the connection lock. The code generator is called twice: first for the
 * CURRENT_SCHEMA query, whose USER column supplies the schema, then for SCHEDULE_UPDATE with a
 * context built from the grid. Values the row model leaves null are filled from fixed cells of the
 * first grid row before generation. The method returns 0 when it has nothing to run or the block
 * succeeds, and 1 when the block fails. cellUpdated takes no part in this path.
 */
package oracle.dbtools.scheduler.oviewer.schedule;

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
 * Applies the edits of one schedule. It reads the current user, generates a SCHEDULE_UPDATE block
 * from the first grid row and runs it on the named connection.
 */
public class ScheduleActionUpdate implements IRaptorGridCellUpdated, IRaptorGridUpdate {

	/**
	 * Positions of each property in PROPERTIES and QUOTE_PROPERTIES, and the property row indexes
	 * shared with the editor and renderer classes.
	 */
	public static final int SCHEDULE_NAME = 0;
	public static final int SCHEDULE_TYPE = 1;
	public static final int OWNER = 2;
	public static final int START_DATE = 3;
	public static final int END_DATE = 4;
	public static final int REPEAT_INTERVAL = 5;
	public static final int EVENT_CONDITION = 6;
	public static final int QUEUE_SPEC = 7;
	public static final int COMMENTS = 8;

	static final String[] PROPERTIES = { "schedule_name", "schedule_type", "owner", "start_date", "end_date", "repeat_interval", "event_condition", "queue_spec", "comments"   };
	/**
	 * Holds one flag per PROPERTIES entry, in the same order, and both arrays go to RowModel
	 * together; the flag is true for start_date, end_date, repeat_interval, event_condition and
	 * comments.
	 */
	static final boolean[] QUOTE_PROPERTIES = { false, false, false, true, true, true, true, false, true   };

	public int updateRows(String connectionName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater progressUpdater, List<String> messages) throws SQLException, DBException, ExecutionException {
		DBMSSchedulerCodeGenerator codegen = DBMSSchedulerCodeGenerator.getInstance();
		Connection conn = Connections.getInstance().getConnection(connectionName);
		// The canonical version string goes to both generate calls.
		String dbversion = DBUtil.getDbVersion(Connections.getInstance().getConnection(connectionName)).toCanonicalString();
		DBUtil dbutil = DBUtil.getInstance(conn);
		// The lock is released in the outer finally, so every early return, exception or error
		// path unlocks the connection.
		DBUtil.getConnectionResolver().lock(conn);
		try {
			String sql = codegen.generate(dbversion, "CURRENT_SCHEMA", null);
			HashMap<String, Object> params = new HashMap<String, Object>();
			dbutil.setRaiseError(true);
			ResultSetWrapper rsetw = dbutil.executeQuery(sql, params);

			if (rsetw == null) {
				return 0;
			}
			try {
				ResultSet rs = rsetw.getResultSet();
				// With no row from the schema query there is no schema to bind, so nothing is
				// generated or run.
				if (rs.next() == false) {
					return 0;
				}
				RowModel newRow = new RowModel(rows, 0, 1, PROPERTIES, QUOTE_PROPERTIES);
				Map<String, Boolean> changes = newRow.getChanges();
				Map<String, Boolean> isnull = newRow.getIsNull();

				// The SCHEDULE_NAME offsets are plain column numbers of the first grid row, here
				// column 8. A null event condition is filled from that column with each single
				// quote doubled: a = 'x' becomes a = ''x'' so it can sit in a quoted SQL literal.
				if((newRow.get(PROPERTIES[EVENT_CONDITION]) == null) && (((RaptorGridCell)rows.get(0).getRow().get(SCHEDULE_NAME +8)).getCellData() != null)) {
					newRow.put(PROPERTIES[EVENT_CONDITION], ((RaptorGridCell)rows.get(0).getRow().get(SCHEDULE_NAME +8)).getCellData().toString().replaceAll("'", "''"));
				}

				// The queue spec is filled only when both columns 9 and 10 hold data, and it is
				// written as quoted parts joined by a dot: SYS and Q1 give "SYS"."Q1".
				if((newRow.get(PROPERTIES[QUEUE_SPEC]) == null) && (((RaptorGridCell)rows.get(0).getRow().get(SCHEDULE_NAME +9)).getCellData() != null)  && (((RaptorGridCell)rows.get(0).getRow().get(SCHEDULE_NAME +10)).getCellData() != null)) {
					newRow.put(PROPERTIES[QUEUE_SPEC], '"' + ((RaptorGridCell)rows.get(0).getRow().get(SCHEDULE_NAME +9)).getCellData().toString() + '"' + '.' + '"' + ((RaptorGridCell)rows.get(0).getRow().get(SCHEDULE_NAME +10)).getCellData().toString() + '"');
				}

				final String schema = rs.getString("USER");
				// event_spec is true if either the event condition or the queue spec changed. For
				// example, changing only the queue spec marks event_spec as changed. The same
				// changes map goes into the context below, so the template sees this entry.
				changes.put("event_spec", (changes.get(PROPERTIES[EVENT_CONDITION]) || changes.get(PROPERTIES[QUEUE_SPEC])));
				newRow.put("owner", ((RaptorGridCell)rows.get(0).getRow().get(SCHEDULE_NAME +2)).getCellData().toString());
				newRow.put("name", ((RaptorGridCell)rows.get(0).getRow().get(SCHEDULE_NAME +3)).getCellData().toString());
				newRow.put("schtype", ((RaptorGridCell)rows.get(0).getRow().get(SCHEDULE_NAME +6)).getCellData().toString());

				Map<String, Object> context = new TreeMap<String, Object>();
				context.put("schema", schema);
				context.put("model", newRow);
				context.put("changes", changes);
				context.put("isnull", isnull);
				sql = codegen.generate(dbversion, "SCHEDULE_UPDATE", context);
				// The progress updater is consulted after the block is generated and before it
				// reaches the database.
				progressUpdater.checkCanProceed();

				if(sql == null)
					return 0;

				PreparedStatement stmt = conn.prepareCall(sql);
				try {
					stmt.execute();
				}
				catch (SQLException e ) {
					// A failed block is reported in a dialog and not rethrown. The statement is
					// still closed, and the result set and lock are still released by the
					// enclosing finally blocks.
					SQLErrorDialog.showErrorDialog(connectionName, Ide.getMainWindow(), SchedulerArb.getString("SCHEDULEUPDATEDIALOG_TITLE"), e);
					return 1;
				}
				finally {
					if(stmt != null)
						stmt.close();
				}
			}
			finally {
				rsetw.close();
			}
		}
		finally {
			DBUtil.getConnectionResolver().unlock(conn);
		}
		return 0;
	}

	/**
	 * Does nothing with single cell edits and returns null; all changes go through updateRows.
	 */
	@Override
        public GridCellUpdateInfo cellUpdated(String connectionName, RaptorGridRowModel prevRow, int rowIdx, int columnIdx, Object newData) {
		return null;
	}

}
