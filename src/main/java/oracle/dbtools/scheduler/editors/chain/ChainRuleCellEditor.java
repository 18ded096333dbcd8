package oracle.dbtools.scheduler.editors.chain;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.celleditor.ICellEditor;
import oracle.javatools.controls.completionfield.CompletionTextField;

/**
 * This class is used for editing rules of chain
 */
public class ChainRuleCellEditor implements ICellEditor {

	/**
	 * These indexes are compared with the row, because each rule field occupies its own row.
	 */
	public static final int COL_OWNER = 0;
	public static final int COL_CHAIN_NAME		 = 1;
	public static final int COL_RULE_OWNER = 2;
	public static final int COL_RULE_NAME		 = 3;
	public static final int COL_CONDITION 		 = 4;
	public static final int COL_ACTION		     = 5;
	public static final int COL_COMMENTS      	 = 6;

	JComponent renderer = null;

	@Override
	public JComponent getComponent(JTable table, Object value, int row, int column) {
		// Cleared first so getValue reflects only the component built by this call.
		renderer = null;
		// Only rows 4 to 6 (condition, action, comments) are editable. An editable row starts
		// empty for a null value; the other rows show the literal text NULL, as the renderer does.
		boolean editable = row == COL_CONDITION || row == COL_ACTION || row == COL_COMMENTS;
		String text = value != null ? value.toString() : editable ? "" : "NULL";

		switch (row) {
		case COL_CONDITION:
			CompletionTextField autoField = new CompletionTextField();
			autoField.setText(text);
			autoField.setEditable(true);
			renderer = autoField;
			break;

		default:
			renderer = new JTextField(text);
			((JTextField) renderer).setEditable(editable);
			break;
		}

		return renderer;
	}

	/**
	 * Returns the text of the field built by the last getComponent call, or null when none has
	 * been built.
	 */
	@Override
	public Object getValue() {
		if (renderer instanceof JTextField) {
			return ((JTextField) renderer).getText();
		}
		return null;
	}
}
