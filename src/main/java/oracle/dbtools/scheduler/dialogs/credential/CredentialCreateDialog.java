/*
 * Shows a modal dialog that wraps a CredentialPropertyPanel in create mode over the caller's model
 * and controller, and keeps its OK button disabled until the model reports a valid state. An inner
 * listener, registered on the model in the constructor, watches the name and validation-message
 * properties and recomputes the OK state on each such change. dispose unregisters it so the model
 * no longer calls back into a closed dialog.
 */
package oracle.dbtools.scheduler.dialogs.credential;

import java.awt.Frame;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanel;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelController;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelModel;
import oracle.ide.help.HelpSystem;

public class CredentialCreateDialog extends JEWTDialog 
{
 	private CredentialPropertyPanelModel model;
    private CredentialPropertyPanelController controller;
    private CredentialPropertyPanel credentialPropertyPanel;
    /**
     * Created with the dialog so that the same instance can be added in the constructor and
     * removed again in dispose.
     */
    private ModelListener modelListener = new ModelListener();

	public CredentialCreateDialog(Frame parent, CredentialPropertyPanelModel model, CredentialPropertyPanelController controller){
		super(parent, SchedulerArb.getString("CREDENTIALCREATEDIALOG_TITLE"));
		this.model = model;
	    this.controller = controller;
	    credentialPropertyPanel = new CredentialPropertyPanel(PanelType.CREATE, model, controller);
	    // The listener reacts only to later property changes, so the starting OK state has to be
	    // set explicitly a few lines below.
	    model.addPropertyChangeListener(modelListener);
	    setContent(credentialPropertyPanel);
	    URL url =
	        CredentialCreateDialog.class.getResource(SchedulerArb.getString("CREDENTIALCREATEDIALOG_PRODUCT_ICON"));
	    setIconImage(Toolkit.getDefaultToolkit().getImage(url));
	    setModal(true);
	    setButtonMask(BUTTON_OK | BUTTON_CANCEL | BUTTON_HELP);
	    
	    // initially disable the ok button
	    setOKButtonEnabled(false);
	    
	    // register help topic
	    HelpSystem.getHelpSystem().registerTopic(credentialPropertyPanel, "f1_newCredentialDialog_html");
	    
	    // initialize the dialog size
	    setPreferredSize(800, 640);
	}

	/**
	 * Override the dispose method so that the model listeners can be removed
	 */
   @Override
   public void dispose()
   {
       // Removing the listener here pairs with the registration in the constructor; without it,
       // every later model change would still toggle the OK button of this disposed dialog.
       model.removePropertyChangeListener(modelListener);
       super.dispose();
   }
	
   private class ModelListener implements PropertyChangeListener
   {
       @Override
       public void propertyChange(PropertyChangeEvent ev)
       {
                // Only these four property names trigger a recheck, so changes to any other model
                // property never enable or disable OK.
                if (ev.getPropertyName().equals("name")
                    || ev.getPropertyName().equals("namevalidmsg")
                    || ev.getPropertyName().equals("usernamevalidmsg")
                    || ev.getPropertyName().equals("passwordvalidmsg")) 
                {
                	// OK is enabled only when the name is non-empty and all three validation
                	// messages are null. For example, name "CRED1" with a non-null password
                	// message leaves OK disabled.
                	boolean enabled = (model.getName() != null &&
                			           model.getName().length() > 0 &&
                			           model.getNameValidMsg() == null &&
                			           model.getUsernameValidMsg() == null &&
                			           model.getPasswordValidMsg() == null);
                	setOKButtonEnabled(enabled);
                }
        }
	}
}
