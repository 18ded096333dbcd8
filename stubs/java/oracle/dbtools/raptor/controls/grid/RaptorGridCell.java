// Host stand-in: one cell of a grid row.
package oracle.dbtools.raptor.controls.grid;

public class RaptorGridCell<T> {
    private T data;

    public RaptorGridCell(T data) {
        this.data = data;
    }

    public T getCellData() {
        return data;
    }

    public void setCellData(T data) {
        this.data = data;
    }
}
