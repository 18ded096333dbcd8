// Host stand-in: what a cell update changed besides the cell (nothing, here).
package oracle.dbtools.raptor.controls.grid;

public class GridCellUpdateInfo {
}
