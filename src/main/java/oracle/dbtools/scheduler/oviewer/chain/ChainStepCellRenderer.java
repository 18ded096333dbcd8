/*
 * Renders each cell of a chain-step grid by column. getComponent first decides whether the column
 * is editable from the version field, then builds the component for that column. The four flag
 * columns get a TRUE/FALSE combo box, the credential owner gets a one-item combo box, and every
 * other column gets a text field. A null value is shown as the text "NULL". The component built is
 * stored in the renderer field and returned, while getText gives the plain string form.
 */
package oracle.dbtools.scheduler.oviewer.chain;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.cellrenderers.ICellRenderer;

public class ChainStepCellRenderer implements ICellRenderer {
  /**
   * Column indexes of the chain-step grid. Index i matches entry i of PROPERTIES in
   * ChainStepUpdateAction, for example 12 is "skip" and 18 is "restart_on_failure".
   */
  public static final int COL_OWNER                    = 0; 
  public static final int COL_CHAIN_NAME               = 1;
  public static final int COL_STEP_NAME                = 2; 
  public static final int COL_STEP_TYPE                = 3; 
  public static final int COL_PROGRAM_OWNER            = 4; 
  public static final int COL_PROGRAM_NAME             = 5; 
  public static final int COL_EVENT_SCHEDULE_OWNER     = 6; 
  public static final int COL_EVENT_SCHEDULE_NAME      = 7; 
  public static final int COL_EVENT_QUEUE_OWNER        = 8; 
  public static final int COL_EVENT_QUEUE_NAME         = 9; 
  public static final int COL_EVENT_QUEUE_AGENT        = 10; 
  public static final int COL_EVENT_CONDITION          = 11; 
  public static final int COL_SKIP                     = 12; 
  public static final int COL_PAUSE                    = 13; 
  public static final int COL_RESTART_ON_RECOVERY      = 14; 
  public static final int COL_CREDENTIAL_OWNER         = 15;
  public static final int COL_CREDENTIAL_NAME          = 16;
  public static final int COL_DESTINATION              = 17; // 11.1 and above
  public static final int COL_RESTART_ON_FAILURE       = 18; // 11.2 +
  public enum Version{V10_2, V11_1, V11_2}
  /**
   * Only version decides which columns may be editable. It starts at V11_2, which allows the most
   * columns.
   */
  Version version =  Version.V11_2;
  /**
   * Holds the component from the latest getComponent call, and each call replaces it.
   */
  JComponent renderer = null;
  @Override
  public Component getComponent(JTable table, Object value, boolean isSelected,
  boolean hasFocus, int row, int column) {
    boolean editable = false;
    renderer = new JTextField(value == null ? "NULL" : value.toString());
    ((JTextField)renderer).setEditable(false);
    
    // The editable set grows with version. V10_2 allows skip, pause and restart_on_recovery. V11_1
    // adds destination, credential owner and credential name. V11_2 also adds restart_on_failure.
    switch(version){
    case V10_2:  
      editable = 
             column == COL_PAUSE || 
             column == COL_SKIP || 
             column == COL_RESTART_ON_RECOVERY;
      break;
    case V11_1:  
      editable = 
             column == COL_PAUSE || 
             column == COL_SKIP || 
             column == COL_RESTART_ON_RECOVERY ||
             column == COL_DESTINATION ||
             column == COL_CREDENTIAL_OWNER || 
             column == COL_CREDENTIAL_NAME;            
      break;
    case V11_2: 
      editable = 
          column == COL_PAUSE || 
          column == COL_SKIP || 
          column == COL_RESTART_ON_RECOVERY ||
          column == COL_RESTART_ON_FAILURE ||
          column == COL_DESTINATION ||
          column == COL_CREDENTIAL_OWNER || 
          column == COL_CREDENTIAL_NAME;            
     break;      
    }
    // Example: under V10_2, column 13 (COL_PAUSE) with value "true" gives an editable combo box
    // with TRUE selected.
    switch(column){
    case COL_PAUSE:
    case COL_SKIP:
    case COL_RESTART_ON_RECOVERY:
    // Under V10_2 and V11_1 this column still renders as a TRUE/FALSE combo box, but editable is
    // false.
    case COL_RESTART_ON_FAILURE:
      renderer = getBoolean(value, editable);
      break;
    // The combo box holds only the current value, or "NULL". The editable flag is not applied to
    // it.
    case COL_CREDENTIAL_OWNER:
      // TODO add listbox think about how to change this to a listbox.
      renderer = new JComboBox(new Object[]{value == null ? "NULL" : value});
      break;
    case COL_CREDENTIAL_NAME:
    case COL_DESTINATION:
      renderer = new JTextField(value == null ? "NULL" : value.toString());
      ((JTextField)renderer).setEditable(editable);
      break;
    // Covers every column not listed above, including any index past 18. Such columns are editable
    // only if the version check allowed them.
    default:
      renderer = new JTextField(value == null ? "NULL" : value.toString());
      ((JTextField)renderer).setEditable(editable);        
    }
    return renderer;
  }

  /**
   * The text form is the cell value.
   */
  @Override
  public String getText(JTable table, Object value, boolean isSelected, boolean hasFocus,
  int row, int column) {
    // Unlike getComponent, a null value gives null here rather than "NULL".
    return value == null ? null : value.toString();
  }
  
  /**
   * The value is upper-cased before it is selected, so values must be upper case to match.
   */
  protected static JComponent  getListBox(Object value, boolean editable, String...values){
    // The items are exactly the given values, in order, and the first one starts selected.
    JComboBox combo = new JComboBox(values);
    if(value!=null){
      // Example: a value of "yes" becomes "YES" and is selected only if "YES" is among the values.
      combo.setSelectedItem((value.toString().toUpperCase()));
    }
    // Selection happens while the combo is still not editable, so a value missing from values
    // does not replace the selection.
    combo.setEditable(editable);
    return combo;
  }
  /**
   * Builds a TRUE/FALSE combo box. A null value leaves the first item, TRUE, selected.
   */
  protected static JComponent getBoolean(Object value, boolean editable){
    JComboBox combo = new JComboBox(new Object[]{Boolean.TRUE, Boolean.FALSE});
    if(value!=null){
      if(value instanceof Boolean){
        combo.setSelectedItem(value);  
      }else{
        // Boolean.valueOf ignores case, so "true" and "TRUE" give TRUE, and any other text, such
        // as "Y" or "1", gives FALSE.
        combo.setSelectedItem(Boolean.valueOf(value.toString().toUpperCase()));
      }
    }
    // Editability is set only after selecting, so the selection is always one of the two items.
    combo.setEditable(editable);
    return combo;
  }
  
}
