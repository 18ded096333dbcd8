/*
 * Popup editor for one field of an event-started job with an inline action. setRowData reads the
 * value, timestamp format and caption from fixed cells of the grid row. It then asks JobEditorUtil
 * for the popup component of the field at that row and lays out an optional caption label above
 * it. getValue and isNULL read from that component, so setRowData must be called before them.
 */
package oracle.dbtools.scheduler.oviewer.job;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;

import javax.swing.JComponent;
import javax.swing.JLabel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.celleditor.popups.AbstractPopupCellEditor;
import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.scheduler.SchedulerArb;

public class JobInlineProgEventPopupCellEditor extends AbstractPopupCellEditor {

	/**
	 * Rebuilt on each setRowData call, and null for a row outside inlineProgEventRowMap.
	 */
	transient JComponent editorComponent = null;
	transient Object cellValue=null;
	private String helpTopicId=null;
	
	public JobInlineProgEventPopupCellEditor() {
		setLayout(new GridBagLayout());
	}
	
	@Override
	public Object getValue() {
		return JobEditorUtil.getValue(editorComponent);
	}

	@Override
	public void setValue(Object value) {
		cellValue=value;
	}

	@Override
	public boolean isNULL() {
		// Empty text in a text field does not count as null; only a null from getValue, such as
		// the NULL choice of a combo, does.
		return JobEditorUtil.getValue(editorComponent)==null;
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
		super.setRowData(rowData);
		// value is cell value of row from model which is all the other cell values as well
		Object value=null;
		Connection conn;
		String timestampFormat=null;
		int numlabels=0;
		// Cell 1 holds the field value, cell 7 the timestamp format and cell 5 the caption key.
		value = ((RaptorGridCell)getRowData().getRow().get(1)).getCellData();
		timestampFormat=((RaptorGridCell)getRowData().getRow().get(7)).getCellData().toString();
		conn=getConnection();
		int rowIndex = getRowData().getRowIndex();
		editorComponent=null;
		if (rowIndex >= 0 && rowIndex < JobEditorUtil.inlineProgEventRowMap.size()) 
	    	  editorComponent = JobEditorUtil.getPopupEditorFor(JobEditorUtil.inlineProgEventRowMap.get(rowIndex), value, conn, timestampFormat);
		// Drops the previous row's components before the new ones are laid out.
		removeAll();
		helpTopicId = "f1_extendeddataedit_html";
		// optional label text shown above the editor
		String caption = ((RaptorGridCell)getRowData().getRow().get(5)).getCellData().toString();
		if (caption != null && caption.length()>0) {
			// A non-empty caption is treated as a resource key and replaced by its text.
			caption = SchedulerArb.get(caption);
		}
		JLabel label = null;
		if (caption != null && caption.length()>0) {
			label = new JLabel(caption);
			numlabels++;
			// The label sits left-aligned in row 0.
			this.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		}
		// The editor goes in row 1 below a label, or in row 0 when there is none. Fill BOTH
		// lets it take the spare space.
		this.add(editorComponent, new GridBagConstraints(0, numlabels, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));		
	}
}
