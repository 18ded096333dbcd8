/*
 * Shows a popup editor for one grid row, picking the editor kind from the row's position in
 * JobEditorUtil.progInlineSchedRowMap. setRowData does the work: it reads the value, the timestamp
 * format and a label key from the row, asks JobEditorUtil for a matching editor, and stacks an
 * optional translated label above it. getValue, isNULL and getDefaultComponent all read the
 * component built there, so setRowData has to run before them.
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
 * The panel itself is the popup content, and its GridBagLayout lets setRowData place a label and
 * the editor in one column.
 */
public class JobProgInlineSchedPopupCellEditor extends AbstractPopupCellEditor {
	
	/**
	 * Rebuilt by each setRowData call, and null when the row index falls outside the row map.
	 */
	transient JComponent editorComponent = null;
    transient Object cellValue = null;
    private String helpTopicId = null;

	public JobProgInlineSchedPopupCellEditor() {
        setLayout(new GridBagLayout());		
	}

	@Override
	public Object getValue() {
		// Reads the result from the component built in setRowData, through JobEditorUtil, not from
		// a stored field.
		return JobEditorUtil.getValue(editorComponent);
	}

	@Override
	public void setValue(Object v) {
		cellValue = v;
	}

	@Override
	public boolean isNULL() {
		// The cell counts as null when JobEditorUtil finds no value in the editor component.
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
		// Null until setRowData has run at least once.
		return helpTopicId;
	}

    @Override
    public String validateValue()
    {
        // A null result means the value is accepted without any check.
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
		// Column 1 holds the value to edit and column 7 the timestamp format. Both go to the editor factory.
		String timestampFormat = ((RaptorGridCell<Object>) super.getRowData().getRow().get(7)).getCellData().toString(); 
		
		// The row's position picks the editor kind, so row 2 gets the editor for entry 2 of
		// progInlineSchedRowMap.
		int rowIndex = super.getRowData().getRowIndex();
		// Cleared first so that an out-of-range index does not keep the previous row's editor.
		editorComponent = null;
		if (rowIndex >=0 && rowIndex < JobEditorUtil.progInlineSchedRowMap.size()){
			editorComponent = JobEditorUtil.getPopupEditorFor(JobEditorUtil.progInlineSchedRowMap.get(rowIndex), cellValue, getConnection(), timestampFormat);			
		}
		
		// Drops the label and editor from the previous row before the new ones are added.
		removeAll();
        int y = 0;
    	// Column 5 holds a key that SchedulerArb turns into label text, and an empty string gets
    	// neither translation nor label.
    	String s = ((RaptorGridCell<Object>) super.getRowData().getRow().get(5)).getCellData().toString(); 
    	if (s!=null){
    		if(s.length()>0){
        		s=SchedulerArb.get(s);    			
    		}
    	}
    	// y counts the grid rows above the editor: with label text, y becomes 1 and the editor
    	// sits below it, and with an empty key it stays 0.
    	if (s!=null){
    		if(s.length()>0){
        		y++;
        		add(new JLabel(s), new GridBagConstraints(0, 0
        				, 1, 1, 1.0, 1.0, GridBagConstraints.WEST
        				, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));    			
    		}
    	}
		helpTopicId = "f1_extendeddataedit_html";
        // The editor fills its cell both ways, while the label keeps its natural size.
        add(editorComponent, new GridBagConstraints(0, y, 1, 1, 1.0, 1.0
                                                ,GridBagConstraints.WEST, GridBagConstraints.BOTH
                                                ,new Insets(4, 4, 4, 4), 0, 0));		
	}
}
