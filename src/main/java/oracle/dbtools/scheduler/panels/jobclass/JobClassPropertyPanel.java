package oracle.dbtools.scheduler.panels.jobclass;

import java.awt.Dimension;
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

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.dbtools.scheduler.panels.common.LiveValidationController;

/**
 * 
 * This is a simple panel for updating basic properties of a JobClass (name, description, etc.).  <br />
 * It may be operated in two modes; view and 'create or modify'.  In the former, its controls are read-only, <br />
 * while in the latter fields are editable and may be committed back to the model via the panel's controller.<br />
 * The properties shown are name, description, logging level, log retention period, resource consumer group
 * and service name.
 */
public class JobClassPropertyPanel extends JPanel {
  private JobClassPropertyPanelModel model;                                // Basic data for the panel
  private boolean refreshing = false;                                      // Flag to suppress notification events from GUI controls being triggered while programmatically reading data from the model for display
  private PanelType panelType = PanelType.UPDATE;                          // Panel type (view, modify, create)
  private ModelPropertyChangeListener modelPropertyChangeListener = new ModelPropertyChangeListener();   // Property change listener for the model's property changes
  private JobClassPropertyPanelController controller;                      // The panel's controller
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JLabel nameLabel = new JLabel();
  private JTextField nameTextField = new JTextField();
  private LiveValidationController nameValidationController = new LiveValidationController(nameTextField);
  private JLabel descriptionLabel = new JLabel();
  private JTextField descriptionTextField = new JTextField(); 
  private JLabel loggingLevelLabel = new JLabel();
  private JComboBox loggingLevelComboBox = new JComboBox();
  /**
   * Order matters: refresh with no model selects index 0, which is FULL.
   */
  private ComboBoxModel loggingLevelLOV = 
    new DefaultComboBoxModel(new Object[]{JobClassPropertyPanelModel.LoggingLevel.FULL, JobClassPropertyPanelModel.LoggingLevel.RUNS,JobClassPropertyPanelModel.LoggingLevel.OFF}); 
  private JTextField loggingLevelTextField = new JTextField();
  private JLabel logRetentionPeriodLabel = new JLabel();
  private JSpinner logRetentionPeriodSpinner = new JSpinner();
  private JTextField logRetentionPeriodTextField = new JTextField();
  private JLabel resourceConsumerGroupLabel = new JLabel();
  private JComboBox resourceConsumerGroupComboBox = new JComboBox();
  private JTextField resourceConsumerGroupTextField = new JTextField();
  private JLabel serviceNameLabel = new JLabel();
  private JComboBox serviceNameComboBox = new JComboBox();
  private JTextField serviceNameTextField = new JTextField();
  private JPanel jPanel1 = new JPanel();
  private JLabel jobClassIconLabel = new JLabel();

  /**
   * A property name is present only while a handler's controller call runs. It is removed in a
   * finally block, so a failed call does not leave it muted.
   */
  private Set<String> ignoreNotificationList = new TreeSet<String>();       // Names of props to ignore change notifications from (e.g. being set by this panel - we don't want to process event we generated)

  private JobClassPropertyPanel() {
    try {
      jbInit();
    }
    catch (Exception e) {
    }
  }
  
  /**
   * Constructor.
   * @param type Type of panel (Create, Update, View)
   * @param model Model for the panel.
   * @param controller Panel controller.<br />
   *        Controller is required if edits to panel values are to be committed
   *        back to model via panel operations. In other words,
   *        if this panel is in "CREATE" or "UPDATE" mode and it be expected that users of
   *        this panel expect value changes to be saved back to the job class,
   *        this controller must not be null.  
   */
  public JobClassPropertyPanel(PanelType type, JobClassPropertyPanelModel model, JobClassPropertyPanelController controller) {
    // The field default UPDATE matches the layout jbInit builds. For UPDATE no swap happens, and
    // jbInit's settings stand: name read-only, description editable.
    this();
    setPanelType(type);
    setController(controller);
    setModel(model);
  }

