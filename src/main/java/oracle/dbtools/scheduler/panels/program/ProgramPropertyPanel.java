/*
 * Edits one scheduler program in a Swing form: name, owner schema, description, enabled flag, and
 * a tab pane choosing a PL/SQL block, stored procedure or executable. Widget listeners call
 * handler methods that pass edits to the controller, and the model's property-change events come
 * back through serviceProperty, run on the event dispatch thread, to update widgets. The
 * refreshing flag makes handlers skip the controller while the panel writes widgets itself.
 * ignoreNotificationList drops model events a handler names while its controller call runs. The
 * constructor sets panel type, controller, then model, and the panel type picks which widgets fill
 * the schema and stored-procedure slots.
 */
package oracle.dbtools.scheduler.panels.program;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.dbtools.scheduler.panels.common.LiveValidationController;

/**
 * Holds its own model and controller references and passes both to two ProgramArgumentPanel
 * instances, one typed EXECUTABLE and one STORED_PROCEDURE, which show the argument lists for
 * those program types.
 */
public class ProgramPropertyPanel extends JPanel {
    private ProgramPropertyPanelModel model;
    /**
     * Set by refresh and by parts of serviceProperty while they write widgets from model values.
     * Every handler checks it and makes no controller call while it is true, so programmatic
     * updates are not written back to the model.
     */
    private boolean refreshing = false;
    /**
     * Starts as UPDATE because jbInit lays out the UPDATE widget set: the schema text field plus
     * both stored-procedure combo boxes. setPanelType removes widgets according to this value, so
     * it must always name the layout currently on screen.
     */
    private PanelType panelType = PanelType.UPDATE;
    /**
     * A single instance, so setModel can detach it from the previous model before attaching it to
     * the next.
     */
    private ModelPropertyChangeListener modelPropertyChangeListener =
        new ModelPropertyChangeListener();
    private ProgramPropertyPanelController controller;
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JLabel nameLabel = new JLabel();
    private JTextField nameTextField = new JTextField();
    /**
     * Shows the message carried by model events named program_namevalidmsg against the name field.
     */
    private LiveValidationController nameValidationController =
            new LiveValidationController(nameTextField);
    private JLabel descriptionLabel = new JLabel();
    private JTextField descriptionTextField = new JTextField();
    private JLabel schemasLabel = new JLabel();
    private JComboBox schemaComboBox = new JComboBox();
    private JTextField schemaTextField = new JTextField();
    /**
     * Property names whose model events serviceProperty must drop. A handler adds names just
     * before its controller call and removes them in a finally block, so only notifications raised
     * while that call is running are dropped. Being a set, it keeps one entry per name.
     */
    private Set<String> ignoreNotificationList = new TreeSet<String>();
    private JTabbedPane programTypeTabbedPane = new JTabbedPane();
    private JScrollPane plsqlBlockScrollPane = new JScrollPane();
    private JTextArea plsqlBlockTextArea = new JTextArea();
    private JPanel storedProcedurePanel = new JPanel();
    private JPanel executablePanel = new JPanel();
    private JCheckBox enabledCheckBox = new JCheckBox();
    private JLabel enabledLabel = new JLabel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JLabel executableLabel = new JLabel();
    private JTextField executableTextField = new JTextField();
    private ProgramArgumentPanel exeProgramArgumentPanel =
        new ProgramArgumentPanel();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private JComboBox storedProcedureSchemaComboBox = new JComboBox();
    private JLabel storedProcedureSchemaLabel = new JLabel();
    private JLabel storedProcedureNameLabel = new JLabel();
    private JComboBox storedProcedureNameComboBox = new JComboBox();
    private JTextField storedProcedureNameTextField = new JTextField();
    private JTextField storedProcedureSchemaTextField = new JTextField();
    private ProgramArgumentPanel storedProcedureArgumentPanel =
        new ProgramArgumentPanel();
    private JLabel storedProcArgsLabel = new JLabel();
    private JLabel exeProgArgLabel = new JLabel();
    /**
     * Kept as fields, like the schema listener below, so refresh and serviceProperty can remove
     * exactly these instances while they fill or select the stored-procedure combo boxes. They are
     * added back afterwards, which keeps programmatic selections from reaching the controller.
     */
    private StoredProcedureNameComboBoxActionListener storedProcedureNameComboBoxActionListener =
        new StoredProcedureNameComboBoxActionListener();
    private StoredProcedureSchemaComboBoxActionListener storedProcedureSchemaComboBoxActionListener =
        new StoredProcedureSchemaComboBoxActionListener();

    /**
     * Builds and lays out every widget. It is only reachable through the public constructor, which
     * then applies type, controller and model.
     */
    private ProgramPropertyPanel() {
        try {
            jbInit();
        } catch (Exception e) {}
    }

    /**
     * Order matters here. The panel type is applied first so the right widgets are in place. The
     * controller is set before the model so it reaches both argument panels before they receive
     * the model and their arguments.
     */
    public ProgramPropertyPanel(PanelType type,
                                ProgramPropertyPanelModel model,
                                ProgramPropertyPanelController controller) {
        this();
        this.setPanelType(type);
        this.setController(controller);
        this.setModel(model);
    }

