/*
 * Draws credential property rows by row index with the same component choice as
 * CredentialCellEditor, but without tooltips. Owner and name are read-only, and the password is
 * masked.
 */
package oracle.dbtools.scheduler.oviewer.credential;

import java.awt.Component;

import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.cellrenderers.ICellRenderer;

public class CredentialCellRenderer implements ICellRenderer{

  @Override
  public Component getComponent(JTable table, Object value,boolean isSelected,boolean hasFocus, int row, int column){
    JTextField renderer = null;
    if ( value == null )
    {
      // Null is shown as empty text.
      value = "";
    }    
    switch(row){
    case CredentialActionUpdate.ROW_OWNER:
    case CredentialActionUpdate.ROW_NAME:
      renderer = new JTextField(value.toString());
      renderer.setEditable(false);
      break;
    case CredentialActionUpdate.ROW_USERNAME: 
    case CredentialActionUpdate.ROW_WINDOWSDOMAIN:
    case CredentialActionUpdate.ROW_COMMENTS:
      renderer = new JTextField(value.toString());
      break;
    case CredentialActionUpdate.ROW_PASSWORD:
      renderer = new JPasswordField(value.toString());
      break;
    }
    // Null for any row outside 0 to 5, since no case matches.
    return renderer;
  }

  public String getText(
            JTable table, 
            Object value, 
            boolean isSelected, 
            boolean hasFocus,
            int row, 
            int column)
  {
    // Always null, whatever the value.
    return null;
  }  
}
