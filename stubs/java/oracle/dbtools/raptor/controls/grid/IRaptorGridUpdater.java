// Host stand-in: saves a grid's changed rows on commit and hears each changed cell.
package oracle.dbtools.raptor.controls.grid;

public interface IRaptorGridUpdater extends IRaptorGridUpdate, IRaptorGridCellUpdated {
}
