/*
 * Pops up an editor for one grid row. setRowData picks a component from
 * JobEditorUtil.progEventRowMap by the row's index, seeds it with the row's value and timestamp
 * format, and places it under an optional label. getValue and isNULL read the edited value back
 * out of that component, so setRowData must run first.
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

public class JobProgEventPopupCellEditor extends AbstractPopupCellEditor {

	transient JComponent editorComponent = null;
	
    /**
     * Holds what setValue receives; getValue reads the component, not this field.
     */
    transient Object cellValue     = null;

    /**
     * Stays null until setRowData runs.
     */
    private String helpTopicId = null;

    public JobProgEventPopupCellEditor() {
        super();
        setLayout(new GridBagLayout());
    }

	public Object getValue() {
		return JobEditorUtil.getValue(editorComponent);
	}
	
	public void setValue (Object value) {
		cellValue = value;
	}

	public boolean isNULL () {
		return JobEditorUtil.getValue(editorComponent) == null;
	}
	
	public JComponent getDefaultComponent() {
		return editorComponent;
	}

	public JComponent getComponent() {
		return this;
	}

	public void dismissPopupEditor() {
		return;
	}

	public String getHelpTopicId() {
		return helpTopicId;
	}

	public String validateValue() {
		return null;
	}

	public void setPopupDialog(JEWTDialog parent) {
	}

	/**
	 * Reads grid columns 1 (value handed to the editor), 7 (timestamp format) and 5 (label key). Columns 7
	 * and 5 need non-null data because toString is called on them.
	 */
	@Override
	public void setRowData(RaptorGridRowModel rowData) {
		super.setRowData(rowData);
		
        int roffset = 0;
        RaptorGridCell cell = (RaptorGridCell) getRowData().getRow().get(1);
		Object value = cell.getCellData();
		
        String timestampFormat = ((RaptorGridCell) getRowData().getRow().get(7)).getCellData().toString();


	 	// The row index, not the column, chooses which editor kind the row map yields.
	 	int row = getRowData().getRowIndex();
	 	editorComponent = null;
	 	if (row >= 0 && row < JobEditorUtil.progEventRowMap.size()) {
	 		editorComponent = JobEditorUtil.getPopupEditorFor(JobEditorUtil.progEventRowMap.get(row), value, getConnection(), timestampFormat);
	 	}
	 	
        // Clearing first keeps a repeated setRowData call from stacking a new label and editor
        // next to the old ones.
        removeAll();

        String label = ((RaptorGridCell) getRowData().getRow().get(5)).getCellData().toString();
        if(label != null && label.length() > 0)
        {
                // Column 5 holds a resource key, and the text shown is what SchedulerArb.get
                // returns for it.
                label = SchedulerArb.get(label);
        }
        // a label, when present, takes the first row and pushes the editor down
        if (label != null && label.length() > 0) {
                        // roffset becomes 1, so with a label key the label takes gridy 0 and the
                        // editor gridy 1; with an empty key the editor takes gridy 0.
                        roffset ++;
                JLabel aLabel = new JLabel(label);
                this.add(aLabel,
                         new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(4, 4, 4, 4), 0,
                                                0));
        }

        helpTopicId = "f1_extendeddataedit_html";
        
        // BOTH fill stretches the editor across its cell, while the label keeps its natural size
        // with NONE.
        this.add(editorComponent,
                 new GridBagConstraints(0, 0 + roffset, 1, 1, 1.0, 1.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.BOTH,
                                        new Insets(4, 4, 4, 4), 0, 0));
	}

}
