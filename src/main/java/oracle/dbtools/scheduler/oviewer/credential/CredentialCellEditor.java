/*
 * Builds the editor for one credential property, chosen by row index using the
 * CredentialActionUpdate ROW_ numbering. getComponent picks a localized tooltip, then a component:
 * read-only text for owner and name, a plain text field for username, domain and comments, and a
 * password field for the password. getValue reads the text of the component that getComponent
 * built last, so it must follow a getComponent call.
 */
package oracle.dbtools.scheduler.oviewer.credential;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.celleditor.ICellEditor;
import oracle.dbtools.scheduler.SchedulerArb;

public class CredentialCellEditor implements ICellEditor
{
  /**
   * Shared between getComponent and getValue.
   */
  JTextField renderer = null;
  
  @Override
  public JComponent getComponent(JTable table, Object value, int row, int column){
    if ( value == null )
    {
      // A null value is edited as empty text, so getValue then returns "" rather than null.
      value = "";
    }
    String tooltip = null;
    // row selects the credential property using the CredentialActionUpdate ROW_ numbering.
    switch ( row )
    {
    case CredentialActionUpdate.ROW_OWNER:
      tooltip = SchedulerArb.get("CREDENTIALUPDATEDIALOG_OWNER_TOOLTIP");
      break;
    case CredentialActionUpdate.ROW_NAME:
      tooltip = SchedulerArb.get("CREDENTIALUPDATEDIALOG_NAME_TOOLTIP");
      break;
    case CredentialActionUpdate.ROW_USERNAME:
      tooltip = SchedulerArb.get("CREDENTIALUPDATEDIALOG_USERNAME_TOOLTIP");
      break;
    case CredentialActionUpdate.ROW_PASSWORD:
      tooltip = SchedulerArb.get("CREDENTIALUPDATEDIALOG_PASSWORD_TOOLTIP");
      break;
    case CredentialActionUpdate.ROW_WINDOWSDOMAIN:
      tooltip = SchedulerArb.get("CREDENTIALUPDATEDIALOG_WINDOWSDOMAIN_TOOLTIP");
      break;
    case CredentialActionUpdate.ROW_COMMENTS:
      tooltip = SchedulerArb.get("CREDENTIALUPDATEDIALOG_COMMENTS_TOOLTIP");
      break;
    // For a row outside 0 to 5, the next switch assigns nothing either. renderer then keeps the
    // previous component, or stays null on the first call, in which case setToolTipText throws
    // NullPointerException.
    default:
      break;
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
      // The field masks the text on screen, and getValue still reads it through getText.
      renderer = new JPasswordField(value.toString());
      break;
    }
    renderer.setToolTipText(tooltip);
    return renderer;
  }
  
  @Override
  public Object getValue()
  {
    // Returns the current text of the last built field.
    return renderer.getText();
  }
}
