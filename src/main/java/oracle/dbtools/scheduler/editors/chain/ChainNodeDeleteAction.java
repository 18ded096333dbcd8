/*
 * Builds the dialog that deletes one chain rule or chain step and produces its DBMS_SCHEDULER
 * call. The setters first supply the chain name, the object name and whether the object is a rule.
 * createControls then looks up the object's owner and shows all values read-only, beside a Force
 * checkbox. getSQL turns the dialog values into a model for the rule-delete or step-delete
 * template.
 */
package oracle.dbtools.scheduler.editors.chain;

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
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;

public class ChainNodeDeleteAction extends ActionDialog {
/**
 * The four constants below are the keys of the controls and of the values that getSQL reads back.
 */
private static final String SCHEMA = "schema";
private static final String OBJECT_NAME = "Object Name";
private static final String CHAIN_NAME = "Chain Name";
private static final String FORCE_CHECK = "Force";
/**
 * Chooses between rule and step for the owner query, the name label and the template.
 */
private boolean isRule;
private String chain_name;
private String object_name;
private String owner;

/**
 * The owner lookup runs only if the connection lock is taken, and the finally block always
 * releases it. If the lock fails, the query finds no row or it throws, owner keeps its earlier
 * value (null at first), and the dialog is still built.
 */
protected List<ActionControl> createControls(Connection conn) {
    if (Connections.getInstance().lock(conn)) {
    ResultSetWrapper rsw = null;
    //Get Owner. We know the step or rule name, just get the owner value.
    try {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("OBJECT_NAME", object_name);
        map.put("CHAIN_NAME", chain_name);      
        DBUtil util = DBUtil.getInstance(conn);
        util.setRaiseError(true);
        rsw = util.executeOracleQuery(getQuery(conn, isRule ? "getRuleOwner" : "getStepOwner"), map);
        if (rsw != null) {
            ResultSet rs = rsw.getResultSet();
            // Only the first row's OWNER is used.
            if (rs.next()) {
                owner =rs.getString("OWNER");
            }
        }
    } catch (Exception e) {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
    } finally {
        if (rsw != null) {
            rsw.close();
        }
        Connections.getInstance().unlock(conn);
    }
    }
    // Generate controls
    // Schema - Owner of the chain or rule or step
    TextBoxActionControl schema_control = new TextBoxActionControl(SCHEMA, Messages.getString("ChainStepCreateAction.4"), owner);
    schema_control.setEditable(false);
    TextBoxActionControl chain_control = new TextBoxActionControl(CHAIN_NAME, Messages.getString("ChainStepCreateAction.6"), chain_name);
    chain_control.setEditable(false);

    TextBoxActionControl object_name_control = new TextBoxActionControl(OBJECT_NAME, isRule ? "Rule Name" : "Step Name", object_name);
    object_name_control.setEditable(false);
    BooleanCheckBoxActionControl boolControl = new BooleanCheckBoxActionControl(FORCE_CHECK, "Force", false);
    
    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(schema_control);
    controls.add(chain_control);
    controls.add(object_name_control);
    controls.add(boolControl);
	return controls;
}

@Override
protected String getSQL(Values values) {
    String version = getDBObject().getDBVersion();
    DBMSSchedulerCodeGenerator db_gen = DBMSSchedulerCodeGenerator.getInstance();

    String schema = values.get(SCHEMA);
    String object_name = values.get(OBJECT_NAME);
    String chain_name = values.get(CHAIN_NAME);
    String force = values.get(FORCE_CHECK); 	
    // Empty strings become null so that the template receives a missing value rather than an empty
    // one.
    if ("".equals(schema)) {
        schema = null;
    }
    if ("".equals(object_name)) {
        object_name = null;
    }
    if ("".equals(chain_name)) {
        chain_name = null;
    }
    if ("".equals(force)) {
        force = null;
    }
    // The model keys are the lowercase names the template reads; SCHEMA is already "schema".
    Map<String, Object> returnModel = new TreeMap<String, Object>();
    returnModel.put(SCHEMA, schema);
    returnModel.put("object_name", object_name);
    returnModel.put("force", force);
    returnModel.put("chain_name", chain_name);
    String generated = null;
    Map<String, Object> extras = new TreeMap<String, Object>();
    extras.put("model", returnModel);
    if (isRule) {
        generated = db_gen.generate(version, "CHAIN_RULE_DELETE", extras);
    } else {
        generated = db_gen.generate(version, "CHAIN_STEP_DELETE", extras);
    }
    return generated;
}

 

@Override
protected String getTitle() {
	return Messages.getString("ChainEditorDelete");
}

/**
 * The three setters must run before createControls, which reads these fields for the query and the
 * fields.
 */
public void setIsRule(boolean b) {
    isRule = b;
}

public void setChainName(String name) {
    chain_name = name;
    
}

public void setObjectName(String objectName) {
    object_name = objectName;
    
}


}
