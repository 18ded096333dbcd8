/*
 * Renders each row of a chain-step property table as a Swing component, using the row index, not
 * the column, to choose the attribute. Rows 7 to 9 (skip, pause, restart on failure) become a
 * TRUE/FALSE combo box. Every other row becomes a read-only text field showing the value, or the
 * word NULL. getText returns the plain string form instead.
 */
package oracle.dbtools.scheduler.editors.chain;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.cellrenderers.ICellRenderer;

public class ChainStepCellRenderer implements ICellRenderer {
  /**
   * These indexes are compared against the row argument in getComponent, so each one names a row
   * of the table.
   */
  public static final int COL_OWNER=0;
  public static final int COL_STEP_NAME=1;
  public static final int COL_STEP_TYPE=2;
  public static final int COL_PROGRAM_OWNER=3;
  public static final int COL_PROGRAM_NAME=4;
  public static final int COL_EVENT_SCHEDULE_NAME=5;
  public static final int COL_CHAIN_NAME=6;
  public static final int COL_SKIP=7;
  public static final int COL_PAUSE=8;
  public static final int COL_RESTART_ON_FAILURE=9;
  
  
  /**
   * Holds the component built by the latest getComponent call; a new one is created on every call,
   * so nothing is reused between cells.
   */
  JComponent renderer=null;

  @Override
  public Component getComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    boolean editable = false;
    switch (row) {
      case COL_SKIP:
      case COL_PAUSE:
      case COL_RESTART_ON_FAILURE:         
        editable=true;
        break;        
    }   
    switch (row) {         
      case COL_SKIP:
      case COL_PAUSE:
      case COL_RESTART_ON_FAILURE:
        renderer=getBoolean(value, false, true);      
        break;
      
      default:
        // A null value shows as the text NULL here, while getText returns null for the same value.
        // editable is still false in this branch, because rows 7 to 9 never reach it.
        renderer = new JTextField(value!=null?value.toString():"NULL");
        ((JTextField)renderer).setEditable(editable);
        break;
    }
    return renderer;
  }

  @Override
  public String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    return value == null ? null : value.toString();
  }

  /**
   * Builds a combo box over the given strings and preselects the value's upper-cased text, so a
   * value of "yes" selects "YES" when that string is listed.
   */
  protected static JComponent getListBox(Object value, boolean editable, String... strings) {
    JComboBox result = new JComboBox(strings);
    if (value != null) {
      result.setSelectedItem(value.toString().toUpperCase());
    }
    result.setEditable(editable);
    return result;
  }

  protected static JComponent getBoolean(Object value, boolean editable, boolean enabled) {
    JComboBox result = new JComboBox(new Object[] { Boolean.TRUE, Boolean.FALSE });
    // With a null value the combo keeps its default selection, which is the first item, TRUE.
    if (value != null) {
      if (value instanceof Boolean) {
        result.setSelectedItem(value);
      } else {
        // Boolean.valueOf gives TRUE only for the text true in any case. For example, "true"
        // selects TRUE, while "Y" or "1" selects FALSE.
        result.setSelectedItem(Boolean.valueOf(value.toString().toUpperCase()));
      }
    }
    result.setEditable(editable);
    result.setEnabled(enabled);
    return result;
  }
  
}
