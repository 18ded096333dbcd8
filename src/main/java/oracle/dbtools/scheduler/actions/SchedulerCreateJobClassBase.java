/*
 * Shared base for the job-class create action: it owns the job-class model, its controller and the
 * change listener. At construction it attaches one name validator, which stays for the action's
 * life.
 */
package oracle.dbtools.scheduler.actions;

import java.text.MessageFormat;

import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.editors.common.NameValidationPropertyChangeListener;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelController;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelModel;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelModelChangeListener;

public abstract class SchedulerCreateJobClassBase extends AbstractMenuAction {
  JobClassPropertyPanelModelChangeListener modelChanges = new JobClassPropertyPanelModelChangeListener();
  JobClassPropertyPanelModel model = new JobClassPropertyPanelModel();
  JobClassPropertyPanelController controller = new JobClassPropertyPanelController(model);

  public SchedulerCreateJobClassBase() {
    super();
    this.model.addPropertyChangeListener(new NameValidationListener());
  }

  private class NameValidationListener extends NameValidationPropertyChangeListener {
    
    public NameValidationListener() {
      super("name");
    }
    
    @Override
    protected boolean validateImpl() {
      String msg = null; 
      String name = SchedulerCreateJobClassBase.this.model.getName();
      if (name != null && name.length() > 0) {
        // A quote is reported before length, so a long quoted name shows only the quote message.
        if (name.contains("\"")) {
          msg = SchedulerArb.getString("VALIDATION_CANNOT_CONTAIN_DOUBLE_QUOTE");
        } else {
          // Counts characters: a 31-character name gets the message formatted with 30, while null
          // or empty names clear the message.
          if (name.length() > 30) {
            msg = MessageFormat.format( SchedulerArb.getString("VALIDATION_CANNOT_BE_GREATER_THAN_N_BYTES"), 30);
          }
        }
      }
      SchedulerCreateJobClassBase.this.model.setNameValidMsg(msg);
      // True exactly when a message was stored on the model.
      return (msg != null);
    }
  }
}
