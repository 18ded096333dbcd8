/*
 * Pops up an editor panel for one schedule property row and rebuilds it each time the row data or
 * the connection is set. setupPanel waits until both are present, then picks an editor: a
 * date-time popup for the start and end dates, a repeat-interval panel for the repeat interval,
 * and otherwise a ScheduleCellEditor text field. A label may go above the editor. getValue and
 * setValue go to whichever component was built, so they depend on setupPanel having run.
 */
package oracle.dbtools.scheduler.oviewer.schedule;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.ewt.dateEditor.DateEditor;
import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.celleditor.popups.AbstractPopupCellEditor;
import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.oviewer.DateTimeEditPopupPanel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalEditPanel;

public class SchedulePopupCellEditor extends AbstractPopupCellEditor {

	/**
	 * Used as row indexes in getValue, and also as plain column numbers in setupPanel, where 1 and
	 * 7 pick cells of the row model.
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
	 * cellEditor, editorComponent and dateEditorPopup are replaced on each setupPanel, and
	 * getValue reads the one that matches the row.
	 */
	transient ScheduleCellEditor cellEditor = null;
	transient JComponent editorComponent = null;
	transient Object cellValue = null;

	transient DateEditor dateEditor = null;
	transient String dateFormat = null;
	transient DateTimeEditPopupPanel dateEditorPopup = null;

	private String helpTopicId = null;

	public SchedulePopupCellEditor() {
		this.setLayout(new GridBagLayout());
	}

	@Override
	public Object getValue() {
		Object value = null;

		// Date rows read the timestamp string from the date popup, and the repeat interval row
		// reads the interval text. Other rows go to the text field, which gives null only before
		// any field exists.
		switch (getRowData().getRowIndex()) {
			case START_DATE:
			case END_DATE: {
				value = dateEditorPopup.getTimestampStr();
				break;
			}
			case REPEAT_INTERVAL: {
				value = ((RepeatIntervalEditPanel) editorComponent).getRepeatInterval();
				break;
			}
			default: {
				value = cellEditor == null ? null : cellEditor.getValue();
			}
		}
		return value;
	}

	@Override
        public void setValue(Object value) {

		// Pushes the value into the component matching its type, with null shown as empty text.
		// cellValue keeps the raw value whatever the component is.
		if (editorComponent instanceof JTextField) {
			((JTextField) editorComponent).setText(value == null ? "" : value.toString());
		}
		else if (editorComponent instanceof DateTimeEditPopupPanel ) {
			((DateTimeEditPopupPanel) editorComponent).setValue(value);
		}
		else if (editorComponent instanceof RepeatIntervalEditPanel ) {
			((RepeatIntervalEditPanel) editorComponent).setRepeatInterval(value==null?"":value.toString());
		}
		else if (editorComponent instanceof JLabel ) {
			((JLabel) editorComponent).setText(value==null?"":value.toString());
		}
		cellValue = value;
	}

	@Override
	public boolean isNULL() {
		// A cleared text field returns an empty string, not null, so isNULL is false for it.
		return getValue() == null;
	}

	@Override
	public JComponent getDefaultComponent() {
        // When a date popup exists, its own default component gets focus instead of the panel's.
        if (dateEditorPopup!=null)
            return dateEditorPopup.getDefaultComponent();
		return editorComponent;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void dismissPopupEditor() {
		if (dateEditorPopup!=null)
			dateEditorPopup.dismissPopupEditor();
	}

	@Override
	public String getHelpTopicId() {
		return helpTopicId;
	}

	/**
	 * The dialog passed in is ignored.
	 */
	@Override
        public void setPopupDialog(JEWTDialog newPopupDialog) {
	}

	/**
	 * Setup panel after value or connection has been defined
	 */
	private void setupPanel() {

		// setRowData and setConnection both call this method, so the panel is first built by
		// whichever of them runs second, and rebuilt on any later call.
		if (getRowData()==null || getConnection()==null)
			return;
		// Grid-bag row counter: the label takes row 0 when present, and the editor takes the next
		// row.
		int row = 0;
		RaptorGridRowModel rowData = getRowData();
		Object value = null;
		// Column 1 of the row model holds the value being edited; SCHEDULE_TYPE is used here only
		// for its number.
		value = ((RaptorGridCell)rowData.getRow().get(SCHEDULE_TYPE)).getCellData();
		if (rowData.getRowIndex()==START_DATE || rowData.getRowIndex()==END_DATE) {
			value = (value==null)?null:value.toString();
			// The date format comes from column 7 of the same row model.
			dateFormat = ((RaptorGridCell)rowData.getRow().get(QUEUE_SPEC)).getCellData().toString();
			dateEditorPopup = new DateTimeEditPopupPanel(value, dateFormat, true, getConnection());
			editorComponent = dateEditorPopup.getComponent();
		}
		else if (rowData.getRowIndex()==REPEAT_INTERVAL) {
			value = (value==null)?null:value.toString();
			editorComponent = new RepeatIntervalEditPanel((String)value, getConnection());
		}
		else {
			cellEditor = new ScheduleCellEditor();
			// The row index picks the property, so the read-only rules of
			// ScheduleCellEditor follow the property row.
			editorComponent = cellEditor.getComponent(null, value, getRowData().getRowIndex(), 1);
		}

		// Clears the previous build so a rebuild does not stack components.
		this.removeAll();
		// Column 5 holds the resource key used for the label.
		String label = ((RaptorGridCell)getRowData().getRow().get(5)).getCellData().toString();

		if (label != null && label.length() > 0) {
			label = SchedulerArb.get(label); // these labels are i18nalised (upper case labels)
		}

		// With an empty label no label row is added, and the editor moves up to row 0.
		if (label != null && label.length() > 0) {
			add(new JLabel(label),  new GridBagConstraints(0, row++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		}
		helpTopicId = "f1_extendeddataedit_html"; // F1 help topic //$NON-NLS-1$
		// BOTH fill lets the editor stretch over the popup's space.
		add(editorComponent    ,  new GridBagConstraints(0   , row++, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));

	}

	@Override
	public void setRowData(RaptorGridRowModel rowData) {
		super.setRowData(rowData);
		setupPanel();
	}

	@Override
	public void setConnection(Connection conn) {
		super.setConnection(conn);
		setupPanel();
	}

    /**
     * Gives no validation message for any value.
     */
    @Override
    public String validateValue() {
        return null;
    }

}
