/*
 * Renders cells of the job basic-properties grid with a component chosen per row through
 * JobEditorUtil.basicRowMap, and gives the value's toString as plain text.
 */
package oracle.dbtools.scheduler.oviewer.job;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

import oracle.dbtools.raptor.controls.cellrenderers.ICellRenderer;

public class JobBasicCellRenderer implements ICellRenderer {
	javax.swing.JComponent renderer = null;
	
	public Component getComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int col) {
	  // Cleared on each call so an out-of-range row gets null instead of the previous row's
	  // component.
	  renderer = null;
	  if (row >= 0 && row < JobEditorUtil.basicRowMap.size()){
		  renderer = JobEditorUtil.getRendererFor(JobEditorUtil.basicRowMap.get(row), value);
	  }
	  return renderer;          
	}
	public String getText(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int col) {
	  return value == null ? null : value.toString();
	}
	
}
