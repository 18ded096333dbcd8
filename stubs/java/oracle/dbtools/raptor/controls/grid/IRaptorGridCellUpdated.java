// Host stand-in: told each time the user changes a grid cell.
package oracle.dbtools.raptor.controls.grid;

public interface IRaptorGridCellUpdated {
    GridCellUpdateInfo cellUpdated(String connectionName, RaptorGridRowModel row, int rowIndex, int column, Object value);
}
