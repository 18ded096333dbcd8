/*
 * Shows a modal dialog with OK, Cancel and Help buttons around a DateTimeEditPanel that edits a
 * date/time value. The constructor builds the panel from the given object and connection, makes it
 * the dialog's content and ties the help topic to it. After the dialog closes, callers read the
 * edited value back as a Timestamp or as a string. Both getters come straight from the panel.
 */
package oracle.dbtools.scheduler.panels;

import java.awt.Frame;
import java.awt.Image;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParsePosition;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OraDATEFormat;
import oracle.dbtools.raptor.nls.OraTIMESTAMPFormat;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.ide.help.HelpSystem;
import oracle.sql.DATE;

public class TimestampEditorDialog extends JEWTDialog
{
  private DateTimeEditPanel panel;
  private OraDATEFormat format = null;
  private OraTIMESTAMPFormat tsFormat = null;

  public TimestampEditorDialog(Frame frame, String helpId, String title, Image image, Connection con, 
                               Object datetime_obj)
  {
    super(frame,  title);
    
    // The panel holds the value being edited, and this dialog keeps no copy of its own.
    panel = new DateTimeEditPanel(datetime_obj, true, con);
    
    setContent(panel);
    setIconImage(image);
    setModal(true);
    setButtonMask(BUTTON_OK | BUTTON_CANCEL | BUTTON_HELP);        
    // The topic is registered on the panel, which is the dialog's content, so helpId is bound to
    // everything the user edits here.
    HelpSystem.getHelpSystem().registerTopic(panel, helpId);
  }
  
  private Timestamp calculateTimestamp(Object obj, Connection con)
  {
    Timestamp ts = null;
    java.sql.Date d = null;
    if (obj == null || obj.toString().equals(""))
    {
      ts = new Timestamp((new java.util.Date()).getTime());
    }
    else if(obj instanceof DATE)
    {
      d = ((DATE)obj).dateValue();
      ts = new Timestamp(d.getTime());
    }
    else
    {
      try 
      {
        format = ((OracleNLSProvider)NLSProvider.getProvider(con)).getOraDATEFormat();
        tsFormat = ((OracleNLSProvider)NLSProvider.getProvider(con)).getOraTIMESTAMPFormat();
        d = format.parseDATE(obj.toString(),new ParsePosition(0)).dateValue();
        ts = new Timestamp(d.getTime()); 
      } 
      catch (Exception e)
      {
        ts = new Timestamp((new java.util.Date()).getTime()); 
      }        
    }
    
    return ts;
  }
  
  public Timestamp getTimestamp()
  {
    // Delegates to the panel, so the result is whatever the panel holds when this is called.
    return panel.getTimestamp();
  }
  
  public String getTimestampString()
  {
    return panel.getTimestampStr();
  }  
}
