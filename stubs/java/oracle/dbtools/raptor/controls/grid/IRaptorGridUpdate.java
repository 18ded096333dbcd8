// Host stand-in: saves a grid's changed rows on commit; returns the number of failures.
package oracle.dbtools.raptor.controls.grid;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.javatools.db.DBException;

public interface IRaptorGridUpdate {
    int updateRows(String connectionName, List<RaptorGridRowModel> changedRows, IRaptorTaskProgressUpdater progress, List<String> messages)
            throws SQLException, DBException, ExecutionException;
}
