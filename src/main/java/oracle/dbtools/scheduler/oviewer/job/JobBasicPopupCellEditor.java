/*
 * Popup editor for one row of the job basic-properties grid. When the grid hands over a row,
 * setRowData reads the current value, timestamp format and label from fixed cell positions. It
 * asks JobEditorUtil for an editor chosen through basicRowMap and lays out the label above that
 * editor in a one-column GridBagLayout. getValue and isNULL both read from that editor, so they
 * reflect the row set most recently.
 */
package oracle.dbtools.scheduler.oviewer.job;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.celleditor.popups.AbstractPopupCellEditor;
import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.scheduler.SchedulerArb;

@SuppressWarnings("serial")
public class JobBasicPopupCellEditor extends AbstractPopupCellEditor {
	transient javax.swing.JComponent editorComponent = null;
	transient Object cellValue = null;
	private String helpTopicId = null;
	public JobBasicPopupCellEditor() {
		setLayout(new GridBagLayout());
	}

	public Object getValue() {
		return JobEditorUtil.getValue(editorComponent);
	}

	public void setValue(Object cellValue) {
		this.cellValue = cellValue;
	}

	/**
	 * True when the editor reports no value, read from the component rather than from the value
	 * given to setValue.
	 */
	public boolean isNULL() {
		Object val = JobEditorUtil.getValue(editorComponent);
		return val == null;
	}

	public JComponent getDefaultComponent() {
		return editorComponent;
	}

	public JComponent getComponent() {
		return this;
	}

	public void dismissPopupEditor() {
	}

	public String getHelpTopicId() {
		return helpTopicId;
	}

	public String validateValue(){
		return null;
	}

	public void setPopupDialog(JEWTDialog dialog) {
	}
	
    @Override
	public void setRowData(RaptorGridRowModel rowData) {
    	super.setRowData(rowData);
    	// Grid row counter for the layout: with a label, the label takes row 0 and the editor row
    	// 1; without one, the editor takes row 0.
    	int row_idx = 0;
    	     	
    	// Row cells are read by fixed position: index 1 holds the value to edit and index 7 the
    	// timestamp format passed to the popup editor.
    	Object val = ((RaptorGridCell) getRowData().getRow().get(1)).getCellData();
    	String timestampFormat = ((RaptorGridCell) getRowData().getRow().get(7)).getCellData().toString();
    	super.setRowData(rowData);
    	final int row = getRowData().getRowIndex();
    	// Cleared so a row index outside basicRowMap leaves no editor from an earlier row.
    	editorComponent = null;
    	
    	if (row >= 0 && row < JobEditorUtil.basicRowMap.size()){    		
    		editorComponent = JobEditorUtil.getPopupEditorFor(JobEditorUtil.basicRowMap.get(row), val, getConnection(), timestampFormat);
    	}      
    	
    	// Drops the previous row's label and editor before the new ones are added.
    	removeAll();
    	String label = ((RaptorGridCell) getRowData().getRow().get(5)).getCellData().toString();
       	if (label != null && label.length() > 0) {
            label = SchedulerArb.get(label);
    	}

    	if (label != null && label.length() > 0) {
    		add(new JLabel(label), new GridBagConstraints(0, row_idx++, 1, 1, 1, 1, GridBagConstraints.WEST,
    				GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    	}

    	helpTopicId = "f1_extendeddataedit_html";

    	add(editorComponent, new GridBagConstraints(0, row_idx++, 1, 1, 1, 1, GridBagConstraints.WEST,
    			GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
	}
}
