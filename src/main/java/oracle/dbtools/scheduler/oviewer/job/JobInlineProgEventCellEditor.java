/*
 * In-cell editor for the grid of an event-started job with an inline action: the row index picks
 * the field from inlineProgEventRowMap, and JobEditorUtil builds and reads the component.
 */
package oracle.dbtools.scheduler.oviewer.job;

import javax.swing.JComponent;
import javax.swing.JTable;

import oracle.dbtools.raptor.controls.celleditor.ICellEditor;

public class JobInlineProgEventCellEditor implements ICellEditor {

	/**
	 * Last component built; getValue reads it, so getComponent must run first.
	 */
	JComponent renderer = null;
	@Override
	public JComponent getComponent(JTable table, Object value, int row, int column) {
		renderer = null;
		// A row outside the map gets no editor.
		if (row >= 0 && row < JobEditorUtil.inlineProgEventRowMap.size())
			renderer = JobEditorUtil.getEditorFor(JobEditorUtil.inlineProgEventRowMap.get(row), value);
		return renderer;
	}
	@Override
	public Object getValue() {
		return JobEditorUtil.getValue(renderer);
	}

}