  private void jbInit() throws Exception { 
    setLayout(gridBagLayout1);
    nameTextField.setName("nameTextField");
    descriptionTextField.setName("descriptionTextField");
    loggingLevelComboBox.setName("loggingLevelComboBox");
    logRetentionPeriodSpinner.setName("logRetentionPeriodSpinner");
    resourceConsumerGroupComboBox.setName("resourceConsumerGroupComboBox");
    serviceNameComboBox.setName("serviceNameComboBox");
    loggingLevelTextField.setName("loggingLevelComboBox");
    logRetentionPeriodTextField.setName("logRetentionPeriodTextField");
    resourceConsumerGroupTextField.setName("resourceConsumerGroupTextField");
    serviceNameTextField.setName("serviceNameTextField");
    // These read-only fields take the place of the combo boxes and the spinner in VIEW mode. They
    // are filled on every refresh, whatever the current mode.
    loggingLevelTextField.setEditable(false);
    logRetentionPeriodTextField.setEditable(false);
    resourceConsumerGroupTextField.setEditable(false);
    serviceNameTextField.setEditable(false);
    nameLabel.setText(SchedulerArb.getString("JOBCLASSPANEL_NAME_LABEL"));
    nameLabel.setLabelFor(nameTextField);
    descriptionLabel.setText(SchedulerArb.getString("JOBCLASSPANEL_DESC_LABEL"));
    descriptionLabel.setLabelFor(descriptionTextField);
    loggingLevelLabel.setText(SchedulerArb.getString("JOBCLASSPANEL_LOGLEV_LABEL"));
    loggingLevelComboBox.setModel(loggingLevelLOV);
    logRetentionPeriodLabel.setText(SchedulerArb.getString("JOBCLASSPANEL_LOGRET_LABEL"));
    resourceConsumerGroupLabel.setText(SchedulerArb.getString("JOBCLASSPANEL_RESCONGRP_LABEL"));
    serviceNameLabel.setText(SchedulerArb.getString("JOBCLASSPANEL_SVCNAME_LABEL"));
    jobClassIconLabel.setText(SchedulerArb.getString("JOBCLASSPANEL_JOBCLASS_LABEL"));
    // The icon path comes from the resource bundle and is resolved relative to this class.
    URL imgURL = JobClassPropertyPanel.class.getResource(SchedulerArb.getString("JOBCLASSPANEL_JOBCLASS_ICON"));
    jobClassIconLabel.setIcon(new ImageIcon(imgURL));
    // Stays read-only until setPanelType switches to CREATE.
    nameTextField.setEditable(false);
    nameTextField.setColumns(30);
    nameTextField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        nameTextField_documentUpdated(e);
      }
      public void removeUpdate(DocumentEvent e) {
        nameTextField_documentUpdated(e);
      }
      public void changedUpdate(DocumentEvent e) {
        nameTextField_documentUpdated(e);
      }
    });
    descriptionTextField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        descriptionTextField_documentUpdated(e);
      }
      public void removeUpdate(DocumentEvent e) {
        descriptionTextField_documentUpdated(e);
      }
      public void changedUpdate(DocumentEvent e) {
        descriptionTextField_documentUpdated(e);
      }
    });
    loggingLevelComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        loggingLevelComboBox_actionPerformed(e);
      }
    });
    logRetentionPeriodSpinner.setPreferredSize(new Dimension(75, 20));
    logRetentionPeriodSpinner.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        logRetentionPeriodSpinner_stateChanged(e);
      }
    });
    resourceConsumerGroupComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        resourceConsumerGroupComboBox_actionPerformed(e);
      }
    });
    serviceNameComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        serviceNameComboBox_actionPerformed(e);
      }
    });
    // Column 0 holds the icon and labels for rows 0 to 6, and column 1 holds the matching
    // controls. setPanelType relies on these cell positions.
    add(jobClassIconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                  GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 8, 8, 8), 0, 0));
    add(nameLabel,
        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                               new Insets(4, 4, 4, 4), 0, 0));
    add(descriptionLabel,
        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                               new Insets(4, 4, 4, 4), 0, 0));
    add(loggingLevelLabel,
        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                               new Insets(4, 4, 4, 4), 0, 0));
    add(logRetentionPeriodLabel,
        new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                               new Insets(4, 4, 4, 4), 0, 0));
    add(resourceConsumerGroupLabel,
        new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                               new Insets(4, 4, 4, 4), 0, 0));
    add(serviceNameLabel,
        new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                               new Insets(4, 4, 4, 4), 0, 0));
    // weightx is 1.0 but fill is NONE, so the name field keeps its 30-column width instead of
    // stretching.
    add(nameTextField,
        new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                               new Insets(4, 4, 4, 4), 0, 0));
    add(descriptionTextField,
        new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                               new Insets(4, 4, 4, 4), 0, 0));
    add(loggingLevelComboBox,
        new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                               new Insets(4, 4, 4, 4), 0, 0));
    add(logRetentionPeriodSpinner,
        new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                               new Insets(4, 4, 4, 4), 0, 0));
    add(resourceConsumerGroupComboBox,
        new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                               new Insets(4, 4, 4, 4), 0, 0));
    add(serviceNameComboBox,
        new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                               new Insets(4, 4, 4, 4), 0, 0));
    // The row-7 filler takes all spare space, keeping rows 0 to 6 packed at the top.
    add(jPanel1,
        new GridBagConstraints(0, 7, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                               new Insets(0, 0, 0, 0), 0, 0));
  }
  
  /**
   * Without a controller, every handler returns early, so edits stay in the controls and never
   * reach the model.
   */
  public void setController(JobClassPropertyPanelController controller) {
    this.controller = controller;
  }

  /** Sets the model for the panel, refreshing the display with data from the model (or clearing display 
   * if no model is supplied).
   * @param model The data to display in the panel */
  public void setModel(JobClassPropertyPanelModel model) {
    // Detach from the old model so its later changes no longer update this panel.
    if (this.model!=null)
      this.model.removePropertyChangeListener(modelPropertyChangeListener);
    this.model = model;
    if (this.model!=null)
      this.model.addPropertyChangeListener(modelPropertyChangeListener);
    // The new model is listened to before the controls are filled, so changes fired after this
    // point are not missed.
    refresh();
  }

  /**
   * Sets type of panel, swapping the editable controls and the read-only text fields
   * as required by the new type.
   * @param panelType
   */
  public void setPanelType(PanelType panelType) {
    // Both modes put their controls in the same cells, (1,3) to (1,6). The outgoing set is removed
    // before the incoming one is added, so no cell holds two components. Passing the current type
    // is a no-op.
    if (this.panelType!=panelType) {
      // Remove the components belonging to the current panel type
      switch (this.panelType) {
        case UPDATE:
        case CREATE:
          remove(loggingLevelComboBox);
          remove(logRetentionPeriodSpinner);
          remove(resourceConsumerGroupComboBox);
          remove(serviceNameComboBox);
          break;
        case VIEW:
          remove(loggingLevelTextField);
          remove(logRetentionPeriodTextField);
          remove(resourceConsumerGroupTextField);
          remove(serviceNameTextField);
          break;
      }
      // Add the components for the new panel type
      switch (panelType) {
        case UPDATE:
        case CREATE:
          add(loggingLevelComboBox,
              new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                     new Insets(4, 4, 4, 4), 0, 0));
          add(logRetentionPeriodSpinner,
              new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                     new Insets(4, 4, 4, 4), 0, 0));
          add(resourceConsumerGroupComboBox,
              new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                     new Insets(4, 4, 4, 4), 0, 0));
          add(serviceNameComboBox,
              new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                     new Insets(4, 4, 4, 4), 0, 0));
          // Only CREATE lets the name be edited. UPDATE keeps it read-only.
          nameTextField.setEditable(panelType==PanelType.CREATE);
          descriptionTextField.setEditable(true);
          break;
        case VIEW:
          add(loggingLevelTextField,
              new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                     new Insets(4, 4, 4, 4), 0, 0));
          add(logRetentionPeriodTextField,
              new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                     new Insets(4, 4, 4, 4), 0, 0));
          add(resourceConsumerGroupTextField,
              new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                     new Insets(4, 4, 4, 4), 0, 0));
          add(serviceNameTextField,
              new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                     new Insets(4, 4, 4, 4), 0, 0));
          nameTextField.setEditable(false);
          descriptionTextField.setEditable(false);
          break;
      }
      this.panelType = panelType;     // Set the new type
    }
  }
  
  /**
   * Refresh the panel's content from the data model
   */
  public void refresh() {
    // No refreshing flag is needed here, because every handler returns early while model is null.
    if (model==null) {
      nameTextField.setText("");
      descriptionTextField.setText("");
      // Index 0 is FULL, the first entry in loggingLevelLOV.
      loggingLevelComboBox.setSelectedIndex(0);
      loggingLevelTextField.setText("");
      logRetentionPeriodSpinner.setValue(0);
      logRetentionPeriodTextField.setText("0");
      resourceConsumerGroupComboBox.removeAllItems();
      // "NULL" is always item 0 of this combo box. The handler maps index 0 back to a null group,
      // so every rebuild must add it first.
      resourceConsumerGroupComboBox.addItem("NULL");
      resourceConsumerGroupTextField.setText("");
      serviceNameComboBox.removeAllItems();
      serviceNameComboBox.addItem("NULL");
      serviceNameTextField.setText("");
    }
    else {
      // Handlers lock the same model and check refreshing. Text and selection changes below fire
      // their listeners on this thread, re-enter the lock and see the flag set, so none of them
      // calls the controller.
      synchronized(model) {
        refreshing = true;
        try {
          nameTextField.setText(model.getName());
          descriptionTextField.setText(model.getComments());
          loggingLevelComboBox.setSelectedItem(model.getLogging_level());
          // A null level shows as an empty string. The combo box is given null, which clears its
          // selection.
          loggingLevelTextField.setText(model.getLogging_level()==null ? "" : model.getLogging_level().name());
          // A null log_history shows as 0. The spinner handler sends 0 back as null, so 0 and
          // unset mean the same.
          logRetentionPeriodSpinner.setValue(model.getLog_history()==null ? 0 : model.getLog_history());
          logRetentionPeriodTextField.setText(model.getLog_history()==null ? "0" : model.getLog_history().toString());
          resourceConsumerGroupComboBox.removeAllItems();
          resourceConsumerGroupComboBox.addItem("NULL");
          List<String> resource_consumer_groupList = model.getResource_consumer_groupList();
          if (resource_consumer_groupList!=null)
            for (String s:resource_consumer_groupList)
              resourceConsumerGroupComboBox.addItem(s);
          // With a non-editable combo box, a value missing from the list leaves the selection
          // unchanged. Here that is "NULL", because the first item added to the emptied list
          // becomes the selection. The text field still shows the model's value.
          resourceConsumerGroupComboBox.setSelectedItem(model.getResource_consumer_group()==null ? "NULL" : model.getResource_consumer_group());
          resourceConsumerGroupTextField.setText(model.getResource_consumer_group()==null ? "NULL" : model.getResource_consumer_group());
          serviceNameComboBox.removeAllItems();
          serviceNameComboBox.addItem("NULL");
          List<String> serviceList = model.getServiceList();
          if (serviceList!=null)
            for (String s:serviceList)
              serviceNameComboBox.addItem(s);
          serviceNameComboBox.setSelectedItem(model.getService()==null ? "NULL" : model.getService());
          serviceNameTextField.setText(model.getService()==null ? "NULL" : model.getService());
        }
        finally {
          refreshing = false;
        }
      }
    }
  }

  /**
   * Handler for change of name in the name text field
   * @param event JTextField notification event
   */
  private void nameTextField_documentUpdated(DocumentEvent event) {
    if (model!=null && controller!=null) {
      // Save the new name - invoke the handlers
      synchronized(model) {
        // The model event raised under "name" while this call runs is dropped by the listener, so
        // the field being typed in is not written back over mid-edit. The string must match the
        // model's property name exactly.
        if (!refreshing) {                             // Don't respond while refreshing panel (hence not notifying model of name text field updates)
          ignoreNotificationList.add("name");
          try {
            controller.setName(nameTextField.getText());
          } finally {
            ignoreNotificationList.remove("name");
          }
        }
      }
    }
  }

  /**
   * Handler for change of text in the description text field
   * @param event JTextField notification event
   */
  private void descriptionTextField_documentUpdated(DocumentEvent event) {
    if (model!=null && controller!=null) {
      // Save the new description - invoke the handlers
      synchronized(model) {
        if (!refreshing) {                             // Don't respond while refreshing panel (hence not notifying model of description text field updates)
          ignoreNotificationList.add("comments");
          try {
            controller.setDescription(descriptionTextField.getText());
          } finally {
            ignoreNotificationList.remove("comments");
          }
        }
      }
    }
  }

  /**
   * Handler for change of selection in the logging level combo box
   * @param event JComboBox action event
   */
  private void loggingLevelComboBox_actionPerformed(ActionEvent event) {
    if (model!=null && controller!=null) {
      synchronized(model) {
        if (!refreshing) {
          ignoreNotificationList.add("logging_level");
          try {
            controller.setLoggingLevel((JobClassPropertyPanelModel.LoggingLevel)loggingLevelComboBox.getSelectedItem());
          } finally {
            ignoreNotificationList.remove("logging_level");
          }
        }
      }
    }
  }

  /**
   * Handler for change in selection in the resource consumer group combo box
   * @param event
   */
  private void resourceConsumerGroupComboBox_actionPerformed(ActionEvent event) {
    if (model!=null && controller!=null) {
      synchronized(model) {
        if (!refreshing) {
          try {
            ignoreNotificationList.add("resource_consumer_group");
            // Index 0 is the "NULL" entry added in refresh.
            if (resourceConsumerGroupComboBox.getSelectedIndex()==0)               // Null selected 
              controller.setResourceConsumerGroup(null);
            else 
              controller.setResourceConsumerGroup((String)resourceConsumerGroupComboBox.getSelectedItem());
          }
          finally {
            ignoreNotificationList.remove("resource_consumer_group");
          }
        }
      }
    }
  }

  /**
   * Handler for change in selection in the service name combo box
   * @param event
   */
  private void serviceNameComboBox_actionPerformed(ActionEvent event) {
    if (model!=null && controller!=null) {
      synchronized(model) {
        if (!refreshing) {
          ignoreNotificationList.add("service");
          try {
            if (serviceNameComboBox.getSelectedIndex()==0)               // Null selected 
              controller.setServiceName(null);
            else 
              controller.setServiceName((String)serviceNameComboBox.getSelectedItem());
          } finally {
            ignoreNotificationList.remove("service");
          }
        }
      }
    }
  }

  /**
   * Handler for change of retention period spinner state
   * @param event
   */
  private void logRetentionPeriodSpinner_stateChanged(ChangeEvent event) {
    if (model!=null && controller!=null) {
      synchronized(model) {
        if (!refreshing) {
          ignoreNotificationList.add("log_history");
          try {
            // The default JSpinner model is a SpinnerNumberModel holding Integer values, which
            // this cast relies on.
            Integer value = (Integer)logRetentionPeriodSpinner.getValue();
            // Checking for null first avoids a NullPointerException when unboxing for the
            // comparison with 0. A value of 0 is stored as null.
            if (value!=null && value!=0)
              controller.setLogRetentionPeriod(value);
            else
              controller.setLogRetentionPeriod(null);
          } finally {
            ignoreNotificationList.remove("log_history");
          }
        }
      }
    }
  }

  /**
   * Called in response to a property change in the model.  This method updates UI
   * components in response to value changes for JobClass properties. 
   * @param propEvent
   */
  private void serviceProperty(PropertyChangeEvent propEvent) {
    // Runs on the event dispatch thread. Property names must match the strings the model fires.
    // Writes here, but for the list rebuilds, are not guarded by refreshing, so they reach the
    // control listeners and go back through the controller with that property on the ignore list.
    if (propEvent.getPropertyName().equals("name")) {
      nameTextField.setText((String)propEvent.getNewValue());
    }
    else if (propEvent.getPropertyName().equals("namevalidmsg")) {
      nameValidationController.showError((String)propEvent.getNewValue()); 
    }
    else if (propEvent.getPropertyName().equals("comments")) {
      descriptionTextField.setText((String)propEvent.getNewValue());
    }
    else if (propEvent.getPropertyName().equals("log_history")) {
      // A null value shows as 0 and a null level as an empty string, as in refresh.
      logRetentionPeriodSpinner.setValue(propEvent.getNewValue()==null ? 0 : propEvent.getNewValue());
      logRetentionPeriodTextField.setText(propEvent.getNewValue()==null ? "0" : propEvent.getNewValue().toString());
    }
    else if (propEvent.getPropertyName().equals("logging_level")) {
      loggingLevelComboBox.setSelectedItem(propEvent.getNewValue());
      loggingLevelTextField.setText(propEvent.getNewValue()==null ? "" : propEvent.getNewValue().toString());
    }
    else if (propEvent.getPropertyName().equals("resource_consumer_group")) {
      // A null value maps to the "NULL" entry, mirroring refresh.
      if (propEvent.getNewValue()==null) {        // Property nulled out
        resourceConsumerGroupComboBox.setSelectedItem("NULL");
        resourceConsumerGroupTextField.setText("NULL");
      }
      else {                                      // Property is not null
        resourceConsumerGroupComboBox.setSelectedItem(propEvent.getNewValue());
        resourceConsumerGroupTextField.setText(propEvent.getNewValue().toString());
      }
    }
    else if (propEvent.getPropertyName().equals("ResourceConsumerGroupList")) {
      // The rebuild runs under the refreshing flag, so the handler leaves the model's group alone,
      // and the model's group is selected again afterwards, as refresh does.
      refreshing = true;
      resourceConsumerGroupComboBox.removeAllItems();
      resourceConsumerGroupComboBox.addItem("NULL");
      try {
        List<String> newValue = (List<String>)propEvent.getNewValue();
        if (newValue!=null) 
          for (String s:newValue)
            resourceConsumerGroupComboBox.addItem(s);
      } 
      catch (Exception ex) {                      // Ignore cast exceptions (shouldn't happen since can only be a List<String>)
      }
      resourceConsumerGroupComboBox.setSelectedItem(model.getResource_consumer_group()==null ? "NULL" : model.getResource_consumer_group());
      refreshing = false;
    }
    else if (propEvent.getPropertyName().equals("service")) {
      if (propEvent.getNewValue()==null) {        // Property nulled out
        serviceNameComboBox.setSelectedItem("NULL");
        serviceNameTextField.setText("NULL");
      }
      else {                                      // Property is not null
        serviceNameComboBox.setSelectedItem(propEvent.getNewValue());
        serviceNameTextField.setText(propEvent.getNewValue().toString());
      }
    }
    else if (propEvent.getPropertyName().equals("ServiceNameList")) {
      refreshing = true;
      serviceNameComboBox.removeAllItems();
      serviceNameComboBox.addItem("NULL");
      try {
        List<String> newValue = (List<String>)propEvent.getNewValue();
        if (newValue!=null) 
          for (String s:newValue)
              serviceNameComboBox.addItem(s);
      } 
      catch (Exception ex) {                      // Ignore cast exceptions (shouldn't happen since can only be a List<String>)
      }
      serviceNameComboBox.setSelectedItem(model.getService()==null ? "NULL" : model.getService());
      refreshing = false;
    }
  }

  /**
   * Internal class to handle change property changes occurring within the wrapped
   * model instance. 
   */
  private class ModelPropertyChangeListener implements PropertyChangeListener {
    public void propertyChange(final PropertyChangeEvent evt) {  
      // A change from null to null has nothing to show. Null to a value, or a value to null, is
      // still handled.
      if (evt.getOldValue()==null && evt.getNewValue()==null)    // No change, don't raise notification
        return;
      // Checked on the firing thread before any hand-off to the event dispatch thread. It only
      // catches events raised while a handler is still inside its controller call.
      if (ignoreNotificationList.contains(evt.getPropertyName())) {      // Ignore self-generated changes
        return;
      }
      // Swing components may only be touched on the event dispatch thread. Calling directly when
      // already on it keeps the update in step with the change that caused it.
      if (EventQueue.isDispatchThread() ) {                // Handle the event directly if on the EDT...
        serviceProperty(evt);
      }
      else {
        try {                                              // Otherwise append the event to the EDT for execution
          EventQueue.invokeLater(new Runnable() {          
            public void run() {
              serviceProperty(evt);
            }
          });
        }
        catch (Exception e) {
        }
      }
    }
  }
}