    /**
     * Names components, wires listeners, sizes fields and places everything on GridBag grids. The
     * initial arrangement matches PanelType.UPDATE, the default of panelType.
     */
    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        this.setName("programPropertyPanel");
        nameTextField.setName("nameTextField");
        descriptionTextField.setName("descriptionTextField");
        schemaTextField.setName("schemaTextField");
        schemaComboBox.setName("schemaComboBox");
        enabledCheckBox.setName("enabledCheckBox");
        nameLabel.setName("nameLabel");
        nameTextField.setName("nameTextField");
        descriptionLabel.setName("descriptionLabel");
        descriptionTextField.setName("descriptionTextField");
        schemasLabel.setName("schemasLabel");
        schemaComboBox.setName("schemaComboBox");
        schemaTextField.setName("schemaTextField");
        programTypeTabbedPane.setName("programTypeTabbedPane");
        // Tab changes become program-type changes through programTypeTabbedPane_stateChanged. The
        // tab order set below (0 PL/SQL, 1 stored procedure, 2 executable) is what that method and
        // selectProgramType rely on.
        programTypeTabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(final ChangeEvent e) {
                    programTypeTabbedPane_stateChanged(e);
                }
            });
        plsqlBlockScrollPane.setName("plsqlBlockScrollPane");
        plsqlBlockTextArea.setName("plsqlBlockTextArea");
        storedProcedurePanel.setName("storedProcedurePanel");
        executablePanel.setName("executablePanel");
        enabledCheckBox.setName("enabledCheckBox");
        enabledLabel.setName("enabledLabel");
        executableLabel.setName("executableLabel");
        executableTextField.setName("executableTextField");
        exeProgramArgumentPanel.setName("exeProgramArgumentPanel");
        storedProcedureSchemaLabel.setName("storedProcedureSchemaLabel");
        storedProcedureArgumentPanel.setName("storedProcedureArgumentPanel");
        storedProcedureNameLabel.setName("storedProcedureNameLabel");
        storedProcedureSchemaComboBox.setName("storedProcedureSchemaComboBox");
        storedProcedureNameComboBox.setName("storedProcedureNameComboBox");
        storedProcedureNameTextField.setName("storedProcedureNameTextField");
        // Each argument panel is told which program type it lists arguments for.
        exeProgramArgumentPanel.setType("EXECUTABLE");
        storedProcedureArgumentPanel.setType("STORED_PROCEDURE");
        storedProcedureSchemaLabel.setText(SchedulerArb.getString("PROGRAMPANEL_STORED_PROCEDURE_SCHEMA_LABEL"));
        storedProcedureNameLabel.setText(SchedulerArb.getString("PROGRAMPANEL_STORED_PROCEDURE_NAME_LABEL"));
        // An anonymous listener is enough here because, unlike the stored-procedure boxes, this
        // box's listener is never removed. refresh and the schemaList branch of serviceProperty
        // hold it back with refreshing instead.
        schemaComboBox.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    schemasComboBox_actionPerformed(e);
                }
            });
        storedProcedureSchemaComboBox.addActionListener(this.storedProcedureSchemaComboBoxActionListener);
        nameLabel.setText(SchedulerArb.getString("PROGRAMPANEL_NAME_LABEL"));
        nameLabel.setLabelFor(nameTextField);
        descriptionLabel.setText(SchedulerArb.getString("PROGRAMPANEL_DESC_LABEL"));
        descriptionLabel.setLabelFor(descriptionTextField);
        schemasLabel.setText(SchedulerArb.getString("PROGRAMPANEL_SCHEMA_LABEL"));
        // The owner is shown read-only in this text field. In CREATE mode setPanelType swaps it
        // for schemaComboBox so an owner can be chosen.
        schemaTextField.setEditable(false);
        schemaTextField.setColumns(30);
        ProgramPropertyPanel.class.getResource(SchedulerArb.getString("PROGRAMPANEL_PROGRAM_ICON"));
        storedProcedurePanel.setLayout(gridBagLayout3);
        storedProcedureNameTextField.setColumns(30);
        executablePanel.setLayout(gridBagLayout2);
        enabledCheckBox.setText(SchedulerArb.getString("PROGRAMPANEL_ENABLED_TEXT"));
        enabledCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    enabledCheckBox_actionPerformed(e);
                }
            });
        enabledLabel.setText(SchedulerArb.getString("PROGRAMPANEL_ENABLED_LABEL"));
        executableLabel.setText(SchedulerArb.getString("PROGRAMPANEL_EXECUTABLE_LABEL"));
        executableTextField.setToolTipText(SchedulerArb.getString("PROGRAMPANEL_EXECUTABLE_TOOLTIP"));
        // Each insert, removal or attribute change sends the full path text to the controller via
        // executableTextField_documentUpdated.
        executableTextField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(final DocumentEvent e) {
                    executableTextField_documentUpdated(e);
                }

                public void removeUpdate(final DocumentEvent e) {
                    executableTextField_documentUpdated(e);
                }

                public void changedUpdate(final DocumentEvent e) {
                    executableTextField_documentUpdated(e);
                }
            });
        // Same pattern for the PL/SQL block: each edit sends the whole text.
        plsqlBlockTextArea.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(final DocumentEvent e) {
                    plsqlBlockTextArea_documentUpdated(e);
                }

                public void removeUpdate(final DocumentEvent e) {
                    plsqlBlockTextArea_documentUpdated(e);
                }

                public void changedUpdate(final DocumentEvent e) {
                    plsqlBlockTextArea_documentUpdated(e);
                }
            });
        // The name starts read-only, matching UPDATE; only setPanelType(CREATE) makes it editable.
        nameTextField.setEditable(false);
        nameTextField.setColumns(30);
        // Every name edit goes to the controller. Model echoes of program_name are dropped through
        // ignoreNotificationList, because setting a text field's text from inside its own document
        // listener makes Swing throw IllegalStateException.
        nameTextField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(final DocumentEvent e) {
                    nameTextField_documentUpdated(e);
                }

                public void removeUpdate(final DocumentEvent e) {
                    nameTextField_documentUpdated(e);
                }

                public void changedUpdate(final DocumentEvent e) {
                    nameTextField_documentUpdated(e);
                }
            });
        // Description edits go to the controller through setDescription; the matching model
        // property is named comments.
        descriptionTextField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(final DocumentEvent e) {
                    descriptionTextField_documentUpdated(e);
                }

                public void removeUpdate(final DocumentEvent e) {
                    descriptionTextField_documentUpdated(e);
                }

                public void changedUpdate(final DocumentEvent e) {
                    descriptionTextField_documentUpdated(e);
                }
            });
        // Width is 30 'm' characters plus the field's left and right insets, and height is one
        // font line plus top and bottom insets. With an 'm' width of 8, a line height of 16 and
        // 2-pixel insets this gives 244 by 20. It is also set as the minimum, so GridBagLayout,
        // which falls back to minimum sizes when preferred sizes do not fit, keeps this width.
        Insets insets = nameTextField.getInsets();
        int charWidth =
            nameTextField.getFontMetrics(nameTextField.getFont()).charWidth('m');
        int height = nameTextField.getFontMetrics(nameTextField.getFont()).getHeight();
        Dimension dimension =
            new Dimension(charWidth * 30 + insets.left + insets.right,
                          height + insets.bottom + insets.top);
        nameTextField.setPreferredSize(dimension);
        nameTextField.setMinimumSize(dimension);
        schemaTextField.setPreferredSize(dimension);
        schemaTextField.setMinimumSize(dimension);
        storedProcedureSchemaTextField.setPreferredSize(dimension);
        storedProcedureSchemaTextField.setMinimumSize(dimension);
        // Twice as wide: 60 'm' characters plus insets, which is 484 pixels in the example above.
        // It is used for the stored-procedure name box and its VIEW-mode text field.
        Dimension dimension1 =
            new Dimension(charWidth * 60 + insets.left + insets.right,
                          height + insets.bottom + insets.top);
        storedProcedureNameComboBox.setPreferredSize(dimension1);
        storedProcedureNameComboBox.setMinimumSize(dimension1);
        storedProcedureNameTextField.setPreferredSize(dimension1);
        storedProcedureNameTextField.setMinimumSize(dimension1);
        // Editable so a procedure name missing from the loaded list can be typed. The typed text
        // arrives as the selected item, cast to String in
        // storedProcedureNameComboBox_actionPerformed.
        storedProcedureNameComboBox.setEditable(true);
        storedProcedureNameComboBox.addActionListener(this.storedProcedureNameComboBoxActionListener);
        storedProcArgsLabel.setText(SchedulerArb.getString("PROGRAMPANEL_ARGUMENTS_LABEL"));
        exeProgArgLabel.setText(SchedulerArb.getString("PROGRAMPANEL_ARGUMENTS_LABEL"));
        // Main grid: column 0 holds labels and column 1 the fields. The rows are 0 name, 1 schema,
        // 2 description, 3 enabled, and 4 the tab pane, which spans both columns and takes all
        // extra height.
        add(nameLabel,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                   GridBagConstraints.NONE,
                                   new Insets(4, 4, 4, 4), 0, 0));
        add(schemasLabel,
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                   GridBagConstraints.NONE,
                                   new Insets(4, 4, 4, 4), 0, 0));
        add(descriptionLabel,
            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                   GridBagConstraints.NONE,
                                   new Insets(4, 4, 4, 4), 0, 0));
        add(nameTextField,
            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                   GridBagConstraints.NONE,
                                   new Insets(4, 4, 4, 4), 0, 0));
        // Row 1, column 1 is a swapped slot: setPanelType removes this field and puts
        // schemaComboBox here for CREATE.
        add(schemaTextField,
            new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                   GridBagConstraints.NONE,
                                   new Insets(4, 4, 4, 4), 0, 0));
        add(descriptionTextField,
            new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                   GridBagConstraints.HORIZONTAL,
                                   new Insets(4, 4, 4, 4), 0, 0));
        plsqlBlockScrollPane.getViewport().add(plsqlBlockTextArea, null);
        // Tab 0. The text area sits in the scroll pane's viewport so long blocks scroll.
        programTypeTabbedPane.addTab(SchedulerArb.getString("PROGRAMPANEL_PROG_TYPE_PLSQL_TAB"),
                                     plsqlBlockScrollPane);
        // Stored-procedure grid: row 0 schema, row 1 name, row 2 the arguments label, and row 3
        // the argument panel, which spans both columns and takes extra height. For VIEW,
        // setPanelType swaps the column-1 combo boxes for text fields using these same
        // constraints.
        storedProcedurePanel.add(storedProcedureSchemaComboBox,
                                 new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                        GridBagConstraints.NONE,
                                                        new Insets(0, 0, 0, 0), 0, 0));
        storedProcedurePanel.add(storedProcedureNameComboBox,
                                 new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                        GridBagConstraints.NONE,
                                                        new Insets(0, 0, 0, 0), 0, 0));
        storedProcedurePanel.add(storedProcedureSchemaLabel,
                                 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                        GridBagConstraints.NONE,
                                                        new Insets(4, 4, 4, 4), 0, 0));
        storedProcedurePanel.add(storedProcedureNameLabel,
                                 new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                        GridBagConstraints.NONE,
                                                        new Insets(4, 4, 4, 4), 0, 0));
        storedProcedurePanel.add(storedProcedureArgumentPanel,
                                 new GridBagConstraints(0, 3, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH,
                                                        new Insets(0, 0, 0, 0), 0, 0));
        storedProcedurePanel.add(storedProcArgsLabel,
                                 new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                        GridBagConstraints.NONE,
                                                        new Insets(4, 4, 4, 4), 0, 0));
        programTypeTabbedPane.addTab(SchedulerArb.getString("PROGRAMPANEL_PROG_TYPE_STOREDPROCEDURE_TAB"),
                                     storedProcedurePanel);
        // Executable grid: row 0 holds the path label and the stretching path field, row 1 the
        // arguments label, row 2 the argument panel. The panel becomes tab 2.
        executablePanel.add(executableLabel,
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(4, 4, 4, 4), 0, 0));
        executablePanel.add(executableTextField,
                            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                   GridBagConstraints.HORIZONTAL,
                                                   new Insets(4, 4, 4, 4), 0, 0));
        executablePanel.add(exeProgramArgumentPanel,
                            new GridBagConstraints(0, 2, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                                                   GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
        executablePanel.add(exeProgArgLabel,
                            new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(4, 4, 4, 4), 0, 0));
        programTypeTabbedPane.addTab(SchedulerArb.getString("PROGRAMPANEL_PROG_TYPE_EXECUTABLE_TAB"),
                                     executablePanel);
        add(enabledCheckBox,
            new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                   GridBagConstraints.NONE,
                                   new Insets(4, 4, 4, 4), 0, 0));
        add(enabledLabel,
            new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                   GridBagConstraints.NONE,
                                   new Insets(4, 4, 4, 4), 0, 0));
        add(programTypeTabbedPane,
            new GridBagConstraints(0, 4, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                                   GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
    }

    /**
     * Also hands the controller to both argument panels, so a later controller change reaches them
     * too. There is no null check here; each handler tests for a null controller itself.
     */
    public void setController(ProgramPropertyPanelController controller) {
        this.controller = controller;
        exeProgramArgumentPanel.setController(controller);
        storedProcedureArgumentPanel.setController(controller);
    }

    /**
     * Moves the listener from the old model to the new one, so the panel stops servicing events
     * from a model it no longer shows, then fills the widgets from the new model. A null model
     * clears every widget and gives both argument panels null arguments.
     */
    public void setModel(ProgramPropertyPanelModel model) {
        if (this.model != null) {
            this.model.removePropertyChangeListener(modelPropertyChangeListener);
        }

        this.model = model;
        if (this.model != null) {
            this.model.addPropertyChangeListener(modelPropertyChangeListener);
        }
        refresh();
        exeProgramArgumentPanel.setModel(model);
        // The executable and stored-procedure panels get separate argument lists from the model.
        exeProgramArgumentPanel.setArguments(model == null ? null : model.getExecutableArguments());
        storedProcedureArgumentPanel.setModel(model);
        storedProcedureArgumentPanel.setArguments(model == null ? null : model.getstoredProcedureArguments());
    }

    /**
     * Rebuilds the parts of the layout that depend on the mode. The first switch removes what the
     * current type put in; the second adds and enables what the new type needs. For example,
     * CREATE to VIEW removes schemaComboBox and both stored-procedure combo boxes, then adds
     * schemaTextField and the two stored-procedure text fields read-only. Passing the current type
     * skips both switches but still forwards it to the argument panels.
     */
    public void setPanelType(PanelType panelType) {
        try {
            if (this.panelType != panelType) {

                // Switching the display for those fields whose display is
                // dependent on the panel type.
                switch (this.panelType) {
                case CREATE:
                    this.remove(this.schemaComboBox);
                    storedProcedurePanel.remove(this.storedProcedureNameComboBox);
                    storedProcedurePanel.remove(this.storedProcedureSchemaComboBox);
                    break;
                case UPDATE:
                    this.remove(this.schemaTextField);
                    storedProcedurePanel.remove(this.storedProcedureNameComboBox);
                    storedProcedurePanel.remove(this.storedProcedureSchemaComboBox);
                    break;
                case VIEW:
                    this.remove(this.schemaTextField);
                    storedProcedurePanel.remove(storedProcedureNameTextField);
                    storedProcedurePanel.remove(storedProcedureSchemaTextField);
                    break;
                }

                // CREATE makes the name editable and shows the owner as a combo box. UPDATE keeps
                // name and owner fixed. VIEW makes every field read-only and disables the tab pane
                // so the program type cannot change.
                switch (panelType) {
                case CREATE:
                    this.nameTextField.setEditable(true);
                    this.descriptionTextField.setEditable(true);
                    this.enabledCheckBox.setEnabled(true);
                    this.plsqlBlockTextArea.setEnabled(true);
                    this.plsqlBlockTextArea.setEditable(true);
                    this.programTypeTabbedPane.setEnabled(true);
                    this.executableTextField.setEditable(true);
                    this.add(this.schemaComboBox,
                             new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(4, 4, 4, 4), 0, 0));
                    this.storedProcedurePanel.add(this.storedProcedureSchemaComboBox,
                                                  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                                         GridBagConstraints.NONE,
                                                                         new Insets(0, 0, 0, 0), 0, 0));
                    this.storedProcedurePanel.add(this.storedProcedureNameComboBox,
                                                  new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                         GridBagConstraints.NONE,
                                                                         new Insets(0, 0, 0, 0), 0, 0));
                    break;
                case UPDATE:
                    this.nameTextField.setEditable(false);
                    this.schemaTextField.setEditable(false);
                    this.descriptionTextField.setEditable(true);
                    this.enabledCheckBox.setEnabled(true);
                    this.plsqlBlockTextArea.setEnabled(true);
                    this.plsqlBlockTextArea.setEditable(true);
                    this.programTypeTabbedPane.setEnabled(true);
                    this.executableTextField.setEditable(true);
                    this.add(this.schemaTextField,
                             new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(4, 4, 4, 4), 0, 0));
                    this.storedProcedurePanel.add(this.storedProcedureSchemaComboBox,
                                                  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                                         GridBagConstraints.NONE,
                                                                         new Insets(0, 0, 0, 0), 0, 0));
                    this.storedProcedurePanel.add(this.storedProcedureNameComboBox,
                                                  new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                         GridBagConstraints.NONE,
                                                                         new Insets(0, 0, 0, 0), 0, 0));
                    break;
                case VIEW:
                    this.nameTextField.setEditable(false);
                    this.schemaTextField.setEditable(false);
                    this.descriptionTextField.setEditable(false);
                    this.enabledCheckBox.setEnabled(false);
                    // The PL/SQL text area stays enabled but not editable, so its text can still
                    // be selected and scrolled.
                    this.plsqlBlockTextArea.setEnabled(true);
                    this.plsqlBlockTextArea.setEditable(false);
                    this.programTypeTabbedPane.setEnabled(false);
                    this.storedProcedureSchemaTextField.setEditable(false);
                    this.storedProcedureNameTextField.setEditable(false);
                    this.executableTextField.setEditable(false);
                    this.add(this.schemaTextField,
                             new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE,
                                                    new Insets(4, 4, 4, 4), 0, 0));
                    this.storedProcedurePanel.add(this.storedProcedureSchemaTextField,
                                                  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                                         GridBagConstraints.NONE,
                                                                         new Insets(0, 0, 0, 0), 0, 0));
                    this.storedProcedurePanel.add(this.storedProcedureNameTextField,
                                                  new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                                         GridBagConstraints.NONE,
                                                                         new Insets(0, 0, 0, 0), 0, 0));
                    break;
                }
                // Recorded only after the swap, so the first switch of the next call removes
                // exactly what was added here.
                this.panelType = panelType;
            }
            // Forwarded on every call, even when the type did not change.
            exeProgramArgumentPanel.setPanelType(panelType);
            storedProcedureArgumentPanel.setPanelType(panelType);
        } finally {
            // Runs in finally so the container is laid out again after components were removed or
            // added.
            this.validate();
        }
    }

    /**
     * Maps a program type to a tab index, ignoring case: PLSQL_BLOCK gives 0, STORED_PROCEDURE 1,
     * EXECUTABLE 2, and null or any other value, such as "foo", falls back to 0. Changing the
     * index fires the tab pane's change listener, which writes the type to the controller unless
     * refreshing is set or the model or controller is missing.
     */
    private void selectProgramType(String program_type) {
        if (program_type == null ||
            program_type.equalsIgnoreCase("PLSQL_BLOCK")) {
            programTypeTabbedPane.setSelectedIndex(0);
        } else if (program_type.equalsIgnoreCase("STORED_PROCEDURE")) {
            programTypeTabbedPane.setSelectedIndex(1);
        } else if (program_type.equalsIgnoreCase("EXECUTABLE")) {
            programTypeTabbedPane.setSelectedIndex(2);
        } else {
            programTypeTabbedPane.setSelectedIndex(0);
        }
    }

    /**
     * Copies every model value into the widgets; with no model it clears all fields and boxes and
     * selects the PL/SQL tab. Otherwise it holds the model's lock, the same one every handler
     * takes, and sets refreshing for the whole copy so none of the writes below go back through
     * the controller.
     */
    public void refresh() {
        if (this.model == null) {
            this.nameTextField.setText("");
            this.descriptionTextField.setText("");
            this.enabledCheckBox.setSelected(false);
            this.schemaTextField.setText("");
            this.schemaComboBox.removeAllItems();
            executableTextField.setText("");
            plsqlBlockTextArea.setText("");
            storedProcedureNameComboBox.removeAllItems();
            storedProcedureNameTextField.setText("");
            storedProcedureSchemaComboBox.removeAllItems();
            storedProcedureSchemaTextField.setText("");
            selectProgramType(null);
        } else {
            synchronized (this.model) {
                this.refreshing = true;
                try {
                    nameTextField.setText(model.getProgram_name());
                    descriptionTextField.setText(model.getComments());
                    enabledCheckBox.setSelected(model.getEnabled());
                    schemaTextField.setText(model.getOwner());
                    plsqlBlockTextArea.setText(model.getPlsql_block());
                    selectProgramType(model.getProgram_type());
                    executableTextField.setText(model.getExecutablePath());
                    // The list boxes are emptied before refilling, so a refresh never duplicates
                    // entries.
                    schemaComboBox.removeAllItems();
                    storedProcedureNameComboBox.removeAllItems();
                    this.storedProcedureNameTextField.setText(model.getStoredProcName());
                    storedProcedureSchemaComboBox.removeAllItems();
                    this.storedProcedureSchemaTextField.setText(model.getStoredProcSchema());
                    // The stored-procedure boxes lose their listeners during the refill and
                    // selection and get them back in the inner finally, even if loading the lists
                    // fails. schemaComboBox keeps its listener and is held back by refreshing
                    // alone.
                    storedProcedureNameComboBox.removeActionListener(this.storedProcedureNameComboBoxActionListener);
                    storedProcedureSchemaComboBox.removeActionListener(this.storedProcedureSchemaComboBoxActionListener);
                    try {
                        // Both schema boxes get the same list; a null list leaves them empty.
                        List<String> schemas = model.getSchemasList();
                        if (schemas != null) {
                            for (String schemaName : schemas) {
                                schemaComboBox.addItem(schemaName);
                                storedProcedureSchemaComboBox.addItem(schemaName);
                            }
                        }
                        List<String> procs = model.getProceduresList();
                        if (procs != null) {
                            for (String procName : procs) {
                                storedProcedureNameComboBox.addItem(procName);
                            }
                        }
                        String name = model.getStoredProcName();
                        schemaComboBox.setSelectedItem(model.getOwner());
                        // A null stored-procedure name selects the empty string instead of null.
                        storedProcedureNameComboBox.setSelectedItem(name != null ? name :
                                                                    "");
                        this.storedProcedureSchemaComboBox.setSelectedItem(model.getStoredProcSchema());
                    } catch (Exception e) {
                        // Failures while loading the schema or procedure lists are logged and the
                        // rest of the refresh still completes; the plain fields above were already
                        // set.
                        Logger.getLogger(ProgramPropertyPanel.class.getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
                    } finally {
                        storedProcedureNameComboBox.addActionListener(this.storedProcedureNameComboBoxActionListener);
                        storedProcedureSchemaComboBox.addActionListener(this.storedProcedureSchemaComboBoxActionListener);
                    }
                } finally {
                    // Cleared in finally so an exception cannot leave the handlers permanently
                    // silenced.
                    this.refreshing = false;
                }
            }
        }
    }

    /**
     * The handlers below share this pattern. Each skips without a model or controller, locks the
     * model and skips while refreshing. It then names the affected properties in
     * ignoreNotificationList, calls one controller setter with the widget's current value, and
     * un-names them in finally. Here the whole name text is sent on every document change.
     */
    private void nameTextField_documentUpdated(DocumentEvent e) {
        if (this.model != null && this.controller != null) {
            synchronized (this.model) {
                if (!refreshing) {
                    ignoreNotificationList.add("program_name");
                    try {
                        this.controller.setProgram_name(this.nameTextField.getText());
                    } finally {
                        ignoreNotificationList.remove("program_name");
                    }
                }
            }
        }
    }

    /**
     * Description text goes to setDescription; its model echo is named comments.
     */
    private void descriptionTextField_documentUpdated(DocumentEvent e) {
        if (this.model != null && this.controller != null) {
            synchronized (this.model) {
                if (!refreshing) {
                    ignoreNotificationList.add("comments");
                    try {
                        this.controller.setDescription(this.descriptionTextField.getText());
                    } finally {
                        ignoreNotificationList.remove("comments");
                    }
                }
            }
        }
    }

    /**
     * Selecting index 0 passes a null owner; any other selection passes its text, so index 2 sends
     * the third list entry. While the panel itself refills or reselects the box, refreshing keeps
     * these calls from happening.
     */
    private void schemasComboBox_actionPerformed(ActionEvent e) {
        if (this.model != null && this.controller != null) {
            synchronized (this.model) {
                if (!refreshing) {
                    ignoreNotificationList.add("owner");
                    try {
                        if (schemaComboBox.getSelectedIndex() == 0) this.controller.setOwner(null);
                        else
                            this.controller.setOwner((String)this.schemaComboBox.getSelectedItem());
                    } finally {
                        ignoreNotificationList.remove("owner");
                    }
                }
            }
        }
    }

    /**
     * Sends the checkbox state on each click; the enabled echo is dropped.
     */
    private void enabledCheckBox_actionPerformed(ActionEvent e) {
        if (this.model != null && this.controller != null) {
            synchronized (this.model) {
                if (!refreshing) {
                    ignoreNotificationList.add("enabled");
                    try {
                        this.controller.setEnabled(this.enabledCheckBox.isSelected());
                    } finally {
                        ignoreNotificationList.remove("enabled");
                    }
                }
            }
        }
    }

    private void storedProcedureSchemaTextField_documentUpdated(DocumentEvent e) {
        if (this.model != null && this.controller != null) {
            synchronized (this.model) {
                if (!refreshing) {
                    ignoreNotificationList.add("stored_procedure");
                    ignoreNotificationList.add("program_action");
                    try {
                        this.controller.setStoredProcSchema(this.storedProcedureSchemaTextField.getText());
                    } finally {
                        ignoreNotificationList.remove("stored_procedure");
                        ignoreNotificationList.remove("program_action");
                    }
                }
            }
        }
    }

    /**
     * Sends the whole block on every edit. program_action is named as well, so a program_action
     * event raised during the call is dropped too.
     */
    private void plsqlBlockTextArea_documentUpdated(DocumentEvent e) {
        if (this.model != null && this.controller != null) {
            synchronized (this.model) {
                if (!refreshing) {
                    ignoreNotificationList.add("plsql_block");
                    ignoreNotificationList.add("program_action");
                    try {
                        this.controller.setPLSQLBlock(this.plsqlBlockTextArea.getText());
                    } finally {
                        ignoreNotificationList.remove("plsql_block");
                        ignoreNotificationList.remove("program_action");
                    }
                }
            }
        }
    }

    private void storedProcedureNameTextField_documentUpdated(DocumentEvent e) {
        if (this.model != null && this.controller != null) {
            synchronized (this.model) {
                if (!refreshing) {
                    ignoreNotificationList.add("stored_procedure");
                    try {
                        this.controller.setStoredProcName(this.storedProcedureNameTextField.getText());
                    } finally {
                        ignoreNotificationList.remove("stored_procedure");
                    }
                }
            }
        }
    }

    /**
     * Same as the PL/SQL handler, for the executable path: the path text goes out whole after each
     * change.
     */
    private void executableTextField_documentUpdated(DocumentEvent e) {
        if (this.model != null && this.controller != null) {
            synchronized (this.model) {
                if (!refreshing) {
                    ignoreNotificationList.add("executable_path");
                    ignoreNotificationList.add("program_action");
                    try {
                        this.controller.setExecutablePath(this.executableTextField.getText());
                    } finally {
                        ignoreNotificationList.remove("executable_path");
                        ignoreNotificationList.remove("program_action");
                    }
                }
            }
        }
    }

    /**
     * Sends the chosen procedure schema. Events named stored_procedure or stored_procedure_schema
     * raised during the call are dropped, so the serviceProperty branch that reselects both boxes
     * does not run in the middle of this selection.
     */
    private void storedProcedureSchemaComboBox_actionPerformed(ActionEvent e) {
        if (this.model != null && this.controller != null) {
            synchronized (this.model) {
                if (!refreshing) {
                    ignoreNotificationList.add("stored_procedure");
                    ignoreNotificationList.add("stored_procedure_schema");
                    try {
                        this.controller.setStoredProcSchema((String)this.storedProcedureSchemaComboBox.getSelectedItem());
                    } finally {
                        ignoreNotificationList.remove("stored_procedure");
                        ignoreNotificationList.remove("stored_procedure_schema");
                    }
                }
            }
        }
    }

    /**
     * Sends the selected or typed procedure name. The stored_procedure echo is dropped so
     * serviceProperty does not reselect the box while this selection is handled.
     */
    private void storedProcedureNameComboBox_actionPerformed(ActionEvent e) {
        if (this.model != null && this.controller != null) {
            synchronized (this.model) {
                if (!refreshing) {
                    ignoreNotificationList.add("stored_procedure");
                    try {
                        this.controller.setStoredProcName((String)this.storedProcedureNameComboBox.getSelectedItem());
                    } finally {
                        ignoreNotificationList.remove("stored_procedure");
                    }
                }
            }
        }
    }

    /**
     * Turns the selected tab into a program type using the tab order fixed in jbInit: 0
     * PLSQL_BLOCK, 1 STORED_PROCEDURE, 2 EXECUTABLE. Only program_type echoes are dropped, so a
     * stored_procedure event raised by the extra schema call in case 1 still reaches
     * serviceProperty.
     */
    private void programTypeTabbedPane_stateChanged(ChangeEvent e) {
        if (this.model != null && this.controller != null) {
            synchronized (this.model) {
                if (!refreshing) {
                    ignoreNotificationList.add("program_type");
                    try {
                        switch (programTypeTabbedPane.getSelectedIndex()) {
                        case 0:
                            this.controller.setProgram_type("PLSQL_BLOCK");
                            break;
                        case 1:
                            // Read before the type is set. It is false when the model already
                            // holds STORED_PROCEDURE, for example when the tab moved because
                            // serviceProperty selected it after the model changed.
                            boolean picked = !"STORED_PROCEDURE".equalsIgnoreCase(this.model.getProgram_type());
                            this.controller.setProgram_type("STORED_PROCEDURE");
                            // A type picked here takes the procedure schema that its box shows;
                            // the model's own default would be the program's owner.
                            if (picked)
                                this.controller.setStoredProcSchema((String)this.storedProcedureSchemaComboBox.getSelectedItem());
                            break;
                        case 2:
                            this.controller.setProgram_type("EXECUTABLE");
                            break;
                        }
                    } finally
                    {
                        ignoreNotificationList.remove("program_type");
                    }
                }
            }
        }
    }

    /**
     * Applies one model event to the widgets, on the event dispatch thread; events whose old and
     * new values are both null are skipped. Most branches copy the new value into one widget. The
     * stored_procedure, schemaList and procedureList branches reload combo boxes with listeners
     * removed or refreshing set, so the panel's own writes are not sent back to the controller.
     */
    private void serviceProperty(PropertyChangeEvent evt) {
       try {
            // Do not service this property if its change was started
            // from this panel.
            if (ignoreNotificationList.contains(evt.getPropertyName()))
                return;

            if (evt.getOldValue() == null && evt.getNewValue() == null)
                return;
            if (evt.getPropertyName().equals("program_name")) {
                nameTextField.setText((String)evt.getNewValue());
            } else if (evt.getPropertyName().equals("program_namevalidmsg")) {
                // Shows the event's validation message against the name field.
                nameValidationController.showError((String)evt.getNewValue());
            } else if (evt.getPropertyName().equals("owner")) {
                // refreshing is raised only around the combo selection, so
                // schemasComboBox_actionPerformed does not send the owner back. The read-only text
                // field is updated as well, showing null as an empty string.
                this.refreshing = true;
                schemaComboBox.setSelectedItem(evt.getNewValue());
                this.refreshing = false;
                schemaTextField.setText(evt.getNewValue() == null ? "" :
                                        evt.getNewValue().toString());
            } else if (evt.getPropertyName().equals("comments")) {
                descriptionTextField.setText((String)evt.getNewValue());
            } else if (evt.getPropertyName().equals("enabled")) {
                enabledCheckBox.setSelected((Boolean)evt.getNewValue());
            } else if (evt.getPropertyName().equals("program_action")) {
                // A program action change does not switch the selected tab.
            } else if (evt.getPropertyName().equals("program_type")) {
                // Moves to the tab for the new type; unknown values fall back to tab 0 as in
                // selectProgramType.
                selectProgramType((String)evt.getNewValue());
            } else if (evt.getPropertyName().equals("detached") || evt.getPropertyName().equals("schedule_limit") ||
                       evt.getPropertyName().equals("priority") || evt.getPropertyName().equals("weight") ||
                       evt.getPropertyName().equals("max_runs") || evt.getPropertyName().equals("max_failures") ||
                       evt.getPropertyName().equals("max_run_duration") || evt.getPropertyName().equals("program_action") ||
                       evt.getPropertyName().equals("number_of_arguments")) { } else if (evt.getPropertyName().equals("argument_added") ||
                evt.getPropertyName().equals("argument_cleared") ||
                evt.getPropertyName().equals("argument_deleted") ||
                evt.getPropertyName().equals("argument_position")) {
               // Argument events go to the argument panel matching the model's current program
               // type. For PLSQL_BLOCK, any other type or a null type, no panel receives them.
               if (this.model != null && this.model.getProgram_type() != null) {
                   if (this.model.getProgram_type().equalsIgnoreCase("EXECUTABLE"))
                       exeProgramArgumentPanel.serviceProperty(evt);
                   else if (this.model.getProgram_type().equalsIgnoreCase("STORED_PROCEDURE"))
                       storedProcedureArgumentPanel.serviceProperty(evt);
               }
           } else if (evt.getPropertyName().equals("plsql_block")) {
                // Takes the block from the model rather than from the event.
                plsqlBlockTextArea.setText(this.model.getPlsql_block());
            } else if (evt.getPropertyName().equals("executable_path")) {
               executableTextField.setText((String)evt.getNewValue());
            } else if (evt.getPropertyName().equals("stored_procedure")) {
               // Both stored-procedure boxes are reselected from the model with their listeners
               // removed, and the finally puts the listeners back. When the model has no procedure
               // schema, the schema box falls back to the owner and the schema text field keeps
               // its old text. A null name selects the empty string in the box.
               storedProcedureNameComboBox.removeActionListener(this.storedProcedureNameComboBoxActionListener);
               storedProcedureSchemaComboBox.removeActionListener(this.storedProcedureSchemaComboBoxActionListener);
               try {
                   String schema = this.model.getStoredProcSchema();
                   String name = this.model.getStoredProcName();
                   storedProcedureNameComboBox.setSelectedItem(name != null ? name :
                                                               "");
                   this.storedProcedureNameTextField.setText(name);
                   if (schema == null) {
                       storedProcedureSchemaComboBox.setSelectedItem(this.model.getOwner());
                   } else {
                       storedProcedureSchemaComboBox.setSelectedItem(schema);
                       this.storedProcedureSchemaTextField.setText(schema);
                   }
           } finally
               {
                   storedProcedureNameComboBox.addActionListener(this.storedProcedureNameComboBoxActionListener);
                   storedProcedureSchemaComboBox.addActionListener(this.storedProcedureSchemaComboBoxActionListener);
               }
           } else if (evt.getPropertyName().equals("nls_env")) {
           } else if (evt.getPropertyName().equals("schemaList")) {
               // The refill runs with refreshing set, so the boxes' handlers leave the model's
               // owner alone; it is selected again afterwards.
               this.refreshing = true;
               // Need to remove all the Items from both Schema boxes.
               this.schemaComboBox.removeAllItems();
               storedProcedureSchemaComboBox.removeAllItems();
               // Populate both boxes from the new values.
               List<String> schemas = (List)evt.getNewValue();
               // With a null list both boxes stay empty. The stored-procedure schema box also
               // loses its listener while filling, because adding to an empty JComboBox selects
               // the first item and would otherwise send that schema to the controller.
               if (schemas != null) {
                   storedProcedureSchemaComboBox.removeActionListener(this.storedProcedureSchemaComboBoxActionListener);
                   try {
                       for (String schemaName : schemas) {
                           schemaComboBox.addItem(schemaName);
                           this.storedProcedureSchemaComboBox.addItem(schemaName);
                       }
                } finally {
                       storedProcedureSchemaComboBox.addActionListener(this.storedProcedureSchemaComboBoxActionListener);
                   }
            }
               // The main box is reselected to the model's owner while refreshing is still set.
               // The stored-procedure schema box is not reselected here and keeps whatever the
               // refill selected.
               schemaComboBox.setSelectedItem(this.model.getOwner());
               this.refreshing = false;
        } else if (evt.getPropertyName().equals("procedureList")) {
               // Refills the name box without its listener, then reselects the model's current
               // stored-procedure name; a null list leaves the box empty.
               this.storedProcedureNameComboBox.removeActionListener(this.storedProcedureNameComboBoxActionListener);
               try {
                   this.storedProcedureNameComboBox.removeAllItems();
                   List<String> proceds = (List)evt.getNewValue();
                   if (proceds != null) {
                       for (String proced : proceds) {
                           storedProcedureNameComboBox.addItem(proced);
                       }
                   }
                   if (this.model != null)
                       this.storedProcedureNameComboBox.setSelectedItem(this.model.getStoredProcName());
               } finally {
                   this.storedProcedureNameComboBox.addActionListener(this.storedProcedureNameComboBoxActionListener);
               }
           }
        } catch (Throwable t) {
            // Any exception or error from servicing one event is logged at SEVERE and not passed
            // back to the code that fired the event.
            Logger.getLogger(ProgramPropertyPanel.class.getName()).log(Level.SEVERE,
                                                                    t.getLocalizedMessage(),
                                                                    t);
        }

    }

    /**
     * Model events may arrive on any thread, but the widgets are only touched on the event
     * dispatch thread, so events from other threads are queued with invokeLater. A queued event is
     * checked against ignoreNotificationList only when it runs, by which time the handler that
     * named it may already have removed the name.
     */
    private class ModelPropertyChangeListener implements PropertyChangeListener {
        public void propertyChange(final PropertyChangeEvent evt) {
            if (EventQueue.isDispatchThread())
                serviceProperty(evt);
            else
                try {
                    EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                serviceProperty(evt);
                            }
                        });
                } catch (Exception e) {
                }
        }
    }

    /**
     * Named listener classes give the fields stable instances that refresh and serviceProperty can
     * remove and add back.
     */
    private class StoredProcedureNameComboBoxActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            storedProcedureNameComboBox_actionPerformed(e);
        }
    }

    private class StoredProcedureSchemaComboBoxActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            storedProcedureSchemaComboBox_actionPerformed(e);
        }
    }
}
