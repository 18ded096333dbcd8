/*
 * Runs the scheduler credential dialog in one of three modes (create new, create like, update),
 * chosen by the action's argument string. For modes other than create-new, createControls loads
 * the existing credential into the instance fields and builds seven controls from them. getSQL
 * later compares the submitted values with those fields to build the generator's "model" and
 * "changes" maps, so createControls must run first. launch lists credentials before and after the
 * dialog and stores the added and removed names in the DB object's dictionary.
 */
package oracle.dbtools.scheduler.panels.credential;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.dialogs.job.JobCreateAction;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.ide.Context;
import oracle.javatools.util.Version;

public class CredentialCreateAction extends ActionDialog {
    
    /**
     * Values loaded by createControls for the credential being edited or copied; getSQL compares
     * the submitted fields against them to decide what changed.
     */
    String owner = null; // schema
    String credential_name = null;
    String database_role = null;
    String username = null;
    String password = null;
    String comments = null;
    String windows_domain = null;
    
    protected String getTitle() {
        return  SchedulerArb.getString("CREDENTIALCREATEDIALOG_TITLE");        
    }

    @Override
    protected String getQuery(Connection c, String key) {
        // The generator picks its SQL text from the canonical database version and the key; no
        // parameters are passed for plain lookup queries.
        String dbVersion = DBUtil.getDbVersion(c).toCanonicalString();
        DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();       
        return generator.generate(dbVersion, key, null);
    }
    
