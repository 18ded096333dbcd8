/*
 * Builds the modal dialog for editing an existing job class by wrapping an update-mode
 * JobClassPropertyPanel around the caller's model and controller, with OK, Cancel and Help
 * buttons. It adds no model listener and never changes the OK button's state, so it needs no
 * dispose override.
 */
package oracle.dbtools.scheduler.dialogs.jobclass;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanel;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelController;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelModel;
import oracle.ide.help.HelpSystem;

public class JobClassEditorDialog extends JEWTDialog {

  private JobClassPropertyPanelModel model;
  private JobClassPropertyPanelController controller;
  private JobClassPropertyPanel jobClassPropertyPanel;

  public JobClassEditorDialog( Frame parent, JobClassPropertyPanelModel model, JobClassPropertyPanelController controller ) {
    super(parent, SchedulerArb.getString("JOBCLASSUPDATEDIALOG_TITLE"));

    this.model = model;
    this.controller = controller;
    
    // Same panel class as the create dialog, but built in update mode.
    jobClassPropertyPanel = new JobClassPropertyPanel( PanelType.UPDATE, model, controller );
    setContent(jobClassPropertyPanel);

    URL productIconURL = JobClassEditorDialog.class.getResource(SchedulerArb.getString("JOBCLASSUPDATEDIALOG_PRODUCT_ICON"));
    Image productIcon = Toolkit.getDefaultToolkit().getImage(productIconURL);
    setIconImage(productIcon);
    setModal(true);
    // OK, Cancel and Help buttons
    setButtonMask(BUTTON_OK | BUTTON_CANCEL | BUTTON_HELP);
    // The topic is registered on the panel, so F1 pressed inside it opens the update page.
    HelpSystem.getHelpSystem().registerTopic(jobClassPropertyPanel, "f1_updateJobClassDialog_html");
    setPreferredSize(800, 640);
  }
}
