// Host stand-in: a plug-in's renderer for a grid cell (row and column given).
package oracle.dbtools.raptor.controls.cellrenderers;

import java.awt.Component;

import javax.swing.JTable;

public interface ICellRenderer {
    Component getComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column);

    String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column);
}
