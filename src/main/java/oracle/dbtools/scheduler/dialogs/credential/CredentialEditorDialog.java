/*
 * Shows a modal dialog that edits an existing credential by wrapping a CredentialPropertyPanel in
 * update mode over the caller's model and controller. Unlike the create dialog, it registers no
 * model listener and never changes the OK button's enabled state, so it needs no dispose override.
 */
package oracle.dbtools.scheduler.dialogs.credential;

import java.awt.Frame;
import java.awt.Toolkit;
import java.net.URL;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanel;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelController;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelModel;
import oracle.ide.help.HelpSystem;

/**
 * Dialog for editing an existing credential.
 */
public class CredentialEditorDialog extends JEWTDialog 
{
	private CredentialPropertyPanelModel model;
    private CredentialPropertyPanelController controller;
    private CredentialPropertyPanel credentialPropertyPanel;

	public CredentialEditorDialog(Frame parent, CredentialPropertyPanelModel model, CredentialPropertyPanelController controller){
		super(parent, SchedulerArb.getString("CREDENTIALUPDATEDIALOG_TITLE"));
		this.model = model;
	    this.controller = controller;
	    // This is the same panel class the create dialog uses, built here with PanelType.UPDATE
	    // and the shared model and controller.
	    credentialPropertyPanel = new CredentialPropertyPanel(PanelType.UPDATE, model, controller);
	    setContent(credentialPropertyPanel);
	    // The icon path is read from the message bundle and resolved as a class-path resource
	    // relative to this class.
	    URL url =
	      CredentialEditorDialog.class.getResource(SchedulerArb.getString("CREDENTIALUPDATEDIALOG_PRODUCT_ICON"));
	    setIconImage(Toolkit.getDefaultToolkit().getImage(url));
	    setModal(true);
	    setButtonMask(BUTTON_OK | BUTTON_CANCEL | BUTTON_HELP);

	    // register help topic
	    HelpSystem.getHelpSystem().registerTopic(credentialPropertyPanel, "f1_updateCredentialDialog_html");

	    // initialize the dialog size
	    setPreferredSize(800, 640);
	}

}
