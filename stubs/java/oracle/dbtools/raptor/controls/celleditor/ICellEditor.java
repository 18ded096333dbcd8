// Host stand-in: a plug-in's in-place editor for a grid cell (row and column given).
package oracle.dbtools.raptor.controls.celleditor;

import javax.swing.JComponent;
import javax.swing.JTable;

public interface ICellEditor {
    JComponent getComponent(JTable table, Object value, int row, int column);

    Object getValue();
}
