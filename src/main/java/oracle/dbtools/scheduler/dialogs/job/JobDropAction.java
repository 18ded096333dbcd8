/*
 * Builds a drop-job dialog. createControls derives a quoted, optionally schema-qualified job name
 * from the selected object and offers a force check box, plus a defer check box on databases whose
 * version does not start with "10". getSQL then feeds that name and the check-box values into the
 * scheduler code generator's JOB_DROP template. The jobName field is the state shared between the
 * two methods, so createControls must run before getSQL. Static helpers turn empty strings into
 * null and double single quotes.
 */
package oracle.dbtools.scheduler.dialogs.job;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.LabelActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;

public class JobDropAction extends ActionDialog {
	
	private String jobName;
	private boolean force = false;
	private boolean defer = false;
	
	private static final String JOB_NAME="name";
	private static final String FORCE="force";
	private static final String DEFER="defer";
	private static final String DROP_MSG="msg";
	
	public JobDropAction () {
		super();
		setSqlEditingEnabled(false);
	}

	@Override
	protected List<ActionControl> createControls(Connection conn) {
		
		try {
  		  String objName = getObjectName();
  		  // Wrapping the name in double quotes keeps its exact case, e.g. emp_job becomes
  		  // "emp_job". If the name lookup throws, null is returned and no controls are built.
  		  jobName="\""+objName+"\"";		  		
		} catch (Exception e) {
			return null;
		}                        
		try {
			String objSchemaName = getDBObjectSchemaName();
			// Falls back to the DBObject's schema when the dialog has none. An empty schema counts
			// as missing, otherwise the result is e.g. "HR"."emp_job". Any failure here leaves the
			// name unqualified.
			if (objSchemaName == null){
				objSchemaName = getDBObject().getSchemaName();				
			}
			if (checkNull(objSchemaName) != null)
  		  	    jobName = "\"" + objSchemaName + "\""+"."+jobName;
		} catch (Exception e) {}
		
		TextBoxActionControl      tbJobName = new TextBoxActionControl(JOB_NAME, SchedulerArb.getString("JOB_DROP_NAME_LABEL"), jobName);
		LabelActionControl        tMsg      = new LabelActionControl(DROP_MSG,  SchedulerArb.getString("JOB_DROP_LABEL" ));		
		BooleanCheckBoxActionControl tbForce    = new BooleanCheckBoxActionControl(FORCE, SchedulerArb.getString("JOB_DROP_FORCE_LABEL"), force);
		BooleanCheckBoxActionControl tbDefer    = new BooleanCheckBoxActionControl(DEFER, SchedulerArb.getString("JOB_DROP_DEFER_LABEL"), defer);

		List<ActionControl> controls = new Vector<ActionControl>();
		
		// The text box is read-only because getSQL uses the jobName field, not the value typed
		// into this box.
		tbJobName.setEditable(false);
		controls.add(tbJobName);
		controls.add(tbForce);
		// The defer option is hidden for version strings starting with "10", e.g. "10.2.0".
		if (!getDBObject().getDBVersion().startsWith("10"))
		    controls.add(tbDefer);
		controls.add(tMsg);
			
		return controls;
	}

	@Override
	protected String getSQL(Values values) {
		String sql = null;
		
		String version = getDBObject().getDBVersion();

		// Generate the script
		DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();		
		// The check-box values come back as strings and are passed unchanged to the template,
		// nested under the "model" key.
		String force = values.get(FORCE);
		String defer = values.get(DEFER);
		Map   model = new TreeMap();
		model.put(JOB_NAME, jobName);
		model.put(FORCE, force);
		model.put(DEFER, defer);
		Map   scriptModel = new TreeMap();
		scriptModel.put("model", model);	

		sql = codeGen.generate(version, "JOB_DROP", scriptModel);

		return sql;
	}

	@Override
	protected String getTitle() {
		// The title comes from this package's Messages bundle rather than SchedulerArb.
		return Messages.getString("JobDropAction.77");
	}

/**
 * Utility methods to deal with null string values.
 */
public static String checkNull(String value)
{
    // Only the empty string becomes null; a value such as " " is kept.
    if (value != null && value.length() == 0) {
        value = null;
    }
    return value;
}

public static String checkQuotes(String value)
{
    String resp = value;

    resp = checkNull(value);
    // Doubling single quotes lets the value sit inside a SQL string literal, e.g. O'Brien becomes
    // O''Brien. Null and empty input both return null.
    if (resp != null && resp.length() > 0) {
        resp = resp.replace("'", "''");
    }
    return resp;
}

}
