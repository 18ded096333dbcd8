/*
 * Edits the BYHOUR part of a repeat interval as a sorted set of hours from 0 to 23 and renders it
 * as a ";BYHOUR=..." fragment. initialise seeds the set from an interval string, and addHour and
 * removeHour change it directly. The add and remove buttons use the spinner's value and report
 * each actual change as a "CLAUSE_UPDATED" property change. No frequency is involved, so the
 * controls only follow the include box.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import oracle.dbtools.scheduler.SchedulerArb;

public class ByHourClause
  extends JScrollPane
  implements RepeatIntervalPart
{
  private static final int MAX_VALUE = 23;
  private static final int MIN_VALUE = 0;
  /**
   * A TreeSet of Integer keeps hours unique and in numeric order, so 13 sorts after 7.
   */
  private Set<Integer> hours = new TreeSet<Integer>();
  /**
   * Declared before the spinner model, so it already holds 0 when the model's initializer reads it
   * as the start value.
   */
  private int previousSpinnerValue = 0;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JPanel byHourPanel = new JPanel();
  private JCheckBox includeByHourCheckBox = new JCheckBox();
  private JSpinner numberSpinner = new JSpinner();
  /**
   * The model's bounds keep the spinner between 0 and 23, so the buttons never see an out-of-range
   * hour.
   */
  private SpinnerNumberModel numberSpinnerModel = new SpinnerNumberModel(previousSpinnerValue, MIN_VALUE, MAX_VALUE, 1);
  private JButton addButton = new JButton();
  private JButton removeButton = new JButton();
  
  public ByHourClause()
  {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Uses the first part that starts with BYHOUR after trimming and uppercasing, takes the text
   * after '=', and adds each comma-separated value. Values that are not integers throw inside the
   * try and are skipped. Items are added to whatever the set already holds.
   */
  public void initialise(String repeatInterval)
  {
    includeByHourCheckBox.setSelected(false);
    if (repeatInterval != null)
    {
      String byHourValue = null;
      

      String clause = null;
      for (String part : repeatInterval.split(";")) {
        if (part.trim().toUpperCase().startsWith("BYHOUR")) {
          clause = part;
          break;
        }
      }
      if (clause != null)
      {
        int separator = clause.indexOf('=');
        if ((separator >= 0) && (separator != clause.length() - 1)) {
          byHourValue = clause.substring(separator + 1).trim().toUpperCase();
        }
      }
      
      if (byHourValue != null)
      {

        String[] hours = byHourValue.split(",");
        for (String hour : hours) {
          String trimmed = hour.trim();
          try {
            addHour(Integer.valueOf(trimmed).intValue());
            includeByHourCheckBox.setSelected(true);
          }
          catch (Throwable e) {}
        }
      }
    }
    enableClause(includeByHourCheckBox.isSelected());
  }
  
  /**
   * Hours outside 0 to 23 are ignored without error, and the set drops duplicates.
   */
  public void addHour(int hour) {
    if ((hour >= MIN_VALUE) && (hour <= MAX_VALUE)) {
      hours.add(Integer.valueOf(hour));
    }
  }
  
  public void removeHour(int hour) {
    hours.remove(Integer.valueOf(hour));
  }
  
  /**
   * Empty when the box is unticked or no hours are held. Otherwise hours appear in numeric order,
   * e.g. {13, 0, 7} gives ";BYHOUR=0,7,13".
   */
  public String getClauseString()
  {
    StringBuffer byHour = new StringBuffer();
    if (includeByHourCheckBox.isSelected())
    {
      String separator = ";BYHOUR=";
      for (Integer hour : hours) {
        byHour.append(separator).append(hour);
        separator = ",";
      }
    }
    
    return byHour.toString();
  }
  
  public String toString()
  {
    return getClauseString();
  }
  
  private void jbInit()
    throws Exception
  {
    byHourPanel.setLayout(gridBagLayout1);
    includeByHourCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_HOUR_TAB_INCLUDE"));
    includeByHourCheckBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        includeByHourCheckBox_actionPerformed(e);
      }
    });
    numberSpinner.setMinimumSize(new Dimension(64, 19));
    numberSpinner.setPreferredSize(new Dimension(64, 19));
    numberSpinner.setModel(numberSpinnerModel);
    addButton.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_ADD"));
    addButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        addButton_actionPerformed(e);
      }
    });
    removeButton.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_REMOVE"));
    removeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        removeButton_actionPerformed(e);
      }
    });
    byHourPanel.add(includeByHourCheckBox, new GridBagConstraints(0, 0, 3, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    

    byHourPanel.add(numberSpinner, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    

    byHourPanel.add(addButton, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    

    // Only the remove button carries weight, so it takes the spare space and the controls stay
    // packed at the top left.
    byHourPanel.add(removeButton, new GridBagConstraints(2, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    

    getViewport().add(byHourPanel, null);
  }
  
  /**
   * The event fires only when the set changes, with the hour as its new value, so adding an hour
   * already held is silent.
   */
  private void addButton_actionPerformed(ActionEvent e)
  {
    int hour = numberSpinnerModel.getNumber().intValue();
    if (hours.add(Integer.valueOf(hour))) {
      firePropertyChange("CLAUSE_UPDATED", "BYHOUR", Integer.valueOf(hour));
    }
  }
  
  private void removeButton_actionPerformed(ActionEvent e)
  {
    int hour = numberSpinnerModel.getNumber().intValue();
    if (hours.remove(Integer.valueOf(hour))) {
      firePropertyChange("CLAUSE_UPDATED", "BYHOUR", Integer.valueOf(hour));
    }
  }
  
  private void enableClause(boolean enabled)
  {
    numberSpinner.setEnabled(enabled);
    addButton.setEnabled(enabled);
    removeButton.setEnabled(enabled);
  }
  
  /**
   * Unticking keeps the hours in the set. They are left out of getClauseString only until the box
   * is ticked again.
   */
  private void includeByHourCheckBox_actionPerformed(ActionEvent e)
  {
    enableClause(includeByHourCheckBox.isSelected());
    firePropertyChange("CLAUSE_UPDATED", "included", "BYHOUR");
  }
}
