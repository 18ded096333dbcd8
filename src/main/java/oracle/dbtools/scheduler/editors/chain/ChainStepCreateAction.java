/*
 * Builds the dialog that adds a step to a scheduler chain and turns its input into DBMS_SCHEDULER
 * code. createControls looks up the chain's owner to preset the schema. It then offers a program
 * combo and an event-schedule combo, and a checkbox makes exactly one of them editable. getSQL
 * reads the controls back by key, turns empty strings into null, and generates code from an
 * event-step or a plain-step template. setChainName and setEventStep must be called before the
 * controls are created, because createControls reads both fields.
 */
package oracle.dbtools.scheduler.editors.chain;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;

public class ChainStepCreateAction extends ActionDialog {

  /**
   * Used as the bind value for the owner lookup and as the read-only chain name shown in the
   * dialog.
   */
  private String chain_name;

  /**
   * Starts from setEventStep, is flipped by the checkbox listener, and at getSQL time chooses
   * which template is generated.
   */
  private boolean scheduledStep;

  /**
   * Keys that tie each control to the value getSQL reads back.
   */
  private static final String SCHEMA = "schema";
  private static final String STEP_NAME = "Step Name";
  private static final String CHAIN_NAME = "Chain Name";
  private static final String PROGRAM = "Program";
  private static final String SCHEDULE = "SCHEDULES";
  private static final String ISEVENT = "ISEVENT";
  /**
   * Stays null if the connection lock fails, the query errors, or no row comes back; the schema
   * combo then gets no preset value.
   */
  private String owner;

  @Override
  protected List<ActionControl> createControls(Connection connection) {

    // If the lock is not obtained the lookup is skipped, but the controls are still built.
    if (Connections.getInstance().lock(connection)) {
      ResultSetWrapper rw = null;
      try {

        HashMap bindValues = new HashMap();
        bindValues.put("CHAIN_NAME", chain_name);
        DBUtil dbUtil = DBUtil.getInstance(connection);
        // Makes query failures throw, so they land in the catch below and are logged, rather than
        // passing silently.
        dbUtil.setRaiseError(true);
        rw = dbUtil.executeOracleQuery(getQuery(connection, "getChainOwner"), bindValues);
        if (rw != null) {
          ResultSet rs = rw.getResultSet();
          // Only the first row is read, even if several owners match.
          if (rs.next()) {
            owner = rs.getString("owner");
          }
        }

      } catch (Exception e) {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      } finally {
        if (rw != null) {
          rw.close();
        }
        // Runs after the result set is closed and even on failure, so the connection is always
        // released once the lock was taken.
        Connections.getInstance().unlock(connection);
      }
    }

    ActionControl schemaControl = new SqlComboBoxActionControl(SCHEMA, Messages.getString("ChainStepCreateAction.4"), connection, getQuery(connection, "getUsers"), null,owner);
    ActionControl chainNameControl = new TextBoxActionControl(CHAIN_NAME, Messages.getString("ChainStepCreateAction.6"), chain_name);
    chainNameControl.setEditable(false);
    ActionControl stepNameControl = new TextBoxActionControl(STEP_NAME, Messages.getString("ChainStepCreateAction.7"), null);

    ActionControl programControl = new SqlComboBoxActionControl(PROGRAM, Messages.getString("ChainStepCreateAction.8"), connection, getQuery(connection, "getPrograms"),
        null, null);
    ((SqlComboBoxActionControl)programControl).enableEditBox();
    // Program and schedule start with opposite editability, so only one source can be chosen for
    // the step.
    programControl.setEditable(!scheduledStep);
    final ActionControl schedulerControl = new SqlComboBoxActionControl(SCHEDULE, Messages.getString("ChainStepCreateAction.9"), connection,
        getQuery(connection, "getSchedulerEvents"), null, null);
    schedulerControl.setEditable(scheduledStep);

    final ActionControl scheduledControl = new BooleanCheckBoxActionControl(ISEVENT, Messages.getString("ChainStepCreateAction.10"), scheduledStep);

    scheduledControl.addPropertyChangeListener(new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        // Parses the new value's text as a Boolean. Checking the box enables the schedule,
        // disables the program and switches getSQL to the event template; unchecking does the
        // reverse.
        if (new Boolean(((ActionControl.Value)evt.getNewValue()).get())) {
          schedulerControl.setEditable(true);
          programControl.setEditable(false);
          scheduledStep = true;
        } else {
          schedulerControl.setEditable(false);
          programControl.setEditable(true);
          scheduledStep = false;
        }
      }
    });

    ArrayList controls = new ArrayList();
    controls.add(schemaControl);
    controls.add(chainNameControl);
    controls.add(stepNameControl);
    controls.add(programControl);
    controls.add(schedulerControl);
    controls.add(scheduledControl);

    return controls;
  }

  @Override
  protected String getSQL(Values values) {

    // get centralized DBVersion
    String sDBVersion = getDBObject().getDBVersion();

    // get generated code singleton
    DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();

    // get values
    String schema = values.get(SCHEMA);
    String stepName = values.get(STEP_NAME);
    String chainName = values.get(CHAIN_NAME);
    String programName = values.get(PROGRAM);
    String eventName = values.get(SCHEDULE);
    // Blank fields become null, so a step name left empty reaches the template as null, not as "".
    if(schema != null && schema.length() == 0){
      schema = null;
    }
    if(stepName != null && stepName.length() == 0){
      stepName = null;
    }

    if(chainName != null && chainName.length() == 0){
      chainName = null;
    }

    if(programName != null && programName.length() == 0){
      programName = null;
    }

    if(eventName != null && eventName.length() == 0){
      eventName = null;
    }

    // Create model with attributes
    Map<String,Object> model = new TreeMap<String,Object>();
    // Both the program and the event-schedule name are put into the model, whichever kind of step
    // is chosen.
    model.put("schema", schema);
    model.put("step_name", stepName);
    model.put("program_name", programName);
    model.put("chain_name", chainName);
    model.put("event_schedule_name", eventName);

    // Create full context
    Map<String,Object> fullContext = new TreeMap<String,Object>();
    // The template context holds the attributes nested under the single key "model".
    fullContext.put("model", model);

    // Generate code
    String code = null;
    // Uses the checkbox state at the moment the dialog is confirmed.
    if (scheduledStep) {
      code = codeGen.generate(sDBVersion, "CHAIN_EVENT_STEP_CREATE", fullContext);
    } else {
      code = codeGen.generate(sDBVersion, "CHAIN_STEP_CREATE", fullContext);
    }
    return code;
  }

  @Override
  protected String getTitle() {
    return Messages.getString("ChainStepCreateAction.15");
  }

  /**
   * Sets the initial mode. Call it before the controls are created so that the checkbox and the
   * two combos start in the right state.
   */
  public void setEventStep(boolean scheduledStep) {
    this.scheduledStep = scheduledStep;
  }

  public void setChainName(String chain_name) {
    this.chain_name = chain_name;
  }

}
