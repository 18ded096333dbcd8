/*
 * Draws the display form of each job class property row with the same kinds of components the cell
 * editor uses, chosen by the ROW_ constants from JobClassActionUpdate. Unlike the editor it needs
 * no database access: the logging level always offers all four choices, and the resource consumer
 * group and service rows show only the current value.
 */
package oracle.dbtools.scheduler.oviewer.jobclass;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import oracle.dbtools.raptor.controls.cellrenderers.ICellRenderer;

public class JobClassCellRenderer implements ICellRenderer {

	@Override
	public String getText(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		return null;
	}

	@Override
	public Component getComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
    	Component c = null;
		// Rows outside 0 to 5 return null.
		switch(row) {
		case JobClassActionUpdate.ROW_NAME:
			c = new JTextField(value == null ? null : value.toString());
			((JTextField)c).setEditable(false);
			break;
			
		case JobClassActionUpdate.ROW_LOGGING_LEVEL:
			c = getListBox(value, false, "FULL", "RUNS", "FAILED RUNS", "OFF");
			break;
			
		case JobClassActionUpdate.ROW_LOG_HISTORY:
			// Same parsing as the editor: null or non-numeric values show as 0.
			int data = 0;
			if (value instanceof Number) {
				data = ((Number)value).intValue();
			} else {
				if (value != null) {
					try {
						data = Integer.valueOf(value.toString()); 
					} catch (NumberFormatException ex) {
						data = 0; 
					}
				}
			}
			c = new JSpinner(new SpinnerNumberModel(data,0,Integer.MAX_VALUE,1));
			break;
	
		case JobClassActionUpdate.ROW_RESOURCE_CONSUMER_GROUP:
			// A one-item combo shows the current value, with null shown as the text "null".
			c = new JComboBox(new Object[] {value==null ? "null" : value.toString()});
			break;
		
		case JobClassActionUpdate.ROW_SERVICE:
			c = new JComboBox(new Object[] {value == null ? "null" : value.toString()});
			break;
		case JobClassActionUpdate.ROW_COMMENTS:
			c = new JTextField(value == null ? null : value.toString());
			break;				
		}
    	return c;		
	}

	private Component getListBox(Object value, boolean editable, String ...values) {
		JComboBox combo = new JComboBox(values);
		if (value!=null) {
			// Upper-casing lets a stored "runs" select "RUNS".
			combo.setSelectedItem(value.toString().toUpperCase());
		}
		combo.setEditable(editable);
		return combo;
	}

}
