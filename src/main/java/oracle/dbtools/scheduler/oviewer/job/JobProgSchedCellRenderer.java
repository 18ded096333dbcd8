/*
 * Draws a grid cell with a component that JobEditorUtil picks from the row's entry in
 * progSchedRowMap, while getText gives plain text that does not depend on that component.
 */
package oracle.dbtools.scheduler.oviewer.job;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

import oracle.dbtools.raptor.controls.cellrenderers.ICellRenderer;

public class JobProgSchedCellRenderer implements ICellRenderer {
	JComponent renderer = null;

	@Override
	public Component getComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
	    renderer = null;
	    if (row>=0 && row < JobEditorUtil.progSchedRowMap.size()){
	    	// Rows outside the map get a null component.
	    	renderer = JobEditorUtil.getRendererFor(JobEditorUtil.progSchedRowMap.get(row), value);
	    }
	    return renderer;
	}

	@Override
	public String getText(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// A null value gives null text, and otherwise the value's own toString.
		return value == null ? null : value.toString();
	}

}
