package oracle.dbtools.scheduler.oviewer.credential;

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

public class CredentialPopupCellEditor extends AbstractPopupCellEditor
{
  transient CredentialCellEditor   cellEditor    = new CredentialCellEditor();
  transient JComponent             editorComponent = null;
  transient Object                 cellValue       = null;
  private String                       helpTopicId = null;
  
  /**
   * Popup used for extended edit of a credential field
   *
   */
  public CredentialPopupCellEditor()
  {
    super();
    this.setLayout(new GridBagLayout());
  }

  /**
   * Get the current value for the cell.
   * @return Object - Current value
   */
  public Object getValue()
  {
    // Reads the component that setRowData built; the value passed to setValue is not used here.
    return cellEditor.getValue();
  }

  /**
   * Set the current value for the cell.
   * @param anObject - The initial value for the cell.
   */
  public void setValue(Object anObject)
  {
    // Only stored; getValue and isNULL read the editor instead.
    cellValue = anObject;
  }

  /**
   * Cause value validation to be performed.
   * @return String - This will always return null.
   */
  public String validateValue()
  {
    //  there is nothing to validate
    return null;
  }

  /**
   * Test to see if the current value is null.
   * @return boolean - true if the value is null
   */
  public boolean isNULL()
  {
    // True only when the editor reports null.
    Object result = cellEditor == null ? null:cellEditor.getValue();

    return (result == null);
  }



  /**
   * Get the default editor that is to be shown on the popup window.
   * @return JComponent - The component used for the default value editor.
   */
  public JComponent getDefaultComponent()
  {
    return editorComponent;
  }

  public JComponent getComponent()
  {
    return this;
  }

  /**
   * Dismiss the popup editor for the cell.
   */
  public void dismissPopupEditor()
  {
  }

  /**
   * Get the help topic ID that is to be used for the popup editor.
   * @return String - The help topic ID
   */
  public String getHelpTopicId()
  {
    return helpTopicId;
  }

  /**
   * Set the dialog for the popup editor; the dialog is not used.
   * @param newdialog JEWTDialog - The dialog of the popup editor
   * @see oracle.bali.ewt.dialog.JEWTDialog
   */
  public void setPopupDialog(JEWTDialog newdialog)
  {
  }
  
  @Override
  public void setRowData(RaptorGridRowModel raptorGridRowModel)
  {
    int anchorY = 0;
    JComponent component = null;
    super.setRowData(raptorGridRowModel);
    
    // The editor shows the ROW_NAME cell and picks its property by this row's index, so the row
    // index decides between a text field, a read-only field and a password field.
    editorComponent = cellEditor.getComponent(
         null, 
         ((RaptorGridCell) getRowData().getRow().get(CredentialActionUpdate.ROW_NAME)).getCellData(), getRowData().getRowIndex(), 
         CredentialActionUpdate.ROW_NAME);
   
    // Clears what the previous setRowData added so components do not pile up when the row changes.
    removeAll();
    
    String str = "";
         
    // The comments cell text is used as a resource key, and the resolved text becomes the label.
    str = ((RaptorGridCell) getRowData().getRow().get(CredentialActionUpdate.ROW_COMMENTS)).getCellData().toString();
    if(str!=null && str.length()>0) {
      str = SchedulerArb.get(str);
    } 
    // The label goes in grid row 0 only when there is text. anchorY then moves the editor to row
    // 1; otherwise the editor takes row 0.
    if ( (str != null) && (str.length() > 0) )
    {
      component = new JLabel(str); 
      anchorY++;
       
      this.add(
         component, 
         new GridBagConstraints(
                0, 
                0, 
                1, 
                1, 
                1, 
                1, 
                GridBagConstraints.WEST, 
                GridBagConstraints.NONE, 
                new Insets(4, 4, 4, 4),
                0, 
                0));     
    }
    
    
    helpTopicId = "f1_extendeddataedit_html";
     
    component = editorComponent;
    // The editor fills both directions so it grows with the popup, while the label keeps its
    // natural size.
    this.add(
       component, 
       new GridBagConstraints(
              0, 
              anchorY, 
              1, 
              1, 
              1, 
              1, 
              GridBagConstraints.WEST, 
              GridBagConstraints.BOTH, 
              new Insets(4, 4, 4, 4),
              0, 
              0));
  }
}
