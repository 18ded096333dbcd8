/*
 * Builds a one-line text field for one schedule property row, picking its tooltip and whether it
 * can be edited from the row index. The field is kept in renderer so that getValue can read it
 * back later, so getComponent must run before getValue. Rows 0 to 2 (name, type, owner) are
 * read-only, and rows 3 to 8 are editable.
 */
package oracle.dbtools.scheduler.oviewer.schedule;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.celleditor.ICellEditor;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;

public class ScheduleCellEditor implements ICellEditor {

	/**
	 * Row indexes for the property rows, in the same order as PROPERTIES in ScheduleActionUpdate.
	 */
	public static final int SCHEDULE_NAME = 0;
	public static final int SCHEDULE_TYPE = 1;
	public static final int OWNER = 2;
	public static final int START_DATE = 3;
	public static final int END_DATE = 4;
	public static final int REPEAT_INTERVAL = 5;
	public static final int EVENT_CONDITION = 6;
	public static final int QUEUE_SPEC = 7;
	public static final int COMMENTS = 8;

	/**
	 * The component built by the last getComponent call; getValue returns null until one exists.
	 */
	JComponent renderer=null;

	@Override
	public JComponent getComponent(JTable table, Object value, int row, int column) {
		DBMSSchedulerCodeGenerator.getInstance();

		String tooltip = null;
		// A row outside 0 to 8 matches no case and keeps a null tooltip.
		switch (row) {
		case SCHEDULE_NAME:
			tooltip = SchedulerArb.get("SCHEDULEUPDATE_SCHEDULE_NAME_TOOLTIP");
			break;
		case SCHEDULE_TYPE:
			tooltip = SchedulerArb.get("SCHEDULEUPDATE_SCHEDULE_TYPE_TOOLTIP");
			break;
		case OWNER:
			tooltip = SchedulerArb.get("SCHEDULEUPDATE_OWNER_TOOLTIP");
			break;
		case START_DATE:
			tooltip = SchedulerArb.get("SCHEDULEUPDATE_START_DATE_TOOLTIP");
			break;
		case END_DATE:
			tooltip = SchedulerArb.get("SCHEDULEUPDATE_END_DATE_TOOLTIP");
			break;
		case REPEAT_INTERVAL:
			tooltip = SchedulerArb.get("SCHEDULEUPDATE_REPEAT_INTERVAL_TOOLTIP");
			break;
		case EVENT_CONDITION:
			tooltip = SchedulerArb.get("SCHEDULEUPDATE_EVENT_CONDITION_TOOLTIP");
			break;
		case QUEUE_SPEC:
			tooltip = SchedulerArb.get("SCHEDULEUPDATE_QUEUE_SPEC_TOOLTIP");
			break;
		case COMMENTS:
			tooltip = SchedulerArb.get("SCHEDULEUPDATE_COMMENTS_TOOLTIP");
			break;
		}
		switch (row) {
			case SCHEDULE_NAME:
			case SCHEDULE_TYPE:
			case OWNER: {
				renderer = new JTextField(value == null? null : value.toString());
				((JTextField) renderer).setEditable(false);
				break;
			}
			// This case has no break, so after blanking it falls through to the editable text
			// field below.
			case QUEUE_SPEC: {
				// an empty queue spec is shown as an empty field
				if((value != null) && value.toString().equals("\"\".\"\""))
					value = "";

			}
			case START_DATE:
			case END_DATE:
			case REPEAT_INTERVAL:
			case EVENT_CONDITION:
			case COMMENTS: {
				renderer = new JTextField(value == null ? null : value.toString());
				((JTextField) renderer).setEditable(true);
				break;
			}
		}
		renderer.setToolTipText(tooltip);
		return renderer;
	}

	/**
	 * Reads the value back from whatever component renderer holds. Only text fields are built in
	 * this class; for a combo box, the literal string "null" maps to a Java null.
	 */
	public Object getValue() {
		if (renderer instanceof JTextField) {
			return ((JTextField) renderer).getText();
		} else if (renderer instanceof JComboBox) {
			Object obj = ((JComboBox) renderer).getSelectedItem();
			if(obj != null)
				if(obj.equals("null"))
					obj=null;
			return obj;
		} else if (renderer instanceof JSpinner) {
			return ((JSpinner) renderer).getValue();
		}
		return null;
	}
}
