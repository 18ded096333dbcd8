/*
 * Edits a grid cell with a component JobEditorUtil picks from the row's entry in progSchedRowMap,
 * and reads the value back from that same component.
 */
package oracle.dbtools.scheduler.oviewer.job;

import javax.swing.JComponent;
import javax.swing.JTable;

import oracle.dbtools.raptor.controls.celleditor.ICellEditor;

public class JobProgSchedCellEditor implements ICellEditor {
	JComponent renderer = null;
	@Override
	public JComponent getComponent(JTable table, Object value, int row, int column) {
	    renderer = null;
	    if (row>=0 && row < JobEditorUtil.progSchedRowMap.size()){
	    	renderer = JobEditorUtil.getEditorFor(JobEditorUtil.progSchedRowMap.get(row), value);
	    }
	    return renderer;		
	}

	@Override
	public Object getValue() {
		// Reads from the component built by the last getComponent call, and that is null for an
		// out-of-range row.
		return JobEditorUtil.getValue(renderer);
	}
}
