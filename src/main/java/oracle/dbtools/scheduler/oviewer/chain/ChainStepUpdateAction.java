/*
 * Writes edited chain-step rows back to the database. updateRows locks the named connection and
 * runs a generated query to find the current schema. For each changed row it builds a context of
 * schema, column model, changed values and null flags. From that context the code generator
 * produces a CHAIN_STEP_UPDATE statement, which is then executed. The first statement that fails
 * shows an error dialog and ends the call with 1; otherwise the result is 0. cellUpdated does no
 * per-cell work.
 */
package oracle.dbtools.scheduler.oviewer.chain;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.grid.GridCellUpdateInfo;
import oracle.dbtools.raptor.controls.grid.IRaptorGridCellUpdated;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.oviewer.ColumnModel;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;

/** Updates chain steps
 */
public class ChainStepUpdateAction implements IRaptorGridCellUpdated, IRaptorGridUpdate
{
  /**
   * Property names in grid column order, so index i matches column i in ChainStepCellRenderer.
   * ColumnModel uses them to name each row's changes and null flags.
   */
  private String[] PROPERTIES = new String[]{"owner", "chain_name",  "step_name",  "step_type",     "program_owner",   "program_name",  "event_schedule_owner",  "event_schedule_name",    "event_queue_owner",  "event_queue_name",  "event_queue_agent",  "event_condition",  "skip",  "pause",  "restart_on_recovery", "credential_owner","credential_name", "destination","restart_on_failure"};
  
  @Override
  public GridCellUpdateInfo cellUpdated(
              String connectionName, 
              RaptorGridRowModel model, 
              int row, 
              int column, 
              Object value)
  {
    // Null means no per-cell handling. Edits are applied only when updateRows runs.
    return null;
  }

  @Override
  public int updateRows(
               String connectionName,
               List<RaptorGridRowModel> changed,
               IRaptorTaskProgressUpdater updater, 
               List<String> message)
      throws SQLException, DBException,
             ExecutionException
  {
    DBMSSchedulerCodeGenerator codeGenerator = DBMSSchedulerCodeGenerator.getInstance();
    Connection connection = Connections.getInstance().getConnection(connectionName);            
    // The canonical database version string is passed to every generate call, to pick the
    // statement text for that version.
    String dbVersionString = DBUtil.getDbVersion(Connections.getInstance().getConnection(connectionName)).toCanonicalString(); 
    DBUtil dbUtil = DBUtil.getInstance(connection);
    // The lock is released in the outer finally on every exit, including the early return after a
    // failed statement.
    DBUtil.getConnectionResolver().lock(connection);
    try
    {
      //  fetch current schema name for this connection
      String code = codeGenerator.generate(dbVersionString, "CURRENT_SCHEMA", null);
      Map<String, String>  binds = new HashMap<String, String>(); 
      dbUtil.setRaiseError(true);
      ResultSetWrapper wrapper = dbUtil.executeQuery(code, binds);
      // A null wrapper skips all updates and still returns 0.
      if ( wrapper != null )
      {
        try
        {
          ResultSet set = wrapper.getResultSet();
          // If the query returns no row, no rows are updated and the result is 0.
          if (set.next() ){
            // The schema name is read from the column labelled USER.
            String currentSchema = set.getString("USER");
         
            // starting update
            for ( RaptorGridRowModel model : changed )
            {
               ColumnModel columnModel = new ColumnModel(model, PROPERTIES);
               Map<String, Object> changes = columnModel.getChanges();
               Map<String, Object> isNulls = columnModel.getIsNull();
               // This context is built fresh for each row, so one row's changes never carry into
               // the next row's statement.
               Map<String, Object> context = new TreeMap<String, Object>();
               context.put("schema", currentSchema);
               context.put("model", columnModel);
               context.put("changes", changes);
               context.put("isnull", isNulls);
               code = codeGenerator.generate(dbVersionString, "CHAIN_STEP_UPDATE", context);
               // Asks the progress updater whether the task may proceed, once before each row's
               // statement runs.
               updater.checkCanProceed();
               // A null result means nothing runs for this row, and the loop moves on.
               if ( code != null )
               {
                 PreparedStatement st = connection.prepareCall(code);
                  try
                  {
                    st.execute();              
                  }
                  catch (SQLException exception)
                  {
                    SQLErrorDialog.showErrorDialog(
                               connectionName, 
                               Ide.getMainWindow(), 
                               StringUtils.stripMnemonic(SchedulerArb.getString("CHAIN_CREATE_CHAIN_STEP")), 
                               exception);
                    // Rows before this one have already run, and later rows are not tried. The
                    // statement, the wrapper and the lock are still closed or released by the
                    // finally blocks.
                    return 1;
                  }                            
                  finally
                  {
                    if ( st != null )
                    {
                      st.close();
                    }
                  }
               }                          
            }
          }
        }
        finally
        {
          // Runs after the loop or after the early return, so the result set wrapper is always
          // closed once it is non-null.
          wrapper.close();
        }
      }
    }
    finally
    {
      DBUtil.getConnectionResolver().unlock(connection);
    }
    // Also reached when changed is empty.
    return 0;
  }

}
