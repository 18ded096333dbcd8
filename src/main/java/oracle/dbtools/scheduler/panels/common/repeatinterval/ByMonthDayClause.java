package oracle.dbtools.scheduler.panels.common.repeatinterval;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.scheduler.SchedulerArb;

/** Class representing a <i>BYMONTHDAY</i> subclause
 *  of a repeat interval.
 *  It provides a panel which allows users to enter
 *  and edit the values in it.
 */
public class ByMonthDayClause extends JScrollPane
                           implements RepeatIntervalPart
{
  private static final int MAX_VALUE = 31;
  private static final int MIN_VALUE = -31;

  // set of days of the month, as numeric values, for which
  // the event can start
  private Set<Integer> monthDays = new TreeSet<Integer>();
  
  /**
   * Must stay declared before numberSpinnerModel, because field initialisers run in order and the
   * model takes its starting value from here. Afterwards it holds the last non-zero spinner value.
   */
  private int previousSpinnerValue = 1;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JPanel byMonthdayPanel = new JPanel();
  private JCheckBox includeByMonthDayCheckBox = new JCheckBox();
  private JSpinner numberSpinner = new JSpinner();
  private SpinnerNumberModel numberSpinnerModel = new SpinnerNumberModel(previousSpinnerValue,MIN_VALUE,MAX_VALUE,1);
  private JButton addButton = new JButton();
  private JButton removeButton = new JButton();

  /** Constructor to initialise the panel
   */
  public ByMonthDayClause()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  
  /** Initialise the panel to contain the month days specified in the
   *  supplied repeat interval string.
   */
  public void initialise(String repeatIntervalPart)
  {
    // This only adds: days already in the set are kept. A null string just clears the checkbox.
    includeByMonthDayCheckBox.setSelected(false);
    if (repeatIntervalPart != null)
    {
      String monthDaysStr = null;
      // get the monthdays clause
      String[] subClauses = repeatIntervalPart.split(";");
      int subClauseIndex = 0;
      String monthDaysClauseStr = null;
      while(subClauseIndex < subClauses.length)
      {
        // Only the first subclause starting with BYMONTHDAY is used, and any later one is ignored.
        if (subClauses[subClauseIndex].trim().toUpperCase().startsWith("BYMONTHDAY"))
        {
          monthDaysClauseStr = subClauses[subClauseIndex];
          break;
        }
        subClauseIndex++;
      }
      
      // get the list of values it contains
      if (monthDaysClauseStr != null)
      {
        int equalsIndex = monthDaysClauseStr.indexOf('=');
        // A clause with no '=' or one ending in '=' yields no values.
        if (equalsIndex >= 0 && equalsIndex != monthDaysClauseStr.length()-1)
        {
          monthDaysStr = monthDaysClauseStr.substring(equalsIndex+1).trim().toUpperCase();
        }
      }
      
      // if it contained something, add them to the set of values supported
      if (monthDaysStr != null)
      {
        String days[] = monthDaysStr.split(",");
        for (String str : days)
        {
          String trimmed = str.trim();
          // An empty or non-numeric entry throws and is skipped, while the other entries are still
          // added.
          try
          {
            // add as a day of the month
            addMonthDay(Integer.valueOf(trimmed));
            // The checkbox is ticked for any entry that parses as an integer, even one that
            // addMonthDay then drops as out of range, such as 0 or 40.
            includeByMonthDayCheckBox.setSelected(true);
          }
          catch (Throwable t)
          {
            // ignore anything else
          }
        }
      }
    }
    // setSelected fires no action event, so the checkbox listener has not run. The controls are
    // enabled here instead, and no CLAUSE_UPDATED event is sent.
    enableClause(includeByMonthDayCheckBox.isSelected());
  }
  

  /** Add a day of the month to the set managed
   */
  public void addMonthDay(int monthDay)
  {
    // Accepts 1..31 and -31..-1. Zero and anything beyond 31 either way is dropped without notice.
    if (monthDay >= 1 && monthDay <= MAX_VALUE || monthDay <= -1 && monthDay >= MIN_VALUE)
      monthDays.add(monthDay);
  }


  /** Remove a day of the month from the set managed
   */
  public void removeMonthDay(int monthDay)
  {
    // The int is boxed, so this removes the value itself rather than a position. A value not in
    // the set is a no-op.
    monthDays.remove(monthDay);
  }


  /** Return the repeat interval clause string
   *  corresponding to the current panel contents
   */ 
  public String getClauseString()
  {
    StringBuffer stringBuffer = new StringBuffer();
    if (includeByMonthDayCheckBox.isSelected())
    {
      String delimiter = ";BYMONTHDAY=";
      // A TreeSet iterates in ascending order, so days 15, -1 and 3 give ";BYMONTHDAY=-1,3,15". An
      // empty set gives "" even when the checkbox is ticked.
      Iterator<Integer> iter = monthDays.iterator();
      while (iter.hasNext())
      {
        stringBuffer.append(delimiter);
        stringBuffer.append(iter.next());
        delimiter = ",";
      }
    }
    return stringBuffer.toString();
  }
  
  
  /** Display the clause string
   */
  public String toString()
  {
    return getClauseString();
  }


  /** Initialise the components displayed by the panel
   */
  private void jbInit() throws Exception
  {
    byMonthdayPanel.setLayout(gridBagLayout1);
    includeByMonthDayCheckBox.setText(SchedulerArb
      .get("REPEAT_INTERVAL_CLAUSE_BY_MONTH_DAY_TAB_INCLUDE"));
    includeByMonthDayCheckBox
      .addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
      {
        includeByMonthDayCheckBox_actionPerformed(e);
      }
      });
    numberSpinner.setMinimumSize(new Dimension(64, 19));
    numberSpinner.setPreferredSize(new Dimension(64, 19));
    numberSpinner.setModel(numberSpinnerModel);
    // zero is not a valid day of the month, so skip over it
    numberSpinnerModel.addChangeListener(new ChangeListener()
      {
      public void stateChanged(ChangeEvent e)
      {
        // The spinner jumps past zero in the direction it was moving. Stepping down from 1 lands
        // on 0 and is reset to -1, and stepping up from -1 is reset to 1. The setValue call
        // re-enters this listener with a non-zero value.
        if (numberSpinnerModel.getNumber().intValue() == 0)
        {
          if (previousSpinnerValue > 0)
            numberSpinnerModel.setValue(Integer.valueOf(-1));
          else
            numberSpinnerModel.setValue(Integer.valueOf(1));
        }
        previousSpinnerValue = numberSpinnerModel.getNumber().intValue();
      }
      });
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
    byMonthdayPanel.add(includeByMonthDayCheckBox, new GridBagConstraints(0,
        0, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    byMonthdayPanel.add(numberSpinner, new GridBagConstraints(0, 1, 1, 1,
        0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(4, 4, 4, 4), 0, 0));
    byMonthdayPanel.add(addButton, new GridBagConstraints(1, 1, 1, 1, 0.0,
        0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(4, 4, 4, 4), 0, 0));
    // Only this cell has non-zero weights, so it takes all spare space and keeps the other
    // controls at the top left.
    byMonthdayPanel.add(removeButton, new GridBagConstraints(2, 1, 1, 1,
        1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(4, 4, 4, 4), 0, 0));
    getViewport().add(byMonthdayPanel, null);
  }


  /** When the Add button is pressed, takes the value in the
   *  spinner, as a number representing a
   *  day of the month, then adds it to the set
   *  stored
   */
  private void addButton_actionPerformed(ActionEvent e)
  {
    int value = numberSpinnerModel.getNumber().intValue();
    // There is no range check here; the spinner's -31..31 bounds and the zero skip keep the value
    // valid. The event fires only when the set really changed, so adding a day already present is
    // silent.
    if (monthDays.add(Integer.valueOf(value)) == true)
    {
      firePropertyChange("CLAUSE_UPDATED", "BYMONTHDAY", Integer.valueOf(value));
    }
  }
  
  
  /** When the Remove button is pressed, takes the value in the
   *  spinner, as a number representing a
   *  day of the month, and attempts to remove it from the
   *  set stored
   */
  private void removeButton_actionPerformed(ActionEvent e)
  {
    int value = numberSpinnerModel.getNumber().intValue();
    if (monthDays.remove(Integer.valueOf(value)) == true)
    {
      firePropertyChange("CLAUSE_UPDATED", "BYMONTHDAY", Integer.valueOf(value));
    }
  }


  /** Set enable/disable of components according to whether
   *  the given boolean is true/false respectively
   */
  private void enableClause(boolean enable)
  {
    numberSpinner.setEnabled(enable);
    addButton.setEnabled(enable);
    removeButton.setEnabled(enable);
  }


  /** Update component enables when this checkbox's contents change.
   */
  private void includeByMonthDayCheckBox_actionPerformed(ActionEvent e)
  {
    enableClause(includeByMonthDayCheckBox.isSelected());
    // Fired on both ticking and unticking; the new value names the clause.
    firePropertyChange("CLAUSE_UPDATED", "included", "BYMONTHDAY");
  }
}