    /**
     * Identify credential nodes that were added or removed while the dialog was open.
     */
    @Override
    public void launch() {
        // Any failure is only printed, and the dictionary is then left without the added and
        // deleted entries.
        try {
             
             // save existing credentials
             RaptorTask aTask = new ListCredentialsTask();
             // The snapshot is taken before super.launch() so it reflects the state before the
             // user's statement runs.
             RaptorTaskManager.getInstance().addTask(aTask);
             List<String> originalCredentials = (List<String>) aTask.getResult();
             
             // let user create new credential
            super.launch();
            
            // re-retrieve credentials and identify difference
            RaptorTask bTask = new ListCredentialsTask();
            RaptorTaskManager.getInstance().addTask(bTask);
            List<String> newCredentials = (List<String>) bTask.getResult();
            
            // identify overlap
            List<String> overlap = new Vector<String>();
            for (String credential : newCredentials) {
                if (originalCredentials.contains(credential)) {
                    overlap.add(credential);
                }
            }
            
            // remove overlap
            for (String credential : overlap) {
                // After this, newCredentials holds only added names and originalCredentials holds
                // only removed ones; e.g. before [A.X, A.Y] and after [A.X, A.Z] give added [A.Z]
                // and deleted [A.Y].
                newCredentials.remove(credential);
                originalCredentials.remove(credential);
            }
            
            // update DBObject dictionary
            Map dict = getDBObject().getDictionary();
            // Entries are "OWNER.CREDENTIAL_NAME" strings, in the format built by
            // ListCredentialsTask.
            dict.put("GraphicalEditorController.type", "SCHCREDENTIAL");
            dict.put("GraphicalEditorController.added", newCredentials);
            dict.put("GraphicalEditorController.deleted", originalCredentials);
        }                
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * The constant names must match the action's argument string exactly, because getOperation
     * uses Enum.valueOf, which throws IllegalArgumentException for any other text.
     */
    private enum Operation {
        CREATE_NEW,
        CREATE_LIKE,
        UPDATE
    }
    
    private Operation getOperation() {
        return Operation.valueOf(getArgs());
    }

    /**
     * Builds the seven dialog controls. Their keys ("schema", "name", "comments", "username",
     * "password", "database_role", "windows_domain") are the same keys getSQL reads back, so
     * renaming one requires changing both methods.
     */
    protected List<ActionControl> createControls(Connection c) {
        Operation op = getOperation();
        
        // current name and owner
        String name;
        try {
            name = getObjectName();
        } catch (Exception e) {
            // When the name cannot be read, the literal text "null" is bound in the lookup query
            // rather than a SQL NULL.
            name = "null";
        }

        String owner;
        try {
            owner = getDBObjectSchemaName();
            if (owner == null) {                
                // Falls back to the DB object's own schema when the action supplies none.
                owner = getDBObject().getSchemaName();
            }
        } catch (Exception e) {
            owner = "null";
        }
        
        if (op != Operation.CREATE_NEW) {
            // If the connection cannot be locked, the query is skipped and the fields keep their
            // previous values, so the controls start out empty.
            if (Connections.getInstance().lock(c)) {
                ResultSetWrapper rs = null;
                try {
                    Map bindMap = new HashMap();
                    bindMap.put("OBJECT_NAME", name);
                    bindMap.put("OBJECT_OWNER", owner);                    
                    DBUtil dbutil = DBUtil.getInstance(c);
                    dbutil.setRaiseError(true);
                    // Raising errors makes a query failure reach the catch below, where it is
                    // logged, instead of passing silently.
                    rs = dbutil.executeOracleQuery(getQuery(c, "CREDENTIAL_DATA"), bindMap);
                    if (rs != null) {
                        ResultSet rset = rs.getResultSet();
                        // Only the first row is used; with no row, the fields are left unchanged.
                        if (rset.next()) {
                            this.owner = rset.getString("OWNER");
                            this.credential_name = rset.getString("CREDENTIAL_NAME");
                            this.database_role = rset.getString("DATABASE_ROLE");
                            this.username = rset.getString("USERNAME");
                            this.windows_domain = rset.getString("WINDOWS_DOMAIN");
                            // The stored password is never read back, so the password control
                            // always starts empty.
                            this.password = null;
                            this.comments = rset.getString("COMMENTS");
                        }
                    }
                } catch (Exception e) {
                    // The first stack frame is used as the log message, and the full exception is
                    // attached.
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                    Connections.getInstance().unlock(c);
                }            
            }
        } else {
            // In create-new mode only the owner is set, so the schema box preselects it while the
            // other fields keep their current values (null on a fresh action).
            this.owner = owner;
        }
        
        // define controls for UI
        ActionControl schemaItem = null;
        ActionControl nameItem = null;
        TextBoxActionControl descItem = null;
        TextBoxActionControl usernameItem = null;
        PasswordActionControl passwdItem = null;
        TextBoxActionControl dbroleItem = null;
        TextBoxActionControl winDomainItem = null;
        
        // define UI components based on operation
        switch (op) {
            case CREATE_NEW : {
                schemaItem = new SqlComboBoxActionControl("schema", SchedulerArb.getString("CREDENTIALPANEL_SCHEMA_LABEL"), 
                    c, getQuery(c, "SCHEMAS_LIST"), null, this.owner);
                nameItem = new TextBoxActionControl("name", SchedulerArb.getString("CREDENTIALPANEL_NAME_LABEL"), this.credential_name);
                descItem =  new TextBoxActionControl("comments", SchedulerArb.getString("CREDENTIALPANEL_DESC_LABEL"), this.comments);
                usernameItem = new TextBoxActionControl("username", SchedulerArb.getString("CREDENTIALPANEL_USERNAME_LABEL"), this.username);
                passwdItem = new PasswordActionControl("password", SchedulerArb.getString("CREDENTIALPANEL_PASSWORD_LABEL"), this.password);
                dbroleItem = new TextBoxActionControl("database_role", SchedulerArb.getString("CREDENTIALPANEL_DATABASE_ROLE_LABEL"), this.database_role);
                winDomainItem = new TextBoxActionControl("windows_domain", SchedulerArb.getString("CREDENTIALPANEL_WINDOWS_DOMAIN_LABEL"), this.windows_domain);                
                break;
            }
            case CREATE_LIKE : {
                schemaItem = new SqlComboBoxActionControl("schema", SchedulerArb.getString("CREDENTIALPANEL_SCHEMA_LABEL"), 
                    c, getQuery(c, "SCHEMAS_LIST"), null, this.owner);
                // The name is blanked so the copy needs a new name, while all other values come
                // from the source credential.
                nameItem = new TextBoxActionControl("name", SchedulerArb.getString("CREDENTIALPANEL_NAME_LABEL"), "");
                descItem =  new TextBoxActionControl("comments", SchedulerArb.getString("CREDENTIALPANEL_DESC_LABEL"), this.comments);
                usernameItem = new TextBoxActionControl("username", SchedulerArb.getString("CREDENTIALPANEL_USERNAME_LABEL"), this.username);
                passwdItem = new PasswordActionControl("password", SchedulerArb.getString("CREDENTIALPANEL_PASSWORD_LABEL"), this.password);
                dbroleItem = new TextBoxActionControl("database_role", SchedulerArb.getString("CREDENTIALPANEL_DATABASE_ROLE_LABEL"), this.database_role);
                winDomainItem = new TextBoxActionControl("windows_domain", SchedulerArb.getString("CREDENTIALPANEL_WINDOWS_DOMAIN_LABEL"), this.windows_domain);                
                break;
            }
            case UPDATE :
                // In update mode, schema and name are read-only text boxes, because they identify
                // the credential being altered.
                schemaItem = new TextBoxActionControl("schema", SchedulerArb.getString("CREDENTIALPANEL_SCHEMA_LABEL"), this.owner);
                schemaItem.setEditable(false);
                nameItem = new TextBoxActionControl("name", SchedulerArb.getString("CREDENTIALPANEL_NAME_LABEL"), this.credential_name);
                nameItem.setEditable(false);
                descItem =  new TextBoxActionControl("comments", SchedulerArb.getString("CREDENTIALPANEL_DESC_LABEL"), this.comments);
                usernameItem = new TextBoxActionControl("username", SchedulerArb.getString("CREDENTIALPANEL_USERNAME_LABEL"), this.username);
                passwdItem = new PasswordActionControl("password", SchedulerArb.getString("CREDENTIALPANEL_PASSWORD_LABEL"), this.password);
                dbroleItem = new TextBoxActionControl("database_role", SchedulerArb.getString("CREDENTIALPANEL_DATABASE_ROLE_LABEL"), this.database_role);
                winDomainItem = new TextBoxActionControl("windows_domain", SchedulerArb.getString("CREDENTIALPANEL_WINDOWS_DOMAIN_LABEL"), this.windows_domain);                
                break;
        }
        
        // The controls are added in a fixed order, which is also the order of the fields in the
        // dialog.
        ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
        controls.add(schemaItem);
        controls.add(nameItem);
        controls.add(descItem);
        controls.add(usernameItem);
        controls.add(passwdItem);
        controls.add(dbroleItem);
        controls.add(winDomainItem);
        
        return controls;
    }

    /**
     * Turns the submitted control values into a DBMS_SCHEDULER script through the code generator.
     * The template is chosen by operation, and the "model" and "changes" maps are passed as
     * parameters.
     */
    protected String getSQL(Values values) {
        Operation op = getOperation();
        String dbVersion = getDBObject().getDBVersion();
        DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
        
        String curSchema = values.get("schema");
        String curName = values.get("name");
        String curDesc = values.get("comments");
        String curuser = values.get("username");
        String curPass = values.get("password");
        String curDBRole = values.get("database_role");
        String curWinDom = values.get("windows_domain");

        // Empty strings become null so an untouched blank field matches a null loaded value in the
        // model, rather than being passed on as an empty literal.
        if ((curSchema != null) && (curSchema.length() == 0)) {
            curSchema = null;
        }
        if ((curName != null) && (curName.length() == 0)) {
            curName = null;
        }
        if ((curuser != null) && (curuser.length() == 0)) {
            curuser = null;
        }
        if ((curPass != null) && (curPass.length() == 0)) {
            curPass = null;
        }
        if ((curDesc != null) && (curDesc.length() == 0)) {
            curDesc = null;
        }
        if ((curDBRole != null) && (curDBRole.length() == 0)) {
            curDBRole = null;
        }
        if ((curWinDom != null) && (curWinDom.length() == 0)) {
            curWinDom = null;
        }        
        
        // build input parameters for code generator
        Map model = new TreeMap();
        model.put("schema", curSchema);
        model.put("name", curName);
        // Username, Windows domain and comments pass through JobCreateAction.checkQuotes before
        // reaching the template; schema, name, password and database role are passed as entered.
        model.put("username", JobCreateAction.checkQuotes(curuser));
        model.put("password", curPass);
        model.put("database_role", curDBRole);
        model.put("windows_domain", JobCreateAction.checkQuotes(curWinDom));
        model.put("comments", JobCreateAction.checkQuotes(curDesc));
        
        // Each flag is true when the value differs from the one loaded in createControls. Because
        // the equals helper returns false whenever either side is null, a null on either side
        // always counts as a change; e.g. a null loaded password with any entered password gives
        // true.
        Map changes = new TreeMap();                
        changes.put("schema", !equals(curSchema, this.owner));
        changes.put("name", !equals(curName,  this.credential_name));
        changes.put("username", !equals(curuser, this.username));
        changes.put("password", !equals(curPass, this.password));
        changes.put("windows_domain", !equals(curWinDom, this.windows_domain));
        changes.put("database_role", !equals(curDBRole, this.database_role));
        changes.put("comments", !equals(curDesc, this.comments));

        Map params = new TreeMap();
        params.put("model", model);
        params.put("changes", changes);
                        
        // The result stays null only if the operation matches no case below.
        String sql = null;
        switch (op) {
            case CREATE_NEW : {
                sql = generator.generate(dbVersion, "CREDENTIAL_CREATE", params);
                break;
            }
            case CREATE_LIKE : {
                sql = generator.generate(dbVersion, "CREDENTIAL_CREATE_LIKE", params);
                break;
            }
            case UPDATE : {
                sql = generator.generate(dbVersion, "CREDENTIAL_UPDATE", params);
                break;
            }
        }
        return sql;        
    }
    
    /**
     * Returns true only when both values are non-null and equal. Two nulls give false, so callers
     * see a change for them.
     */
    private static Boolean equals(Object o1, Object o2)
    {
        if (o1!=null && o2 != null)
        {
            return o1.equals(o2);
        }
        return Boolean.FALSE;
    }
        
    @Override
    public boolean isEnabled(Context context) {
        // Enabled only when DBUtil.checkVersion accepts the connection against version "11" and
        // the base class also enables the action.
        Version featurever = new Version("11");
        Boolean rc = DBUtil.checkVersion(getDBObject().getConnection(), null, featurever);
        return rc && super.isEnabled(context);
    }
    
    /**
     * Background query that lists every credential visible on the DB object's connection as
     * "OWNER.CREDENTIAL_NAME" strings; launch compares two such lists.
     */
    private class ListCredentialsTask extends DatabaseQueryTask<List<String>>
    {
        public ListCredentialsTask() {
            // Runs without showing a GUI; the two boolean flags are passed to the base task as
            // given.
            super("ListCredentialsTask", IRaptorTaskRunMode.NO_GUI, false, false);
        }

        public String getConnectionName() {
            return CredentialCreateAction.this.getDBObject().getConnectionName();
        }

        public String getQuery() {
            DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();       
            // The version comes from the DB object here, while the outer getQuery reads it from
            // the connection.
            return generator.generate(CredentialCreateAction.this.getDBObject().getDBVersion(), "CREDENTIAL_LIST", null);
        }

        @Override
        protected List<String> doWork() throws TaskException
        {
            List<String> dbItems = new Vector<String>();

            Connection conn = CredentialCreateAction.this.getDBObject().getConnection();
            // The connection is locked for the whole query and always unlocked in the outer
            // finally, even when the query throws.
            DBUtil.getConnectionResolver().lock(conn);

            try {
                DBUtil dbutil = DBUtil.getInstance(conn);
                ResultSetWrapper rsw = dbutil.executeOracleQuery(getQuery(), null);
                try {
                    ResultSet rs = rsw.getResultSet();
                    while (rs.next()) {
                        // Owner and name are joined with a dot, so the same credential name in two
                        // schemas gives two distinct entries.
                        String cred = rs.getString("OWNER")+"."+rs.getString("CREDENTIAL_NAME");
                        dbItems.add(cred);
                    }
                }
                catch (Exception e) {
                    // Read errors are wrapped in TaskException, so the task reports them as
                    // failures rather than returning a partial list.
                    throw new TaskException(e);
                }
                finally {
                    // The result set wrapper is closed before the connection is unlocked, because
                    // the inner finally runs first.
                    if (rsw != null)
                        rsw.close();
                }
            } finally {
                DBUtil.getConnectionResolver().unlock(conn);
            }
            return dbItems;
        }                
    }
}
