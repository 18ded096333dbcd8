/*
 * Renders the cells of a chain rule property table in which each row is one field of the rule. The
 * row index, not the column, picks the editor component: the condition gets a completion field,
 * and action and comments get editable text fields. Every other field gets a read-only text field.
 * The static helpers build drop-down boxes for list and boolean values.
 */
package oracle.dbtools.scheduler.editors.chain;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.cellrenderers.ICellRenderer;
import oracle.javatools.controls.completionfield.CompletionTextField;

/**
 * This class is used for rendering rules of chain
 */
public class ChainRuleCellRenderer implements ICellRenderer {

	/**
	 * Row indices of the rule fields; getComponent switches on the row.
	 */
	public static final int COL_OWNER = 0;
	public static final int COL_CHAIN_NAME		 = 1;
	public static final int COL_RULE_OWNER = 2;
	public static final int COL_RULE_NAME		 = 3;
	public static final int COL_CONDITION 		 = 4;
	public static final int COL_ACTION		     = 5;
	public static final int COL_COMMENTS      	 = 6;

	/**
	 * Replaced on every getComponent call.
	 */
	JComponent renderer = null;

	public Component getComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		boolean editable = row == COL_CONDITION || row == COL_ACTION || row == COL_COMMENTS;
		
		// Action and comments fall through to the default case with editable true; all other rows
		// get a read-only field. A null value is shown as the text NULL.
		switch (row) {
		case COL_CONDITION:
			CompletionTextField autoField = new CompletionTextField();
			autoField.setText(value == null ? "NULL" : value.toString());
			autoField.setEditable(true);
			renderer = autoField;

			break;
		case COL_ACTION:
		case COL_COMMENTS:
		
		default:
			renderer = new JTextField( value == null ? "NULL" : value.toString());
			((JTextField) renderer).setEditable(editable);
			break;
		}
		
		return renderer;
	}

	/**
	 * Unlike getComponent, a null value gives null here, not the text NULL.
	 */
	@Override
	public String getText(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {

		// The cell value as text.
		return value == null ? null : value.toString();
	}

	/**
	 * The value is upper-cased before it is selected. Because the box is still non-editable at
	 * that moment, a value missing from the list leaves the selection unchanged.
	 */
	protected static JComponent getListBox(Object value, boolean editable,
			String... values) {
		JComboBox box = new JComboBox(values);
		if (value != null) {
			box.setSelectedItem(value.toString().toUpperCase());
		}
		box.setEditable(editable);
		return box;
	}

	/**
	 * A non-Boolean value selects TRUE only if its text is "true" in any case; any other text
	 * selects FALSE.
	 */
	protected static JComponent getBoolean(Object value, boolean editable) {
		JComboBox box = new JComboBox(new Object[] { Boolean.TRUE, Boolean.FALSE });
		if (value != null) {
		    if (value instanceof Boolean) {
		        box.setSelectedItem(value);
		    } else {
		        box.setSelectedItem(Boolean.valueOf(value.toString().toUpperCase()));
		    }
		}
		box.setEditable(editable);
		return box;
	}

}
