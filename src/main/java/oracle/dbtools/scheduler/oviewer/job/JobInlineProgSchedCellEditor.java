/*
 * Supplies a cell editor chosen per row from JobEditorUtil.inlineProgSchedRowMap and reads the
 * edited value back from that same component.
 */
package oracle.dbtools.scheduler.oviewer.job;

import javax.swing.JComponent;
import javax.swing.JTable;

import oracle.dbtools.raptor.controls.celleditor.ICellEditor;

public class JobInlineProgSchedCellEditor implements ICellEditor {
	
	JComponent renderer = null;

	@Override
	public JComponent getComponent(JTable table, Object value, int row, int column) {
		renderer = null;
		// Rows outside 0 to the map size minus one get no editor, so getComponent returns null for
		// them.
		if (row >= 0 && row < JobEditorUtil.inlineProgSchedRowMap.size()) {
			renderer = JobEditorUtil.getEditorFor(JobEditorUtil.inlineProgSchedRowMap.get(row), value);
		}
		return renderer;
	}

	@Override
	public Object getValue() {
		return JobEditorUtil.getValue(renderer);
	}

}
