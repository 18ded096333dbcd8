/*
 * Holds the editable fields of a credential (schema, name, username, password, role, domain,
 * comments), a validation message per field and a list of schema names, and reports every change
 * to listeners through PropertyChangeSupport keyed by the public string constants. It can be
 * filled from query results by three public ResultSet methods, also exposed as Method constants so
 * a background task can invoke them reflectively. Each setter saves the old value, stores the new
 * one and fires, and PropertyChangeSupport skips the event when old and new are non-null and
 * equal.
 */
package oracle.dbtools.scheduler.panels.credential;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class CredentialPropertyPanelModel {
	/**
	 * Property names carried by the change events; the change listener tests against these same
	 * constants.
	 */
	public static final String NAME = "name";
	public static final String COMMENTS = "comments";
	public static final String SCHEMA = "schema";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String DATABASE_ROLE = "database_role";
	public static final String WINDOWS_DOMAIN = "windows_domain";
	public static final String NAME_VALID_MSG = "namevalidmsg";
	public static final String COMMENTS_VALID_MSG = "commentsvalidmsg";
	public static final String USERNAME_VALID_MSG = "usernamevalidmsg";
	public static final String PASSWORD_VALID_MSG = "passwordvalidmsg";
	public static final String DATABASE_ROLE_VALID_MSG = "database_rolevalidmsg";
	public static final String WINDOWS_DOMAIN_VALID_MSG = "windows_domainvalidmsg";
	public static final String SCHEMA_LIST = "schemaList";

	/**
	 * Marked transient so the listener registry is not part of serialized state.
	 */
	private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	private String name;
	private String comments;
	private String schema;
	private String username;
	private char[] password;
	private String database_role;
	private String windows_domain;
	private String nameValidMsg;
	private String commentsValidMsg;
	private String usernameValidMsg;
	private String passwordValidMsg;
	private String database_roleValidMsg;
	private String windows_domainValidMsg;
	private List<String> schemasList;

	/**
	 * Resolved once at class load; a failed lookup leaves the constant null rather than stopping
	 * class initialisation.
	 */
	public final static Method MODEL_UPDATE_METHOD;
	static {
		Method m;
		try {
			m = CredentialPropertyPanelModel.class.getMethod("setModelFromResultSet", ResultSet.class);
		} catch (Exception e) {
			m = null;
		}
		MODEL_UPDATE_METHOD = m;
	}

	/**
	 * Points at the method that turns a result set of USERNAME rows into the schema list.
	 */
	public final static Method SCHEMA_LIST_UPDATE_METHOD;
	static {
		Method m;
		try {
			m = CredentialPropertyPanelModel.class.getMethod("setSchemaNameListFromResultSet", ResultSet.class);
		} catch (Exception e) {
			m = null;
		}
		SCHEMA_LIST_UPDATE_METHOD = m;
	}
	/**
	 * Points at the method that sets the schema from the USER column of the first row.
	 */
	public final static Method SCHEMA_UPDATE_METHOD;
	static {
		Method m;
		try {
			m = CredentialPropertyPanelModel.class.getMethod("setSchemaFromResultSet", ResultSet.class);
		} catch (Exception e) {
			m = null;
		}
		SCHEMA_UPDATE_METHOD = m;
	}
	public CredentialPropertyPanelModel() {
	}

	/**
	 * Copy constructor
	 * 
	 * @param toCopy
	 */
	public CredentialPropertyPanelModel(CredentialPropertyPanelModel toCopy) {
		// Fields are assigned directly, so no events fire; the new instance has no listeners yet,
		// and the validation messages are not copied and start null.
		this();
		if (toCopy != null) {
			name = toCopy.name;
			schema = toCopy.schema;
			comments = toCopy.comments;
			username = toCopy.username;
			password = toCopy.password;
			database_role = toCopy.database_role;
			windows_domain = toCopy.windows_domain;

			if (toCopy.schemasList != null) {
				// The schema list gets its own Vector, so later changes to the source list do not
				// show through this copy.
				schemasList = new Vector<String>(toCopy.schemasList);
			} else
				schemasList = null;
		}
	}

	/**
	 * Allows we to listen for property changes to the underlying component
	 * 
	 * @param l
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.addPropertyChangeListener(l);
	}

	/**
	 * Allows we to stop listen for property changes to the underlying component
	 * 
	 * @param l
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.removePropertyChangeListener(l);
	}

	private void firePropertyChange(String property, Object old, Object current) {
		propertyChangeSupport.firePropertyChange(property, old, current);
	}

	public void setModelFromResultSet(ResultSet rs) throws SQLException {
		// Only the first row is read; with no rows every field keeps its value and no event fires.
		if (rs.next()) {
			setSchema(rs.getString("OWNER"));
			setName(rs.getString("CREDENTIAL_NAME"));
			setUsername(rs.getString("USERNAME"));
			setDatabase_role(rs.getString("DATABASE_ROLE"));
			setWindows_domain(rs.getString("WINDOWS_DOMAIN"));
			setComments(rs.getString("COMMENTS"));
 			// The password is cleared after loading because the row supplies none, which fires a
 			// PASSWORD event whenever a password had been set.
 			setPassword(null);
		}
	}
	public void setSchemaFromResultSet(ResultSet rs) throws SQLException {
		if (rs.next()) {
			setSchema(rs.getString("USER"));
		}
	}
	public void setSchemaNameListFromResultSet(ResultSet rs) throws SQLException {
		// A query with no rows still yields an empty list, not null. Lists compare by content, so
		// if the stored list is [A, B] and the rows give A then B, setSchemasList fires no event.
		List<String> list = new Vector<String>();
		while (rs.next()) {
			list.add(rs.getString("USERNAME"));
		}
		setSchemasList(list);
	}
	public void setName(String name) {
		String old = this.name;
		this.name = name;
		firePropertyChange(NAME, old, name);
	}

	public String getName() {
		return name;
	}

	public void setComments(String comments) {
		String old = this.comments;
		this.comments = comments;
		firePropertyChange(COMMENTS, old, comments);
	}

	public String getComments() {
		return comments;
	}

	public void setSchema(String schema) {
		String old = this.schema;
		this.schema = schema;
		firePropertyChange(SCHEMA, old, schema);
	}

	public String getSchema() {
		return schema;
	}

	public void setUsername(String username) {
		String old = this.username;
		this.username = username;
		firePropertyChange(USERNAME, old, username);
	}

	public String getUsername() {
		return username;
	}

	public void setPassword(char[] password) {
		char[] old = this.password;
		this.password = password;
		// Arrays are compared by identity, so a new array holding the same characters still fires
		// a PASSWORD event.
		firePropertyChange(PASSWORD, old, password);
	}

	public char[] getPassword() {
		return password;
	}

	public void setDatabase_role(String database_role) {
		String old = this.database_role;
		this.database_role = database_role;
		firePropertyChange(DATABASE_ROLE, old, database_role);
	}

	public String getDatabase_role() {
		return database_role;
	}

	public void setWindows_domain(String windows_domain) {
		String old = this.windows_domain;
		this.windows_domain = windows_domain;
		firePropertyChange(WINDOWS_DOMAIN, old, windows_domain);
	}

	public String getWindows_domain() {
		return windows_domain;
	}

	public void setSchemasList(List<String> schemasList) {
		List<String> old = this.schemasList;
		this.schemasList = schemasList;
		firePropertyChange(SCHEMA_LIST, old, schemasList);
	}

	public List<String> getSchemasList() {
		// Callers always get a non-null, read-only view; a null list is reported as an empty list.
		return schemasList != null ? Collections.unmodifiableList(schemasList) : Collections.<String>emptyList();
	}

	public void setNameValidMsg(String nameValidMsg) {
		String old = this.nameValidMsg;
		this.nameValidMsg = nameValidMsg;
		// Fires directly on the support object, which behaves the same as the private
		// firePropertyChange helper.
		propertyChangeSupport.firePropertyChange(NAME_VALID_MSG, old, nameValidMsg);
	}

	public String getNameValidMsg() {
		return nameValidMsg;
	}

	public void setCommentsValidMsg(String commentsValidMsg) {
		String old = this.commentsValidMsg;
		this.commentsValidMsg = commentsValidMsg;
		propertyChangeSupport.firePropertyChange(COMMENTS_VALID_MSG, old, commentsValidMsg);
	}

	public String getCommentsValidMsg() {
		return commentsValidMsg;
	}

	public void setUsernameValidMsg(String usernameValidMsg) {
		String old = this.usernameValidMsg;
		this.usernameValidMsg = usernameValidMsg;
		propertyChangeSupport.firePropertyChange(USERNAME_VALID_MSG, old, usernameValidMsg);
	}

	public String getUsernameValidMsg() {
		return usernameValidMsg;
	}

	public void setPasswordValidMsg(String passwordValidMsg) {
		String old = this.passwordValidMsg;
		this.passwordValidMsg = passwordValidMsg;
		propertyChangeSupport.firePropertyChange(PASSWORD_VALID_MSG, old, passwordValidMsg);
	}

	public String getPasswordValidMsg() {
		return passwordValidMsg;
	}

	public void setDatabase_roleValidMsg(String database_roleValidMsg) {
		String old = this.database_roleValidMsg;
		this.database_roleValidMsg = database_roleValidMsg;
		propertyChangeSupport.firePropertyChange(DATABASE_ROLE_VALID_MSG, old, database_roleValidMsg);
	}

	public String getDatabase_roleValidMsg() {
		return database_roleValidMsg;
	}

	public void setWindows_domainValidMsg(String wiindows_domainValidMsg) {
		String old = this.windows_domainValidMsg;
		this.windows_domainValidMsg = wiindows_domainValidMsg;
		propertyChangeSupport.firePropertyChange(WINDOWS_DOMAIN_VALID_MSG, old, wiindows_domainValidMsg);
	}

	public String getWindows_domainValidMsg() {
		return windows_domainValidMsg;
	}

}
