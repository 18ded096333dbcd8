/*
 * Supplies cell editors for a chain step property table in which each row is one field of the
 * step. getComponent builds a component for the row and keeps it. getValue then reads the value
 * back from that last component. Skip, pause and restart-on-failure get a Boolean drop-down; every
 * other row gets a text field. Nothing built here can be edited.
 */
package oracle.dbtools.scheduler.editors.chain;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.celleditor.ICellEditor;

/**
 * This class is used for editing Steps of chain
 */
public class ChainStepCellEditor implements ICellEditor {
    
    /**
     * Row indices of the step fields; getComponent switches on the row.
     */
    public static final int COL_OWNER = 0;
	public static final int COL_STEP_NAME		 			= 1;
	public static final int COL_STEP_TYPE 		 			= 2;
	public static final int COL_PROGRAM_OWNER 		 		= 3;
	public static final int COL_PROGRAM_NAME 			    = 4;
	public static final int COL_EVENT_SCHEDULE_NAME  		= 5;
    public static final int COL_CHAIN_NAME  		 		= 6;
	public static final int COL_SKIP 		     			= 7;
	public static final int COL_PAUSE 		 				= 8;
	public static final int COL_RESTART_ON_FAILURE 	 		= 9;
	

	/**
	 * The last component built; getValue reads from it, so it must follow the matching
	 * getComponent call.
	 */
	JComponent renderer = null;

	@Override
    public JComponent getComponent(JTable table, Object value, int row, int column) {
	    renderer = null;
        System.out.println("ChainStepCellEditor(" + row + ", " + column + ")");
        // Fixed at false, so every component returned is non-editable.
        boolean editable = false;
        
        switch (row) {
            
            case COL_SKIP:
            case COL_PAUSE:
            case COL_RESTART_ON_FAILURE:
                renderer = getBoolean(value, editable, true);
                break;
            
        default:
            renderer = new JTextField( value == null ? "NULL" : value.toString());
            ((JTextField) renderer).setEditable(editable);
            break;
        }
        
        return renderer;
    }

	/**
	 * A text field returns its text as is, so a null shown as NULL comes back as the string
	 * "NULL". A combo box turns a selected "NULL" into null. With no component built, the result
	 * is null.
	 */
	@Override
    public Object getValue() {
   	
	    if(renderer instanceof JTextField)
			  return ((JTextField)renderer).getText();
		else if(renderer instanceof JComboBox) {
			  Object value = ((JComboBox)renderer).getSelectedItem();
			  if (value != null && value.equals("NULL")) {
				  value = null;
			  } 
			  return value;
		} else if(renderer instanceof JSpinner) {
			return ((JSpinner)renderer).getValue();
	    } 
	   
		return null;
	}



	/**
	 * A non-Boolean value selects TRUE only if its text is "true" in any case. enabled is applied
	 * after editable.
	 */
	protected static JComponent getBoolean(Object value, boolean editable, boolean enabled) {
		JComboBox box = new JComboBox(new Object[] { Boolean.TRUE, Boolean.FALSE });
        if (value != null) {
            if (value instanceof Boolean) {
                box.setSelectedItem(value);
            } else {
                box.setSelectedItem(Boolean.valueOf(value.toString().toUpperCase()));
            }
        }
        box.setEditable(editable);
        box.setEnabled(enabled);
        return box;
	}
}
