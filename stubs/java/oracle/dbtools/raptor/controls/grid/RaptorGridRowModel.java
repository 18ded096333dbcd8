// Host stand-in: one grid row: its cells and its index in the grid.
package oracle.dbtools.raptor.controls.grid;

import java.util.List;

public class RaptorGridRowModel {
    private final int rowIndex;
    private final List<RaptorGridCell> row;

    public RaptorGridRowModel(int rowIndex, List<RaptorGridCell> row) {
        this.rowIndex = rowIndex;
        this.row = row;
    }

    public List<RaptorGridCell> getRow() {
        return row;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
