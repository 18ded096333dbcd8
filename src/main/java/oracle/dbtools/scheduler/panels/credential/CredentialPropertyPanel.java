/*
 * A Swing form for viewing, creating or editing one scheduler credential: its name, schema,
 * description, user name, password, database role and Windows domain, kept in sync both ways with
 * a CredentialPropertyPanelModel. When the user edits a field, a document listener (or the combo's
 * action listener) sends the new value to the controller, which writes it to the model. When the
 * model changes, ModelPropertyChangeListener moves the event onto the event dispatch thread, and
 * serviceProperty copies the new value into the matching component. Two guards stop echo loops:
 * the refreshing flag makes the edit handlers skip while the panel itself fills components, and
 * ignoreNotificationList drops the model's notification for a property while this panel is writing
 * that property. The panel type decides which fields are editable and whether the schema row holds
 * a combo box or a read-only text field.
 */
package oracle.dbtools.scheduler.panels.credential;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.dbtools.scheduler.panels.common.LiveValidationController;

/**
 * Handlers and refresh both lock the model object, so a refresh and an edit write-back never
 * interleave for the same model.
 */
public class CredentialPropertyPanel extends JPanel
{
    private CredentialPropertyPanelModel model;
    /**
     * True while the panel copies model values into its own components. Every edit handler checks
     * it and does nothing, because setText and addItem fire the same document and action events as
     * user input and would otherwise write the values straight back to the model.
     */
    private boolean refreshing = false;
    /**
     * Starts as UPDATE to match jbInit, which puts schemaTextField in the schema row. setPanelType
     * acts only on a change, so building with UPDATE keeps that layout as it is.
     */
    private PanelType panelType = PanelType.UPDATE;
    private ModelPropertyChangeListener modelPropertyChangeListener = new ModelPropertyChangeListener();
    private CredentialPropertyPanelController controller;
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JLabel nameLabel = new JLabel();
    private JTextField nameTextField = new JTextField();
    /**
     * Each validation controller wraps one field; serviceProperty passes the model's "...validmsg"
     * messages to its showError.
     */
    private LiveValidationController nameValidationController = new LiveValidationController(nameTextField);
    private JLabel descriptionLabel = new JLabel();
    private JTextField descriptionTextField = new JTextField();
    private JLabel userNameLabel = new JLabel();
    private JTextField userNameTextField = new JTextField();
    private LiveValidationController userNameValidationController = new LiveValidationController(userNameTextField);
    private JLabel passwordLabel = new JLabel();
    private JPasswordField passwordPasswordField = new JPasswordField();
    private LiveValidationController passwordValidationController = new LiveValidationController(passwordPasswordField);
    private JLabel databaseRoleLabel = new JLabel();
    private JTextField databaseRoleTextField = new JTextField();
    private LiveValidationController databaseRoleValidationController = new LiveValidationController(databaseRoleTextField);
    private JLabel windowsDomainLabel = new JLabel();
    private JTextField windowsDomainTextField = new JTextField();
    private LiveValidationController windowsDomainValidationController = new LiveValidationController(windowsDomainTextField);
    private JLabel schemasLabel = new JLabel();
    /**
     * jbInit never adds this combo to the panel; only setPanelType(CREATE) places it in column 1,
     * row 2, where schemaTextField sits for UPDATE and VIEW.
     */
    private JComboBox schemaComboBox = new JComboBox();
    private JTextField schemaTextField = new JTextField();
    /**
     * Empty filler in row 8 spanning both columns, with weight 1.0 in both directions, so it takes
     * the leftover space and the form rows stay packed at the top left.
     */
    private JPanel jPanel1 = new JPanel();
        private JLabel iconLabel = new JLabel();
    /**
     * Names of model properties this panel is writing at the moment. serviceProperty returns early
     * for any name in the set, so a change the panel caused is not pushed back into the field
     * being typed in.
     */
    private Set<String> ignoreNotificationList = new TreeSet<String>();
    
