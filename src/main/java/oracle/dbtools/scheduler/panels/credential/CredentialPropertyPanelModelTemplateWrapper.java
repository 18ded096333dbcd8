/*
 * Presents a model's values for SQL text templates, doubling single quotes in name, comments,
 * username and windows domain so each value can sit inside a quoted literal, for example O'Brien
 * becomes O''Brien. Schema, role and password pass through unchanged. Every overridden getter
 * reads the wrapped model, not the fields this class inherits, so a model must be set before any
 * getter is used.
 */
package oracle.dbtools.scheduler.panels.credential;

public class CredentialPropertyPanelModelTemplateWrapper extends CredentialPropertyPanelModel{

	CredentialPropertyPanelModel model;

	public CredentialPropertyPanelModelTemplateWrapper() {
	}

	public CredentialPropertyPanelModelTemplateWrapper(CredentialPropertyPanelModel model) {
		this();
		setModel(model);
	}
	public void setModel(CredentialPropertyPanelModel model) {
		this.model = model;
	}

	public String getComments() {
		String value = model.getComments();
		return value == null ? null : value.replaceAll("'", "''");
	}

	public String getDatabase_role() {
		return model.getDatabase_role();
	}

	public String getName() {
		// Calls replaceAll without a null check, so the wrapped model must hold a non-null name.
		return model.getName().replaceAll("'", "''");
	}

	public char[] getPassword() {
		return model.getPassword();
	}


	public String getSchema() {
		return model.getSchema();
	}

	public String getUsername() {
		String value = model.getUsername();
		return value == null ? null : value.replaceAll("'", "''");
	}

	public String getWindows_domain() {
		String value = model.getWindows_domain();
		return value == null ? null : value.replaceAll("'", "''");
	}
}
