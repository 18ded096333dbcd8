package oracle.dbtools.scheduler.oviewer.job;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

import oracle.dbtools.raptor.controls.cellrenderers.ICellRenderer;

public class JobInlineProgEventCellRenderer implements ICellRenderer {
	JComponent renderer = null;
	@Override
	public Component getComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		// @todo don't create renderer every time
		renderer = null;
		// Rows outside the map get no component.
		if (row >= 0 && row < JobEditorUtil.inlineProgEventRowMap.size())
			renderer = JobEditorUtil.getRendererFor(JobEditorUtil.inlineProgEventRowMap.get(row), value);
		return renderer;
	}

	@Override
	public String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The text form is the cell value; the cell is drawn by getComponent.
		return value == null ? null : value.toString();
	}
}
