/*
 * Builds the Swing editor for one row of the job class property grid and later reads the edited
 * value back. getComponent picks a tooltip and a component by row position, using the ROW_
 * constants from JobClassActionUpdate, and stores the component in the renderer field. getValue
 * reads whatever that field holds, so it must be called after getComponent on the same instance.
 * Rows whose choices come from the database use the connection of the last active XMLBasedEditor
 * view, and fall back to a plain text field when that view is of another kind.
 */
package oracle.dbtools.scheduler.oviewer.jobclass;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.controls.celleditor.ICellEditor;
import oracle.dbtools.raptor.models.SQLComboxModel;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.ide.Ide;
import oracle.ide.view.View;

public class JobClassCellEditor implements ICellEditor {
	
	/**
	 * Holds the component from the latest getComponent call; it stays null until getComponent
	 * runs.
	 */
	JComponent			renderer = null;
	
    public JComponent getComponent(JTable table, Object value,
			int row, int col) {

    	DBMSSchedulerCodeGenerator codeGenerator = DBMSSchedulerCodeGenerator.getInstance();
    	String tooltip = null;
    	
		// A row outside 0 to 5 gets no tooltip.
		switch(row) {
			case JobClassActionUpdate.ROW_NAME:
				tooltip = SchedulerArb.get("JOBCLASSUPDATE_NAME_TOOLTIP");
				break;
			case JobClassActionUpdate.ROW_LOGGING_LEVEL:
				tooltip = SchedulerArb.get("JOBCLASSUPDATE_LOGGING_LEVEL_TOOLTIP");
				break;
			case JobClassActionUpdate.ROW_LOG_HISTORY:
				tooltip = SchedulerArb.get("JOBCLASSUPDATE_LOG_HISTORY_TOOLTIP");
				break;
			case JobClassActionUpdate.ROW_RESOURCE_CONSUMER_GROUP:
				tooltip = SchedulerArb.get("JOBCLASSUPDATE_RESOURCE_CONSUMER_GROUP_TOOLTIP");
				break;
			case JobClassActionUpdate.ROW_SERVICE:
				tooltip = SchedulerArb.get("JOBCLASSUPDATE_SERVICE_TOOLTIP");
				break;
			case JobClassActionUpdate.ROW_COMMENTS:
				tooltip = SchedulerArb.get("JOBCLASSUPDATE_COMMENTS_TOOLTIP");
				break;
		
		}
	
		
		View view = null;
		boolean serverSupportsLoggingHistory = false;
		// A row outside 0 to 5 leaves renderer as it was after any earlier call.
		switch(row) {
		case JobClassActionUpdate.ROW_NAME:
			renderer = new JTextField(value == null ? null : value.toString());
			((JTextField)renderer).setEditable(false);
			break;
			
		case JobClassActionUpdate.ROW_LOGGING_LEVEL:
			
			view = Ide.getMainWindow().getLastActiveView();
			serverSupportsLoggingHistory = false;
			if (view instanceof XMLBasedEditor) {
				XMLBasedEditor editor = (XMLBasedEditor)view;
				// Only the major version is compared: a version such as 11.2 gives 11, which adds
				// the FAILED RUNS choice, while 10 does not.
				if (DBUtil.getDbVersion(editor.getConnection()).toIntArray()[0] >= 11) {
					serverSupportsLoggingHistory = true;
				}
			}						
			if (serverSupportsLoggingHistory) {
				// The logging level list is editable, so a value outside the list can still be
				// typed.
				renderer = getListBox(value, true, "FULL", "RUNS", "FAILED RUNS", "OFF");
			} else {
				renderer = getListBox(value, true, "FULL", "RUNS", "OFF");
			}
			break;
			
		case JobClassActionUpdate.ROW_LOG_HISTORY:
			// Log history falls back to 0 when the value is null or not an integer, so "abc" gives
			// 0 and "30" gives 30; the spinner then allows 0 up to Integer.MAX_VALUE in steps of
			// 1.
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
			renderer = new JSpinner(new SpinnerNumberModel(data,0,Integer.MAX_VALUE,1));
			break;
	
		case JobClassActionUpdate.ROW_RESOURCE_CONSUMER_GROUP:
			view = Ide.getMainWindow().getLastActiveView();
			if (view instanceof XMLBasedEditor) {
				XMLBasedEditor editor = (XMLBasedEditor)view;
				// The list query is generated for the server version; a null value is passed as
				// the text "null", which getValue turns back into null.
				SQLComboxModel model = new SQLComboxModel(editor.getConnection(), 
					codeGenerator.generate(DBUtil.getDbVersion(editor.getConnection()).toCanonicalString(), "RESOURCE_CONSUMER_GROUP_LIST_WITH_NULL", null), null,
					value==null ? "null" : value.toString());
				renderer = new JComboBox(model);
			} else {
				renderer = new JTextField(value == null ? null : value.toString());
			}
			break;
		
		case JobClassActionUpdate.ROW_SERVICE:
			view = Ide.getMainWindow().getLastActiveView();
			if (view instanceof XMLBasedEditor) {
				XMLBasedEditor editor = (XMLBasedEditor)view;
				// Same lookup as the resource consumer group row, but with the service list query.
				SQLComboxModel model = new SQLComboxModel(editor.getConnection(), 
					codeGenerator.generate(DBUtil.getDbVersion(editor.getConnection()).toCanonicalString(), "SERVICE_LIST_WITH_NULL", null), null,
					value==null ? "null" : value.toString());
				renderer = new JComboBox(model);
			} else {
				renderer = new JTextField(value == null ? null : value.toString());
			}
			break;
		case JobClassActionUpdate.ROW_COMMENTS:
			renderer = new JTextField(value == null ? null : value.toString());
			break;				
		}

		// The tooltip is null for rows without a matching key.
		renderer.setToolTipText(tooltip);
    	return renderer;
	}

	private JComponent getListBox(Object value, boolean editable, String ...values) {
		JComboBox combo = new JComboBox(values);
		if (value!=null) {
			// The value is upper-cased so that a stored "full" selects "FULL".
			combo.setSelectedItem(value.toString().toUpperCase());
		}
		combo.setEditable(editable);
		return combo;
	}

	public Object getValue() {
		if (renderer instanceof JTextField) {
			return ((JTextField) renderer).getText();
		} else if (renderer instanceof JComboBox) {
			Object o= ((JComboBox) renderer).getSelectedItem();
			// The "null" entry stands for no value, matching how null is passed into the combo
			// models.
			if (o != null && o.equals("null")) {
				o = null;
			}
			return o;
		} else if (renderer instanceof JSpinner) {
			Object result = null;
			// commitEdit pushes typed spinner text into the model; any failure is ignored and the
			// last valid number is returned.
			try {
			    ((JSpinner)renderer).commitEdit();
			} catch ( Throwable e ) {  }
			result = ((JSpinner)renderer).getValue();
	        return result;
		}
		// Reached when no component has been built yet.
		return null;
	}

}
