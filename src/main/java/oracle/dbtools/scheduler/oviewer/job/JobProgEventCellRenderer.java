/*
 * Renders each cell with a component that JobEditorUtil.getRendererFor builds for the row's entry
 * in progEventRowMap. The cell text is the value's plain string.
 */
package oracle.dbtools.scheduler.oviewer.job;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

import oracle.dbtools.raptor.controls.cellrenderers.ICellRenderer;

@SuppressWarnings("deprecation")
public class JobProgEventCellRenderer implements ICellRenderer {
	
	JComponent renderer = null;

	@Override
	public Component getComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		renderer = null;
		// A row index outside 0 to the map size minus one yields a null component.
		if (row >= 0 && row < JobEditorUtil.progEventRowMap.size()) {
			renderer = JobEditorUtil.getRendererFor(JobEditorUtil.progEventRowMap.get(row), value);
		}
		return renderer;
	}

	@Override
	public String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A null value gives null text rather than the string "null".
		return value == null ? null : value.toString();
	}

}