    /**
     * Builds components and layout only; the public constructor chains here and then binds type,
     * controller and model.
     */
    private CredentialPropertyPanel()
    {
        super();
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            
        }
    }
    
    /**
     * setModel comes last because it registers the listener and calls refresh, which fills every
     * field from the model with refreshing set.
     */
    public CredentialPropertyPanel(PanelType panelType, CredentialPropertyPanelModel model, CredentialPropertyPanelController controller)
    {
        this();
        setPanelType(panelType);
        setController(controller);
        setModel(model);
    }
    
    /**
     * Lays the form out as a two-column grid: labels in column 0 and editors in column 1. Row 0
     * holds the icon label, rows 1 to 7 hold name, schema, description, user name, password,
     * database role and Windows domain, and row 8 is the filler panel.
     */
    private void jbInit() throws Exception
    {
        setLayout(gridBagLayout1);

        nameTextField.setName("nameTextField");
        descriptionTextField.setName("descriptionTextField");
        userNameTextField.setName("userNameTextField");
        passwordPasswordField.setName("passwordPasswordField");
        databaseRoleTextField.setName("databaseRoleTextField");
        windowsDomainTextField.setName("windowsDomainTextField");
        schemaTextField.setName("schemaTextField");
        schemaComboBox.setName("schemaComboBox");

        // JComboBox also fires this on programmatic changes; for example, addItem on an empty
        // combo selects that item and fires. That is why the handler tests refreshing.
        schemaComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                schemasComboBox_actionPerformed(e);
            }
        });

        nameLabel.setText(SchedulerArb.getString("CREDENTIALPANEL_NAME_LABEL"));
        nameLabel.setLabelFor(nameTextField);
        descriptionLabel.setText(SchedulerArb.getString("CREDENTIALPANEL_DESC_LABEL"));
        descriptionLabel.setLabelFor(descriptionTextField);
        userNameLabel.setText(SchedulerArb.getString("CREDENTIALPANEL_USERNAME_LABEL"));
        passwordLabel.setText(SchedulerArb.getString("CREDENTIALPANEL_PASSWORD_LABEL"));
        databaseRoleLabel.setText(SchedulerArb.getString("CREDENTIALPANEL_DATABASE_ROLE_LABEL"));
        windowsDomainLabel.setText(SchedulerArb.getString("CREDENTIALPANEL_WINDOWS_DOMAIN_LABEL"));
        iconLabel.setText(SchedulerArb.getString("CREDENTIALPANEL_CREDENTIAL_LABEL"));
        schemasLabel.setText(SchedulerArb.getString("CREDENTIALPANEL_SCHEMA_LABEL"));
        // The schema text field is never editable; a schema can only be picked through the combo,
        // which appears in CREATE mode.
        schemaTextField.setEditable(false);
        // The icon path comes from the resource bundle and is resolved relative to this class's
        // package.
        URL imageURL = CredentialPropertyPanel.class.getResource(SchedulerArb.getString("CREDENTIALPANEL_CREDENTIAL_ICON"));
        iconLabel.setIcon(new ImageIcon(imageURL));

        // Name stays read-only unless setPanelType switches to CREATE, so an existing credential
        // cannot be renamed.
        nameTextField.setEditable(false);
        // Fields laid out with fill NONE keep this preferred width instead of stretching with the
        // panel.
        nameTextField.setColumns(30);
        
        // All three callbacks go to one handler that reads the whole text. setText on a field that
        // is not empty fires a removal and then an insertion, so the handler runs twice: first
        // with "" and then with the new text.
        nameTextField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                nameTextField_documentUpdated(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
                nameTextField_documentUpdated(e);
            }

            public void changedUpdate(DocumentEvent e) //plain text components do not fire these events
            {
                nameTextField_documentUpdated(e);
            }
        });
        
        descriptionTextField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                descriptionTextField_documentUpdated(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
                descriptionTextField_documentUpdated(e);
            }

            public void changedUpdate(DocumentEvent e) //plain text components do not fire these events
            {
                descriptionTextField_documentUpdated(e);
            }
        });
        
        // Sets the preferred width in columns; userNameTextField uses fill NONE, so it stays at
        // this width.
        userNameTextField.setColumns(64);
        
        userNameTextField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                userNameTextField_documentUpdated(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
                userNameTextField_documentUpdated(e);
            }

            public void changedUpdate(DocumentEvent e) //plain text components do not fire these events
            {
                userNameTextField_documentUpdated(e);
            }
        });
        
        // The password goes through its own handler, which reads the char array instead of a
        // String.
        passwordPasswordField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                passwordPasswordField_documentUpdated(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
                passwordPasswordField_documentUpdated(e);
            }

            public void changedUpdate(DocumentEvent e) //plain text components do not fire these events
            {
                passwordPasswordField_documentUpdated(e);
            }
        });
        
        databaseRoleTextField.setColumns(7);

        databaseRoleTextField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                databaseRoleTextField_documentUpdated(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
                databaseRoleTextField_documentUpdated(e);
            }

            public void changedUpdate(DocumentEvent e) //plain text components do not fire these events
            {
                databaseRoleTextField_documentUpdated(e);
            }
        });

        windowsDomainTextField.setColumns(30);
        
        windowsDomainTextField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                windowDomainTextField_documentUpdated(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
                windowDomainTextField_documentUpdated(e);
            }

            public void changedUpdate(DocumentEvent e) //plain text components do not fire these events
            {
                windowDomainTextField_documentUpdated(e);
            }
        });

        // The icon row gets wider 8-pixel insets than the 4-pixel insets of the field rows below
        // it.
        add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
                                             GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                             new Insets(8, 8, 8, 8), 0, 0));
        add(nameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
                                             GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                             new Insets(4, 4, 4, 4), 0, 0));
        add(schemasLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 
                                             GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                             new Insets(4, 4, 4, 4), 0, 0));
        add(descriptionLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, 
                                             GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                             new Insets(4, 4, 4, 4), 0, 0));
        add(userNameLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, 
                                             GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                             new Insets(4, 4, 4, 4), 0, 0));
        add(passwordLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, 
                                             GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                             new Insets(4, 4, 4, 4), 0, 0));
        add(databaseRoleLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, 
                                             GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                             new Insets(4, 4, 4, 4), 0, 0));
        add(windowsDomainLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, 
                                             GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                             new Insets(4, 4, 4, 4), 0, 0));
        // Name has horizontal weight 1.0 but fill NONE, so column 1 takes the extra width while
        // the field keeps its 30-column size.
        add(nameTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 
                                             GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                             new Insets(4, 4, 4, 4), 0, 0));
        // This schemaTextField placement matches the default UPDATE type; setPanelType removes it
        // only when the type becomes CREATE.
        add(schemaTextField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, 
                                             GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                                             new Insets(4, 4, 4, 4), 0, 0));
        // Description is the only editor that both weighs 1.0 and fills horizontally, so it
        // stretches to the panel's width.
        add(descriptionTextField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, 
                                             GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                                             new Insets(4, 4, 4, 4), 0, 0));
        add(userNameTextField, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, 
                                             GridBagConstraints.WEST, GridBagConstraints.NONE,
                                             new Insets(4, 4, 4, 4), 0, 0));
        add(passwordPasswordField, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, 
                                             GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                                             new Insets(4, 4, 4, 4), 0, 0));
        add(databaseRoleTextField, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, 
                                             GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                             new Insets(4, 4, 4, 4), 0, 0));
        add(windowsDomainTextField, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, 
                                             GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                             new Insets(4, 4, 4, 4), 0, 0));
        // gridwidth 2 makes the filler span both columns under the last row.
        add(jPanel1, new GridBagConstraints(0, 8, 2, 1, 1.0, 1.0, 
                                             GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                             new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Stores the controller without further checks; while it is null, every edit handler skips the
     * write-back.
     */
    public void setController(CredentialPropertyPanelController controller)
    {
        this.controller = controller;
    }


    /**
     * Moves the listener from the old model to the new one, so only the current model drives the
     * panel, then reloads all fields. Passing null detaches and clears every field.
     */
    public void setModel(CredentialPropertyPanelModel model)
    {
        if(this.model != null)
        {
            this.model.removePropertyChangeListener(modelPropertyChangeListener);
        }
        
        this.model = model;
        
        if(this.model != null)
        {
            this.model.addPropertyChangeListener(modelPropertyChangeListener);
        }
        
        refresh();
    }
    
    /**
     * Does nothing if the type is unchanged. Otherwise the first switch removes the schema
     * component of the old type and the second sets editability and adds the new one. For example,
     * UPDATE to CREATE removes schemaTextField, makes name editable and puts the combo in column
     * 1, row 2.
     */
    public void setPanelType(PanelType panelType)
    {
        if(this.panelType != panelType)
        {
            //Remove all components that differ between panel types
            switch(this.panelType)
            {
            case CREATE:
                remove(schemaComboBox);
                break;
            case UPDATE:
            case VIEW:
                remove(schemaTextField);
                break;
            }
            
            //Set up panel for the new type
            switch(panelType)
            {
            case CREATE:
                nameTextField.setEditable(panelType == PanelType.CREATE);
                // CREATE makes every text field editable, including name, which UPDATE and VIEW
                // keep read-only.
                userNameTextField.setEditable(true);
                passwordPasswordField.setEditable(true);
                descriptionTextField.setEditable(true);
                databaseRoleTextField.setEditable(true);
                windowsDomainTextField.setEditable(true);
                add(schemaComboBox, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, 
                                                           GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                                           new Insets(4, 4, 4, 4), 0, 0));
                break;
            case UPDATE:
                // UPDATE allows editing everything except name and schema, which identify the
                // credential.
                nameTextField.setEditable(false);
                schemaTextField.setEditable(false);
                userNameTextField.setEditable(true);
                passwordPasswordField.setEditable(true);
                descriptionTextField.setEditable(true);
                databaseRoleTextField.setEditable(true);
                windowsDomainTextField.setEditable(true);
                add(schemaTextField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, 
                                                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                                                            new Insets(4, 4, 4, 4), 0, 0));
                break;
            case VIEW:
                // VIEW makes every field read-only; the schema row uses the text field, as in
                // UPDATE.
                nameTextField.setEditable(false);
                schemaTextField.setEditable(false);
                userNameTextField.setEditable(false);
                passwordPasswordField.setEditable(false);
                descriptionTextField.setEditable(false);
                databaseRoleTextField.setEditable(false);
                windowsDomainTextField.setEditable(false);
                add(schemaTextField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, 
                                                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                                                            new Insets(4, 4, 4, 4), 0, 0));
                break;
            }
            
            // Stored only after both switches, because the first switch must see the old type to
            // know what to remove.
            this.panelType = panelType;
        }
    }
    
    /**
     * Copies every model value into the components. With a null model all fields and the combo are
     * emptied. Otherwise the copy runs under the model lock with refreshing set, so the document
     * and combo events it causes do not reach the controller.
     */
    public void refresh()
    {
        System.out.println("refresh()");
        
        if(model == null)
        {
            nameTextField.setText("");
            descriptionTextField.setText("");
            schemaTextField.setText("");
            schemaComboBox.removeAllItems();
            userNameTextField.setText("");
            passwordPasswordField.setText("");
            databaseRoleTextField.setText("");
            windowsDomainTextField.setText("");
        }
        else
        {
            synchronized(model)
            {
                refreshing = true;
                try
                {
                    nameTextField.setText(model.getName());
                    descriptionTextField.setText(model.getComments());
                    userNameTextField.setText(model.getUsername());
                    // Null password, role, domain and schema are shown as "". The password char
                    // array is copied into a String for setText.
                    passwordPasswordField.setText(model.getPassword() == null ? "" : new String(model.getPassword()));
                    databaseRoleTextField.setText(model.getDatabase_role() == null ? "" : model.getDatabase_role());
                    windowsDomainTextField.setText(model.getWindows_domain() == null ? "" : model.getWindows_domain());
                    schemaTextField.setText(model.getSchema() == null ? "" : model.getSchema());
                    
                    // The combo is rebuilt from the model's schema list. If getSchemasList throws,
                    // the exception is swallowed and the combo keeps whatever items were added
                    // before the failure.
                    schemaComboBox.removeAllItems();
                    try
                    {
                        List<String> schema_list = model.getSchemasList();
                        if(schema_list != null)
                        {
                            for(String schemaName: schema_list)
                            {
                                schemaComboBox.addItem(schemaName);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                    }
                    
                    // addItem already selected the first entry. A schema found in the list moves
                    // the selection there; a name not in the list leaves the first entry selected;
                    // a null schema clears the selection, so the index becomes -1.
                    schemaComboBox.setSelectedItem(model.getSchema());
                }
                finally
                {
                    // Cleared in finally so that an exception from the model cannot leave the edit
                    // handlers disabled for good.
                    refreshing = false;
                }
            }
        }
    }
    
    /**
     * Pattern shared by all edit handlers: act only when both model and controller are set and no
     * refresh is running, hold the model lock, and put the model property name in
     * ignoreNotificationList around the controller call. The finally block removes it even if the
     * controller throws.
     */
    private void nameTextField_documentUpdated(DocumentEvent e)
    {
        if((model != null) && (controller != null))
        {
            synchronized(model)
            {
                if(!refreshing)
                {
                    // "name" must match the property name the model fires, or the model's echo
                    // would not be filtered in serviceProperty.
                    ignoreNotificationList.add("name");
                    
                    try
                    {
                        controller.setName(nameTextField.getText());
                    }
                    finally
                    {
                        ignoreNotificationList.remove("name");
                    }
                }
            }
        }
    }    

    private void descriptionTextField_documentUpdated(DocumentEvent e)
    {
        if((model != null) && (controller != null))
        {
            synchronized(model)
            {
                if(!refreshing)
                {
                    // The description field maps to the model property "comments", not
                    // "description".
                    ignoreNotificationList.add("comments");

                    try
                    {
                        controller.setDescription(descriptionTextField.getText());
                    }
                    finally
                    {
                        ignoreNotificationList.remove("comments");
                    }
                }
            }
        }
    }    

    private void userNameTextField_documentUpdated(DocumentEvent e)
    {
        if((model != null) && (controller != null))
        {
            synchronized(model)
            {
                if(!refreshing)
                {
                    ignoreNotificationList.add("username");

                    try
                    {
                        controller.setUsername(userNameTextField.getText());
                    }
                    finally
                    {
                        ignoreNotificationList.remove("username");
                    }
                }
            }
        }
    }    

    /**
     * An empty password field is sent as null rather than as an empty array, so the model sees "no
     * password". getPassword returns the field's contents as a char array.
     */
    private void passwordPasswordField_documentUpdated(DocumentEvent e)
    {
        if((model != null) && (controller != null))
        {
            synchronized(model)
            {
                if(!refreshing)
                {
                    ignoreNotificationList.add("password");

                    try
                    {
                        char[] password_chars = passwordPasswordField.getPassword();
                        
                        if(password_chars == null || password_chars.length == 0)
                        {
                            controller.setPassword(null);
                        }
                        else
                        {
                            controller.setPassword(password_chars);
                        }
                    }
                    finally
                    {
                        ignoreNotificationList.remove("password");
                    }
                }
            }
        }
    }    

    /**
     * An empty role field is sent as null. refresh turns a null role back into "", so clearing the
     * field round-trips.
     */
    private void databaseRoleTextField_documentUpdated(DocumentEvent e)
    {
        if((model != null) && (controller != null))
        {
            synchronized(model)
            {
                if(!refreshing)
                {
                    ignoreNotificationList.add("database_role");

                    try
                    {
                        String value = databaseRoleTextField.getText();
                        if(value == null || value.length() == 0)
                        {
                            controller.setDatabase_role(null);
                        }
                        else
                        {
                            controller.setDatabase_role(value);
                        }
                    }
                    finally
                    {
                        ignoreNotificationList.remove("database_role");
                    }
                }
            }
        }
    }    

    /**
     * Same empty-to-null rule as the database role, for the Windows domain.
     */
    private void windowDomainTextField_documentUpdated(DocumentEvent e)
    {
        if((model != null) && (controller != null))
        {
            synchronized(model)
            {
                if(!refreshing)
                {
                    ignoreNotificationList.add("windows_domain");

                    try
                    {
                        String value = windowsDomainTextField.getText();
                        if(value == null || value.length() == 0)
                        {
                            controller.setWindows_domain(null);
                        }
                        else
                        {
                            controller.setWindows_domain(value);
                        }
                    }
                    finally
                    {
                        ignoreNotificationList.remove("windows_domain");
                    }
                }
            }
        }
    }    

    
    /**
     * The item at index 0 is the connected user's own schema and is sent as null. Any other
     * selection is sent as its string. With an empty combo the index is -1 and the selected item
     * is null, so null is sent as well.
     */
    private void schemasComboBox_actionPerformed(ActionEvent e)
    {
        if((model != null) && (controller != null))
        {
            synchronized(model)
            {
                if(!refreshing)
                {
                    ignoreNotificationList.add("schema");

                    try
                    {
                        if(schemaComboBox.getSelectedIndex() == 0) 
                        {
                            controller.setSchema(null);
                        }
                        else
                        {
                            controller.setSchema((String)schemaComboBox.getSelectedItem());
                        }
                    }
                    finally
                    {
                        ignoreNotificationList.remove("schema");
                    }
                }
            }
        }
    }    

    
    /**
     * Applies one model property change to the matching component. It returns early for changes
     * this panel is making itself and for events whose old and new values are both null. Property
     * names it does not know are ignored, and any Throwable, such as a failed cast, is logged
     * instead of being thrown.
     */
    private void serviceProperty(PropertyChangeEvent event)
    {
        try
        {
            if(ignoreNotificationList.contains(event.getPropertyName()))
            {
                return;
            }
            
            // An event where both values are null carries nothing to show.
            if(event.getOldValue() == null && event.getNewValue() == null)
            {
                return;
            }
            
            if(event.getPropertyName().equals("name"))
            {
                // This setText runs without refreshing set, so the name document listener fires
                // and calls the controller with the field's text.
                nameTextField.setText((String)event.getNewValue());
            }
            else if(event.getPropertyName().equals("namevalidmsg"))
            {
                // Validation messages arrive as separate properties, named after the field plus
                // "validmsg", and go to that field's validation controller.
                nameValidationController.showError((String)event.getNewValue());
            }
            else if(event.getPropertyName().equals("schema"))
            {
                // Both schema components are updated because only one of them is on screen,
                // depending on panel type. The combo is set with refreshing on, so its handler
                // leaves the model's schema as it is.
                refreshing = true;
                schemaComboBox.setSelectedItem(event.getNewValue());
                refreshing = false;
                // The text field is set directly, and null shows as "".
                schemaTextField.setText(event.getNewValue() == null ? "" : event.getNewValue().toString());
            }
            else if(event.getPropertyName().equals("comments"))
            {
                descriptionTextField.setText((String)event.getNewValue());
            }
            else if(event.getPropertyName().equals("password"))
            {
                // The new value is cast to String; the field's own handler sends the model a char
                // array.
                passwordPasswordField.setText((String)event.getNewValue());
            }
            else if(event.getPropertyName().equals("passwordvalidmsg"))
            {
                passwordValidationController.showError((String)event.getNewValue());
            }
            else if(event.getPropertyName().equals("username"))
            {
                userNameTextField.setText((String)event.getNewValue());
            }
            else if(event.getPropertyName().equals("usernamevalidmsg"))
            {
                userNameValidationController.showError((String)event.getNewValue());
            }
            else if(event.getPropertyName().equals("database_role"))
            {
                databaseRoleTextField.setText((String)event.getNewValue());
            }
            else if(event.getPropertyName().equals("database_rolevalidmsg"))
            {
                databaseRoleValidationController.showError((String)event.getNewValue());
            }
            else if(event.getPropertyName().equals("windows_domain"))
            {
                windowsDomainTextField.setText((String)event.getNewValue());
            }
            else if(event.getPropertyName().equals("windows_domainvalidmsg"))
            {
                windowsDomainValidationController.showError((String)event.getNewValue());
            }
            else if(event.getPropertyName().equals("schemaList"))
            {
                // The new list replaces all choices. A null list leaves the combo empty. The refill
                // runs with refreshing set and selects the model's schema again.
                refreshing = true;
                schemaComboBox.removeAllItems();
                // The event's new value is taken to be a List of schema names.
                List<String> schema_list = (List<String>)event.getNewValue();
                if(schema_list != null)
                {
                    for(String schemaName: schema_list)
                    {
                        schemaComboBox.addItem(schemaName);
                    }
                }
                // The selection is taken from the model's current schema rather than from the
                // event.
                schemaComboBox.setSelectedItem(model.getSchema());
                refreshing = false;
            }
        }
        catch(Throwable e)
        {
            Logger.getLogger(CredentialPropertyPanel.class.getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
    }
    
    /**
     * Bridges model events to Swing: on the dispatch thread it calls serviceProperty at once, and
     * from any other thread it queues the call with invokeLater so components are only touched on
     * the dispatch thread.
     */
    private class ModelPropertyChangeListener implements PropertyChangeListener
    {
        public void propertyChange(final PropertyChangeEvent evt)
        {
            if(EventQueue.isDispatchThread())
            {
                serviceProperty(evt);
            }
            else
            {
                try
                {
                    EventQueue.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                serviceProperty(evt);
                            }
                        });
                }
                catch(Exception e)
                {
                    
                }
            }
        }
    }
}
