/*
 * Builds a modal dialog for creating a job class by wrapping a create-mode JobClassPropertyPanel
 * around the caller's model and controller. OK stays disabled until the model holds a non-empty
 * name with no validation message. The dialog adds its model listener in the constructor and
 * removes it in dispose, so the model stops calling back into a closed dialog.
 */
package oracle.dbtools.scheduler.dialogs.jobclass;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanel;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelController;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelModel;
import oracle.ide.help.HelpSystem;

public class JobClassCreateDialog extends JEWTDialog {

  private JobClassPropertyPanelModel model;
  private JobClassPropertyPanelController controller;
  private JobClassPropertyPanel jobClassPropertyPanel;
  /**
   * One instance per dialog, so dispose can remove exactly the listener the constructor added.
   */
  private ModelListener modelListener = new ModelListener();
  
  
  public JobClassCreateDialog( Frame parent, JobClassPropertyPanelModel model, JobClassPropertyPanelController controller ) {
    super(parent, SchedulerArb.getString("JOBCLASSCREATEDIALOG_TITLE"));

    this.model = model;
    this.controller = controller;
    
    jobClassPropertyPanel = new JobClassPropertyPanel( PanelType.CREATE, model, controller );
    model.addPropertyChangeListener(modelListener);
    setContent(jobClassPropertyPanel);

    URL productIconURL = JobClassCreateDialog.class.getResource(SchedulerArb.getString("JOBCLASSCREATEDIALOG_PRODUCT_ICON"));
    Image productIcon = Toolkit.getDefaultToolkit().getImage(productIconURL);
    setIconImage(productIcon);
    setModal(true);
    // OK, Cancel and Help buttons
    setButtonMask(BUTTON_OK | BUTTON_CANCEL | BUTTON_HELP);
    // Starts disabled because a new job class has no name yet; ModelListener enables it once a
    // valid name arrives.
    setOKButtonEnabled(false);
    HelpSystem.getHelpSystem().registerTopic(jobClassPropertyPanel, "f1_newJobClassDialog_html");
    setPreferredSize(800, 640);
  }

  @Override
  public void dispose() {
    // Unhooks the listener first; without this the model would keep a reference to the disposed
    // dialog and keep toggling its button.
    model.removePropertyChangeListener(modelListener);
    super.dispose();
  }
  
  private class ModelListener implements PropertyChangeListener {
    /**
     * Only name and name-validation events matter. For example, name "NIGHTLY" with a null message
     * enables OK, while an empty or null name, or any non-null message, disables it.
     */
    public void propertyChange(final PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("name") ||
          evt.getPropertyName().equals("namevalidmsg")) {
        boolean enabled = 
          model.getName() != null &&
          model.getName().length() > 0 &&
          model.getNameValidMsg() == null;
        setOKButtonEnabled(enabled);
      }
    }
  }
}
