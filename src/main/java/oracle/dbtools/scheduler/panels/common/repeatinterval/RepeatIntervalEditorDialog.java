/*
 * Wraps the repeat interval edit panel in a modal dialog with OK, Cancel and Help buttons, used by
 * the repeat interval field's edit button. The caller runs the dialog and, on acceptance, reads
 * the result through getRepeatInterval, which regenerates the string from the panel's tabs at that
 * moment.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval;

import java.awt.Dimension;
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

public class RepeatIntervalEditorDialog extends JEWTDialog {

	private RepeatIntervalEditPanel panel;

	private OraDATEFormat format = null;

	private OraTIMESTAMPFormat tsFormat = null;

	public RepeatIntervalEditorDialog(Frame parent, String helpId, String title, Image image, Connection conn,
			String repeatInterval) {
		super(parent, title);
		// The panel parses the incoming string into its clause tabs straight away, before the
		// dialog is shown.
		this.panel = new RepeatIntervalEditPanel(repeatInterval,conn);
		setContent(panel);
		setIconImage(image);
		// Being modal, the dialog blocks its caller until it is closed, so the result can be read
		// right after it returns.
		setModal(true);
		setPreferredSize(new Dimension(640, 480));
		// OK, Cancel and Help buttons
		setButtonMask(BUTTON_OK | BUTTON_CANCEL | BUTTON_HELP);
		// Registering the topic on the panel lets the Help button open the page named by helpId.
		HelpSystem.getHelpSystem().registerTopic(panel, helpId);
	}

	@SuppressWarnings("deprecation")
	private Timestamp calculateTimestamp(Object timestamp, Connection conn) {
		Timestamp ts;
		Date d = null;
		if (timestamp != null && !timestamp.toString().equals("")) {
			if (timestamp instanceof oracle.sql.DATE) {
				d = ((oracle.sql.DATE) timestamp).dateValue();
				ts = new Timestamp(d.getTime());
			} else {
				try {
					format = ((OracleNLSProvider) NLSProvider.getProvider(conn)).getOraDATEFormat();
					tsFormat = ((OracleNLSProvider) NLSProvider.getProvider(conn)).getOraTIMESTAMPFormat();
					DATE tsDate = format.parseDATE(timestamp.toString(), new ParsePosition(0));
					d = tsDate.dateValue();
					ts = new Timestamp(d.getTime());
				} catch (Exception e) {
					ts = new Timestamp(new java.util.Date().getTime());
				}
			}
		} else {
			ts = new Timestamp(new java.util.Date().getTime());
		}
		return ts;
	}

	public String getRepeatInterval(){
		// The result reflects the tabs' current state whichever button closed the dialog.
		return panel.getRepeatInterval();
	}

	
}
