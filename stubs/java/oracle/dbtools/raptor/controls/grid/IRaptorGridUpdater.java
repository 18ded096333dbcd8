// Host stand-in: saves a grid's inserted, deleted and changed rows on commit.
package oracle.dbtools.raptor.controls.grid;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.javatools.db.DBException;

public interface IRaptorGridUpdater extends IRaptorGridUpdate, IRaptorGridCellUpdated {
    int insertRows(String connectionName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater progress, List<String> messages)
            throws SQLException, DBException, ExecutionException;

    int deleteRows(String connectionName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater progress, List<String> messages)
            throws SQLException, DBException, ExecutionException;
}
