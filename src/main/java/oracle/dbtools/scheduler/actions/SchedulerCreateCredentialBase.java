/*
 * Shared base for the credential create actions: it owns one credential model, its controller and
 * a change listener, and wires four field validators onto the model at construction. Each
 * validator is an inner class bound to a property name. When it runs, it reads the current field
 * value from the outer model, builds an error message or null, and stores that message back on the
 * model through the field's own setter. Null or empty values always clear the message. The
 * validators stay attached for the action's life, whereas subclasses attach modelChanges only
 * around a dialog.
 */
package oracle.dbtools.scheduler.actions;

import java.text.MessageFormat;

import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.editors.common.NameValidationPropertyChangeListener;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelController;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelModel;
import oracle.dbtools.scheduler.panels.credential.CredentialPropertyPanelModelChangeListener;

public abstract class SchedulerCreateCredentialBase extends AbstractMenuAction {
  /**
   * Package-private so subclasses can attach it during a dialog and pass it to the SQL template as
   * the "changes" entry.
   */
  CredentialPropertyPanelModelChangeListener modelChanges = new CredentialPropertyPanelModelChangeListener();
  CredentialPropertyPanelModel model = new CredentialPropertyPanelModel();
  /**
   * The controller is built on this same model instance, so the dialog and the validators see one
   * shared state.
   */
  CredentialPropertyPanelController controller = new CredentialPropertyPanelController(model);

  public SchedulerCreateCredentialBase() {
    super();
    this.model.addPropertyChangeListener(new NameValidationListener());
    this.model.addPropertyChangeListener(new UserNameValidationListener());
    this.model.addPropertyChangeListener(new DatabaseRoleValidationListener());
    this.model.addPropertyChangeListener(new WindowsDomainValidationListener());
  }

  private class NameValidationListener extends NameValidationPropertyChangeListener {
    
    public NameValidationListener() {
      super("name");
    }
    
    @Override
    protected boolean validateImpl() {
      String msg = null; 
      String name = SchedulerCreateCredentialBase.this.model.getName();
      if (name != null && name.length() > 0) {
        // The quote check runs first, so a 40-character name containing a quote reports only the
        // quote message.
        if (name.contains("\"")) {
          msg = SchedulerArb.getString("VALIDATION_CANNOT_CONTAIN_DOUBLE_QUOTE");
        } else {
          // Counts characters: a 31-character name yields the message formatted with 30.
          if (name.length() > 30) {
            msg = MessageFormat.format( SchedulerArb.getString("VALIDATION_CANNOT_BE_GREATER_THAN_N_BYTES"), 30);
          }
        }
      }
      // Writing null here clears any earlier message once the name becomes valid or empty.
      SchedulerCreateCredentialBase.this.model.setNameValidMsg(msg);
      // Returns true exactly when a message was set.
      return (msg != null);
    }
  }
  
  private class UserNameValidationListener extends NameValidationPropertyChangeListener {
      
      public UserNameValidationListener() {
        super("username");
      }
      
      @Override
      protected boolean validateImpl() {
        String msg = null; 
        String username = SchedulerCreateCredentialBase.this.model.getUsername();
        if (username != null && username.length() > 0) {
          if (username.contains("\"")) {
            msg = SchedulerArb.getString("VALIDATION_CANNOT_CONTAIN_DOUBLE_QUOTE");
          } else {
            // Same shape as the name check with a limit of 64: a 65-character user name gets the
            // message formatted with 64.
            if (username.length() > 64) {
              msg = MessageFormat.format( SchedulerArb.getString("VALIDATION_CANNOT_BE_GREATER_THAN_N_BYTES"), 64);
            }
          }
        }
        SchedulerCreateCredentialBase.this.model.setUsernameValidMsg(msg);
        return (msg != null);
      }
    }

  private class DatabaseRoleValidationListener extends NameValidationPropertyChangeListener {
      
      public DatabaseRoleValidationListener() {
        super("database_role");
      }
      
      @Override
      protected boolean validateImpl() {
        String msg = null; 
        String dr = SchedulerCreateCredentialBase.this.model.getDatabase_role();
        if (dr != null && dr.length() > 0) {
          // There is no quote check for the role; only length is limited, so an eight-character
          // value fails and a seven-character one passes.
          if (dr.length() > 7) {
            msg = MessageFormat.format( SchedulerArb.getString("VALIDATION_CANNOT_BE_GREATER_THAN_N_BYTES"), 7);
          }
        }
        SchedulerCreateCredentialBase.this.model.setDatabase_roleValidMsg(msg);
        return (msg != null);
      }
    }

  private class WindowsDomainValidationListener extends NameValidationPropertyChangeListener {
      
      public WindowsDomainValidationListener() {
        super("windows_domain");
      }
      
      @Override
      protected boolean validateImpl() {
        String msg = null; 
        String dr = SchedulerCreateCredentialBase.this.model.getWindows_domain();
        if (dr != null && dr.length() > 0) {
          // The domain limit is 30, matching the name check, again without a quote test.
          if (dr.length() > 30) {
            msg = MessageFormat.format( SchedulerArb.getString("VALIDATION_CANNOT_BE_GREATER_THAN_N_BYTES"), 30);
          }
        }
        SchedulerCreateCredentialBase.this.model.setWindows_domainValidMsg(msg);
        return (msg != null);
      }
    }

}
