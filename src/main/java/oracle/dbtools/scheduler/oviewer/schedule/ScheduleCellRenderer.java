/*
 * Draws a schedule property row as a fresh text field on each call and keeps no state between
 * calls. The row index picks whether the field can be edited: rows 0 to 2 are read-only and rows 3
 * to 8 are editable, the same split as ScheduleCellEditor. A queue spec made of two empty quoted
 * parts, "".{""}, is shown blank. getText returns no text, so the only form of a cell is the
 * component.
 */
package oracle.dbtools.scheduler.oviewer.schedule;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.cellrenderers.ICellRenderer;

public class ScheduleCellRenderer implements ICellRenderer {
	public static final int SCHEDULE_NAME = 0;
	public static final int SCHEDULE_TYPE = 1;
	public static final int OWNER = 2;
	public static final int START_DATE = 3;
	public static final int END_DATE = 4;
	public static final int REPEAT_INTERVAL = 5;
	public static final int EVENT_CONDITION = 6;
	public static final int QUEUE_SPEC = 7;
	public static final int COMMENTS = 8;

	@Override
	public Component getComponent(JTable table, Object value, boolean isselected, boolean isfocus, int row, int column) {
		// A local variable, so each call builds its own field and nothing is shared between cells.
		JComponent renderer = null;
		switch (row) {
			case SCHEDULE_NAME:{
				renderer = new JTextField(value == null ? null : value.toString());
				((JTextField) renderer).setEditable(false);
				break;
			}
			case SCHEDULE_TYPE: {
				renderer = new JTextField(value == null ? null : value.toString());
				((JTextField) renderer).setEditable(false);
				break;
			}
			case OWNER:{
				renderer = new JTextField(value == null ? null : value.toString());
				((JTextField) renderer).setEditable(false);
				break;
			}
			case START_DATE:{
				renderer = new JTextField(value == null ? null : value.toString());
				((JTextField) renderer).setEditable(true);
				break;
			}
			case END_DATE: {
				renderer = new JTextField(value == null ? null : value.toString());
				((JTextField) renderer).setEditable(true);
				break;
			}
			case REPEAT_INTERVAL:{
				renderer = new JTextField(value == null ? null : value.toString());
				((JTextField) renderer).setEditable(true);
				break;
			}
			case EVENT_CONDITION: {
				renderer = new JTextField(value == null ? null : value.toString());
				((JTextField) renderer).setEditable(true);
				break;
		    }
			// The same blanking as the editor, so a cell looks the same whether or not it is being
			// edited.
			case QUEUE_SPEC: {
				if((value != null) && value.toString().equals("\"\".\"\""))
					value = "";
				renderer = new JTextField(value == null ? null : value.toString());
				((JTextField) renderer).setEditable(true);
				break;
			}
			case COMMENTS: {
				renderer = new JTextField(value == null ? null : value.toString());
				((JTextField) renderer).setEditable(true);
				break;
			}
		}
		// Any row index outside 0 to 8 returns null.
		return renderer;
	}

	/**
	 * Gives no text form for any cell.
	 */
	@Override
        public String getText(JTable table, Object value, boolean isselected, boolean isfocus, int row, int column) {
		return null;
	}


}
