package oracle.dbtools.scheduler.oviewer.credential;

import java.awt.Component;

import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.cellrenderers.ICellRenderer;

public class CredentialCellRenderer implements ICellRenderer{

  @Override
  public Component getComponent(JTable arg0, Object value,boolean arg2,boolean arg3, int arg4, int arg5){
    JTextField renderer = null;
    if ( value == null )
    {
      value = "";
    }    
    // This uses the same numbering as the editor: owner and name are read-only, and the password
    // is masked.
    switch(arg4){
    case 0:
    case 1:
      renderer = new JTextField(value.toString());
      renderer.setEditable(false);
      break;
    case 2: 
    case 4:
    case 5:
      renderer = new JTextField(value.toString());
      break;
    case 3:
      renderer = new JPasswordField(value.toString());
      break;
    }
    return renderer;
  }

  public String getText(
            JTable arg0, 
            Object arg1, 
            boolean arg2, 
            boolean arg3,
            int arg4, 
            int arg5)
  {
    // No text form is given for credential cells.
    return null;
  }  
}
