/*
 * Shows a popup editor for one grid row, choosing the editor kind from the row's position in
 * JobEditorUtil.progSchedRowMap. On each setRowData call it reads the value, the timestamp format
 * and a label key from the row, gets a matching editor from JobEditorUtil, and stacks an optional
 * translated label above it. getValue, isNULL and getDefaultComponent depend on that component, so
 * they are meaningful only after setRowData.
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

/**
 * Acts as its own popup content, and uses a GridBagLayout so a label and the editor can share one
 * column.
 */
public class JobProgSchedPopupCellEditor extends AbstractPopupCellEditor {
	
	/**
	 * Replaced on every setRowData call, and null if the row index is outside progSchedRowMap.
	 */
	transient JComponent editorComponent = null;
    transient Object cellValue = null;
    private String helpTopicId = null;

	public JobProgSchedPopupCellEditor() {
        setLayout(new GridBagLayout());		
	}

	@Override
	public Object getValue() {
		// The value comes from the editor component through JobEditorUtil.
		return JobEditorUtil.getValue(editorComponent);
	}

	@Override
	public void setValue(Object v) {
		cellValue = v;
	}

	@Override
	public boolean isNULL() {
		// Null when JobEditorUtil reads no value from the editor component.
		return JobEditorUtil.getValue(editorComponent) == null;
	}

	@Override
	public JComponent getDefaultComponent() {
		return editorComponent;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void dismissPopupEditor() {

	}

	@Override
	public String getHelpTopicId() {
		// Stays null until setRowData assigns it.
		return helpTopicId;
	}

    @Override
    public String validateValue()
    {
        // Returning null accepts every value.
        return null;
    }
    
    @Override
    public void setPopupDialog(JEWTDialog d) {

    }

	@SuppressWarnings("unchecked")
	@Override
	public void setRowData(RaptorGridRowModel rowData)
	{
		super.setRowData(rowData);

		// value of the cell to be edited
		Object cellValue = ((RaptorGridCell<Object>) super.getRowData().getRow().get(1)).getCellData();
		// The column 1 value and the column 7 timestamp format are both passed to the editor factory.
		String timestampFormat = ((RaptorGridCell<Object>) super.getRowData().getRow().get(7)).getCellData().toString(); 

		// Index into progSchedRowMap, so the row's place in the grid decides which editor is
		// built.
		int rowIndex = super.getRowData().getRowIndex();
		// Reset so that a row outside the map cannot reuse an editor from an earlier row.
		editorComponent = null;
		if (rowIndex >=0 && rowIndex < JobEditorUtil.progSchedRowMap.size()){
			editorComponent = JobEditorUtil.getPopupEditorFor(JobEditorUtil.progSchedRowMap.get(rowIndex), cellValue, getConnection(), timestampFormat);			
		}
		
		// Removes the components of the previously shown row.
		removeAll();
        int y = 0;
    	// Column 5 holds a SchedulerArb key for the label, and an empty key leaves no label.
    	String s = ((RaptorGridCell<Object>) super.getRowData().getRow().get(5)).getCellData().toString(); 
    	if (s!=null){
    		if(s.length()>0){
        		s=SchedulerArb.get(s);    			
    		}
    	}
    	// With label text, the label takes grid row 0 and y moves the editor to row 1, and with no
    	// text the editor takes row 0.
    	if (s!=null){
    		if(s.length()>0){
        		y++;
        		add(new JLabel(s), new GridBagConstraints(0, 0
        				, 1, 1, 1.0, 1.0, GridBagConstraints.WEST
        				, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));    			
    		}
    	}
		helpTopicId = "f1_extendeddataedit_html";
        // BOTH lets the editor stretch to fill the popup, unlike the label.
        add(editorComponent, new GridBagConstraints(0, y, 1, 1, 1.0, 1.0
                                                ,GridBagConstraints.WEST, GridBagConstraints.BOTH
                                                ,new Insets(4, 4, 4, 4), 0, 0));
	}
}
