/*
 * Popup editor that lays out a caption label above a JobClassCellEditor component for one grid
 * row. setRowData must run before the popup is used: it builds the editor component from the value
 * in column 1 of the row, uses the row index to choose the editor kind, and reads the caption key
 * from column 4. getValue and isNULL both read their result from that cell editor.
 */
package oracle.dbtools.scheduler.oviewer.jobclass;

import java.awt.Component;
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

public class JobClassPopupCellEditor extends AbstractPopupCellEditor {
	/**
	 * One editor instance serves every setRowData call; baseEditor holds the component it last
	 * built.
	 */
	transient JobClassCellEditor cellEditor = new JobClassCellEditor();
	transient JComponent baseEditor = null;
	
	transient Object cellValue = null;
	private String helpTopicId = null;
	
	public JobClassPopupCellEditor() {
		super();
		setLayout(new GridBagLayout());
	}
	
	@Override
	public Object getValue() {	
		return cellEditor.getValue();
	}

	@Override
	public void setValue(Object value) {
		this.cellValue = value;
	}

	@Override
	public boolean isNULL() {
		// True when the editor yields null, for example when the "null" choice is selected in a
		// combo or no component exists yet.
		Object value = cellEditor == null ? null : cellEditor.getValue(); 
		return value == null;
	}

	@Override
	public JComponent getDefaultComponent() {
		return baseEditor;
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
		return helpTopicId;
	}

	@Override
	public String validateValue() {
		return null;
	}

	@Override
	public void setPopupDialog(JEWTDialog dialog) {
	}
	
	@Override
	public void setRowData(RaptorGridRowModel rowData) {
		Component c = null;
		int y = 0;
		super.setRowData(rowData);
		// The row index becomes the editor's row argument, so row 3 yields the resource consumer
		// group editor.
		baseEditor = cellEditor.getComponent(null, ((RaptorGridCell) getRowData().getRow().get(1)).getCellData(), getRowData()
				.getRowIndex(), 1);	
		// Clears components left from an earlier row before adding new ones.
		removeAll();

		String caption = ((RaptorGridCell) getRowData().getRow().get(4)).getCellData().toString();
		// A non-empty key is translated through SchedulerArb; if the result is empty, no label is
		// added and the editor takes the first grid row.
		if (caption != null && caption.length()>0) {
			caption = SchedulerArb.get(caption);
		}

		if (caption != null && caption.length()>0) {
			c = new JLabel(caption);
			// y++ puts the label in grid row 0 and moves the editor down to row 1.
			add(c,new GridBagConstraints(0, y++, 1, 1, 1, 1,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(4, 4, 4, 4), 0, 0));
		}	
		
		
		helpTopicId = "f1_extendeddataedit_html";
		
		

		// BOTH fill lets the editor stretch across the space the popup gives it.
		add(baseEditor,new GridBagConstraints(0, y++, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(4, 4, 4, 4), 0, 0));      	

		
	}
	

}
