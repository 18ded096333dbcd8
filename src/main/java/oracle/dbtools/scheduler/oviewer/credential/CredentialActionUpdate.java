/*
 * Applies edits to a credential shown as a grid of one row per property. updateRows builds a
 * single RowModel over all changed rows, adds the schema and name to it, and asks the code
 * generator for one CREDENTIAL_UPDATE statement. That statement runs under the connection lock. A
 * failure shows an error dialog and returns 1; otherwise the result is 0. cellUpdated does no
 * per-cell work.
 */
package oracle.dbtools.scheduler.oviewer.credential;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.db.DBUtil;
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

/** Updates a credential based upon changes to editable fields.
 */
public class CredentialActionUpdate implements IRaptorGridCellUpdated, IRaptorGridUpdate
{
  /**
   * Row indexes of the credential properties, in the same order as PROPERTIES and
   * QUOTE_PROPERTIES. CredentialCellEditor and CredentialCellRenderer switch on them.
   */
  public static final int ROW_OWNER = 0;    
  public static final int ROW_NAME = 1;
  public static final int ROW_USERNAME = 2;
  public static final int ROW_PASSWORD = 3;
  public static final int ROW_WINDOWSDOMAIN = 4;
  public static final int ROW_COMMENTS = 5;  
  
  static final String[] PROPERTIES = new String []{ 
    "owner", "name", "username", "password", "windows_domain", "comments"
  };
  /**
   * One flag per entry of PROPERTIES, passed to RowModel with them. Only username, windows_domain
   * and comments are true.
   */
  static final boolean[] QUOTE_PROPERTIES = {false, false, true, false, true, true};  
  
  @Override
  public int updateRows(
               String connectionName, 
               List<RaptorGridRowModel> changed,
               IRaptorTaskProgressUpdater updater, 
               List<String> message) 
      throws SQLException, DBException, ExecutionException
  {
    DBMSSchedulerCodeGenerator codeGenerator = DBMSSchedulerCodeGenerator.getInstance();
    Connection connection = Connections.getInstance().getConnection(connectionName);            
    String dbVersionString = DBUtil.getDbVersion(Connections.getInstance().getConnection(connectionName)).toCanonicalString();        
    // Declared outside the try so the finally block can close it.
    PreparedStatement statement = null;
    DBUtil.getConnectionResolver().lock(connection);
    try
    {
      // All changed rows go into one model, so a single generated statement covers every edit.
      RowModel model = new RowModel( changed, ROW_OWNER, ROW_NAME, PROPERTIES, QUOTE_PROPERTIES);
      Map<String, Object> changes = model.getChanges();
      
      // Schema and name come from cells 2 and 3 of the first changed row. If changed is empty,
      // get(0) throws IndexOutOfBoundsException before anything runs.
      model.put("schema", ((RaptorGridCell) changed.get(0).getRow().get(2)).getCellData());
      model.put("name", ((RaptorGridCell) changed.get(0).getRow().get(3)).getCellData());
      Map<String, Object> binds = new TreeMap<String, Object>();
      binds.put("model", model);
      binds.put("changes", changes);

      // The model and the changes map are the only entries the template receives.
      String code = codeGenerator.generate(dbVersionString, "CREDENTIAL_UPDATE", binds);                                   
      updater.checkCanProceed();
      // A null result runs nothing, and the method returns 0.
      if ( code != null )
      {
        try
        {
          statement = connection.prepareCall(code);
          statement.execute();
        }
        catch (SQLException exception)
        {
          SQLErrorDialog.showErrorDialog(
             connectionName, 
             Ide.getMainWindow(), 
             SchedulerArb.getString("CREDENTIALUPDATEDIALOG_TITLE"), 
             exception);
          // 1 reports failure to the caller. The statement is closed and the lock is released by
          // the finally blocks.
          return 1;
        }
        finally
        {
          if ( statement != null )   
          {
            statement.close(); 
          }
        }
      }
    }
    finally      
    {
      DBUtil.getConnectionResolver().unlock(connection);
    }
    return 0;
  }
  
  /******************************************************************************
   * IRaptorGridCellUpdated 
   *****************************************************************************/
  
  @Override
  public GridCellUpdateInfo cellUpdated(
               String connectionName, 
               RaptorGridRowModel model,
               int row, 
               int column, 
               Object value)
  {
    // Null means no per-cell handling. Edits are applied only in updateRows.
    return null;
  } 
}
