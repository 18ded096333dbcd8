/*
 * Edits the BYDAY part of a scheduler repeat interval as a sorted set of day items such as "MON",
 * "2TUE" or "-1FRI", and renders them as a ";BYDAY=..." fragment. initialise seeds the set from an
 * interval string. setFrequency stores the frequency and rewrites the spinner and the stored items
 * to fit it. The add and remove buttons build one item from the spinner and the selected weekday
 * radio button. The frequency must be set before the buttons or the spinner are used, because the
 * item builder and the spinner listener both switch on it, and a switch on null throws
 * NullPointerException. Changes to the set or to the include box are reported as "CLAUSE_UPDATED"
 * property changes.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.scheduler.SchedulerArb;

public class ByDayClause
  extends JScrollPane
  implements RepeatIntervalPart
{
  /**
   * Bounds for the week number in front of a day: ±5 under MONTHLY and ±53 under YEARLY. A spinner
   * value of 0 means no number is prefixed.
   */
  private static final int MONTHLY_MAX_VALUE = 5;
  private static final int MONTHLY_MIN_VALUE = -5;
  private static final int YEARLY_MAX_VALUE = 53;
  private static final int YEARLY_MIN_VALUE = -53;
  /**
   * Items are strings, so the TreeSet drops duplicates and orders items by character code: '-'
   * before digits and digits before letters, giving e.g. -1FRI, 2MON, MON.
   */
  private Set<String> byDayItems = new TreeSet<String>();
  /**
   * Null until setFrequency is called; enableClause does nothing while it is null.
   */
  private FreqClause.Frequency freq;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JPanel byDayPanel = new JPanel();
  private JCheckBox includeByDayCheckBox = new JCheckBox();
  private JSpinner numberSpinner = new JSpinner();
  /**
   * The default model has no bounds, so the range for the current frequency is enforced only by
   * the change listener in jbInit and by setFrequency.
   */
  private SpinnerNumberModel numberSpinnerModel = new SpinnerNumberModel();
  private JButton addButton = new JButton();
  private JButton removeButton = new JButton();
  private JRadioButton monRadioButton = new JRadioButton();
  private JRadioButton tueRadioButton = new JRadioButton();
  private JRadioButton wedRadioButton = new JRadioButton();
  private JRadioButton thuRadioButton = new JRadioButton();
  private JRadioButton friRadioButton = new JRadioButton();
  private JRadioButton satRadioButton = new JRadioButton();
  private JRadioButton sunRadioButton = new JRadioButton();
  
  public ByDayClause()
  {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Ticks the include box only if at least one BYDAY item is found. Items are added to whatever
   * the set already holds and are not adapted to the frequency here.
   */
  public void initialise(String repeatInterval)
  {
    includeByDayCheckBox.setSelected(false);
    if (repeatInterval != null)
    {
      String byDayValue = null;
      

      String clause = null;
      for (String part : repeatInterval.split(";")) {
        // Only the first part whose trimmed, uppercased text begins with BYDAY is used, so "
        // byday=mon,2tue" is matched.
        if (part.trim().toUpperCase().startsWith("BYDAY")) {
          clause = part;
          break;
        }
      }
      if (clause != null)
      {
        int separator = clause.indexOf('=');
        // A missing '=', or one that is the last character, leaves byDayValue null, so nothing is
        // added and the box stays unticked.
        if ((separator >= 0) && (separator != clause.length() - 1)) {
          byDayValue = clause.substring(separator + 1).trim().toUpperCase();
        }
      }
      
      if (byDayValue != null)
      {
        // Each comma-separated value is stored trimmed and uppercased, e.g. "mon, 2tue" gives
        // "MON" and "2TUE".
        String[] byDays = byDayValue.split(",");
        for (String byDay : byDays) {
          String trimmed = byDay.trim();
          try {
            byDayItems.add(trimmed);
            includeByDayCheckBox.setSelected(true);
          }
          catch (Throwable e) {}
        }
      }
    }
    enableClause(includeByDayCheckBox.isSelected());
  }
  


  /**
   * Prefixes the week number only when one applies. Spinner 2 with Tuesday under MONTHLY gives
   * "2TUE"; spinner 0, or any frequency other than MONTHLY or YEARLY, gives "TUE".
   */
  private String getSelectedByDayItem()
  {
    String byDayItem;
    
    if (getSelectedWeekDayNum() == null) {
      byDayItem = getSelectedDay();
    } else {
      byDayItem = "" + getSelectedWeekDayNum() + getSelectedDay();
    }
    return byDayItem;
  }
  
  /**
   * Returns the spinner value under MONTHLY or YEARLY unless it is 0; every other frequency yields
   * null, so no number is prefixed.
   */
  private Integer getSelectedWeekDayNum()
  {
    Integer weekDayNum = null;
    switch (freq) {
    case YEARLY: 
    case MONTHLY: 
      Integer intValue = Integer.valueOf(numberSpinnerModel.getNumber().intValue());
      if (intValue.intValue() != 0) {
        weekDayNum = intValue;
      }
      break;
    }
    return weekDayNum;
  }
  
  /**
   * Returns the code of the selected radio button, or null if none is selected. The buttons share
   * one ButtonGroup and Monday starts selected.
   */
  private String getSelectedDay()
  {
    String selectedDay = null;
    if (monRadioButton.isSelected()) {
      selectedDay = "MON";
    } else if (tueRadioButton.isSelected()) {
      selectedDay = "TUE";
    } else if (wedRadioButton.isSelected()) {
      selectedDay = "WED";
    } else if (thuRadioButton.isSelected()) {
      selectedDay = "THU";
    } else if (friRadioButton.isSelected()) {
      selectedDay = "FRI";
    } else if (satRadioButton.isSelected()) {
      selectedDay = "SAT";
    } else if (sunRadioButton.isSelected()) {
      selectedDay = "SUN";
    }
    return selectedDay;
  }
  
  public void setFrequency(FreqClause.Frequency frequency)
  {
    freq = frequency;
    


    // The spinner is clamped again for the new frequency, e.g. 20 becomes 5 under MONTHLY.
    if (freq == FreqClause.Frequency.MONTHLY) {
      int value = numberSpinnerModel.getNumber().intValue();
      numberSpinnerModel.setValue(Integer.valueOf(Math.max(MONTHLY_MIN_VALUE, Math.min(MONTHLY_MAX_VALUE, value))));
    }
    // Rebuilding into a new set merges items that adapt to the same text, e.g. 7MON and 6MON both
    // become 5MON under MONTHLY.
    Set<String> updatedByDayItems = new TreeSet<String>();
    for (String item : byDayItems) {
      String updateItem = createValidByDayItem(item);
      updatedByDayItems.add(updateItem);
    }
    byDayItems = updatedByDayItems;
    

    // Re-enabling applies the new frequency: the spinner is enabled only under MONTHLY or YEARLY.
    enableClause(includeByDayCheckBox.isSelected());
  }
  
  // Adapts a BYDAY item to the current frequency: monthly clamps the week number, others drop it.
  private String createValidByDayItem(String source)
  {
    String result = source.trim();
    switch (freq) {
    case YEARLY: 
      break;
    case MONTHLY: 
      // Items of three characters or fewer, such as "MON", pass through unchanged.
      if (result.length() > 3)
      {
        // The last three characters are taken as the day code and the rest as the number, so
        // "-12MON" splits into "MON" and -12 and becomes "-5MON". A prefix that is not an integer
        // makes Integer.valueOf throw NumberFormatException.
        String number = result.substring(result.length() - 3, result.length());
        String value = result.substring(0, result.length() - 3).trim();
        
        int intValue = Integer.valueOf(value).intValue();
        if (intValue > MONTHLY_MAX_VALUE) {
          intValue = MONTHLY_MAX_VALUE;
        } else if (intValue < MONTHLY_MIN_VALUE) {
          intValue = MONTHLY_MIN_VALUE;
        }
        result = intValue + number;
      }
      break;
    default: 
      // Other frequencies keep only the last three characters, so "2MON" becomes "MON".
      if (result.length() > 3) {
        result = result.substring(result.length() - 3, result.length());
      }
      break;
    }
    
    return result;
  }
  
  /**
   * Returns an empty string when the box is unticked or the set is empty. Otherwise the separator
   * changes from ";BYDAY=" to "," after the first item, e.g. {2MON, FRI} gives ";BYDAY=2MON,FRI".
   */
  public String getClauseString()
  {
    StringBuffer byDay = new StringBuffer();
    if (includeByDayCheckBox.isSelected())
    {
      String separator = ";BYDAY=";
      for (String byDayItem : byDayItems) {
        byDay.append(separator).append(byDayItem);
        separator = ",";
      }
    }
    
    return byDay.toString();
  }
  
  public String toString()
  {
    return getClauseString();
  }
  
  private void jbInit()
    throws Exception
  {
    byDayPanel.setLayout(gridBagLayout1);
    includeByDayCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_DAY_TAB_INCLUDE"));
    includeByDayCheckBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        includeByDayCheckBox_actionPerformed(e);
      }
    });
    numberSpinner.setMinimumSize(new Dimension(64, 19));
    numberSpinner.setPreferredSize(new Dimension(64, 19));
    numberSpinner.setModel(numberSpinnerModel);
    // The start value is set before the listener is attached, so the listener, which switches on
    // freq that is still null here, is not run.
    numberSpinnerModel.setValue(Integer.valueOf(1));
    numberSpinnerModel.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        // Out-of-range values are written back to the nearest bound, e.g. 8 under MONTHLY becomes
        // 5. That setValue fires this listener again, which then finds the value in range. Other
        // frequencies are not clamped.
        int value = numberSpinnerModel.getNumber().intValue();
        switch (freq) {
        case YEARLY: 
          if (value > YEARLY_MAX_VALUE)
          {
            numberSpinnerModel.setValue(Integer.valueOf(YEARLY_MAX_VALUE));
          } else if (value < YEARLY_MIN_VALUE)
          {
            numberSpinnerModel.setValue(Integer.valueOf(YEARLY_MIN_VALUE));
          }
          break;
        case MONTHLY: 
          if (value > MONTHLY_MAX_VALUE)
          {
            numberSpinnerModel.setValue(Integer.valueOf(MONTHLY_MAX_VALUE));
          } else if (value < MONTHLY_MIN_VALUE)
          {
            numberSpinnerModel.setValue(Integer.valueOf(MONTHLY_MIN_VALUE));
          }
          break;
        }
        
      }
    });
    ButtonGroup dayGroup = new ButtonGroup();
    dayGroup.add(monRadioButton);
    dayGroup.add(tueRadioButton);
    dayGroup.add(wedRadioButton);
    dayGroup.add(thuRadioButton);
    dayGroup.add(friRadioButton);
    dayGroup.add(satRadioButton);
    dayGroup.add(sunRadioButton);
    // With Monday selected from the start, getSelectedDay returns a day before the user picks one.
    monRadioButton.setSelected(true);
    monRadioButton.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_DAY_TAB_MONDAY"));
    tueRadioButton.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_DAY_TAB_TUESDAY"));
    wedRadioButton.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_DAY_TAB_WEDNESDAY"));
    thuRadioButton.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_DAY_TAB_THURSDAY"));
    friRadioButton.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_DAY_TAB_FRIDAY"));
    satRadioButton.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_DAY_TAB_SATURDAY"));
    sunRadioButton.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_DAY_TAB_SUNDAY"));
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
    // The include box spans both columns on row 0 and the spinner sits on row 1. Monday to
    // Thursday run down column 0, Friday to Sunday down column 1, and add and remove share row 6.
    byDayPanel.add(includeByDayCheckBox, new GridBagConstraints(0, 0, 2, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    

    byDayPanel.add(numberSpinner, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    

    byDayPanel.add(monRadioButton, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    

    byDayPanel.add(tueRadioButton, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    

    byDayPanel.add(wedRadioButton, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    

    byDayPanel.add(thuRadioButton, new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    

    byDayPanel.add(friRadioButton, new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    

    byDayPanel.add(satRadioButton, new GridBagConstraints(1, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    

    byDayPanel.add(sunRadioButton, new GridBagConstraints(1, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    

    byDayPanel.add(addButton, new GridBagConstraints(0, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    

    // Only the remove button has non-zero weights, so it absorbs the spare space and the other
    // controls stay packed at the top left.
    byDayPanel.add(removeButton, new GridBagConstraints(1, 6, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    

    getViewport().add(byDayPanel, null);
  }
  
  /**
   * The event fires only when the set actually changes, so adding an existing item is silent. The
   * new value is the item text, e.g. "2TUE".
   */
  private void addButton_actionPerformed(ActionEvent e)
  {
    String byDay = getSelectedByDayItem();
    if (byDayItems.add(byDay)) {
      firePropertyChange("CLAUSE_UPDATED", "BYDAY", byDay);
    }
  }
  
  private void removeButton_actionPerformed(ActionEvent e)
  {
    // Removes the exact text built from the current controls, so "2TUE" is not removed while the
    // spinner shows 0 and only "TUE" would be built.
    String byDay = getSelectedByDayItem();
    if (byDayItems.remove(byDay)) {
      firePropertyChange("CLAUSE_UPDATED", "BYDAY", byDay);
    }
  }
  
  /**
   * The spinner is enabled only under MONTHLY or YEARLY, since only those frequencies prefix a
   * week number.
   */
  private void enableClause(boolean enabled)
  {
    if (freq != null)
    {
      monRadioButton.setEnabled(enabled);
      tueRadioButton.setEnabled(enabled);
      wedRadioButton.setEnabled(enabled);
      thuRadioButton.setEnabled(enabled);
      friRadioButton.setEnabled(enabled);
      satRadioButton.setEnabled(enabled);
      sunRadioButton.setEnabled(enabled);
      
      switch (freq) {
      case YEARLY: 
      case MONTHLY: 
        numberSpinner.setEnabled(enabled);
        break;
      default: 
        numberSpinner.setEnabled(false);
      }
      addButton.setEnabled(enabled);
      removeButton.setEnabled(enabled);
    }
  }
  
  /**
   * Unticking only disables the controls. The items stay in the set and reappear in the clause if
   * the box is ticked again.
   */
  private void includeByDayCheckBox_actionPerformed(ActionEvent e)
  {
    enableClause(includeByDayCheckBox.isSelected());
    firePropertyChange("CLAUSE_UPDATED", "included", "BYDAY");
  }
}
