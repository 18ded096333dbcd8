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

import oracle.dbtools.scheduler.SchedulerArb;

/** Class representing a <i>BYSECOND</i> subclause
 *  of a repeat interval.
 *  It provides a panel which allows users to enter
 *  and edit the values in it.
 */
public class BySecondClause extends JScrollPane
                           implements RepeatIntervalPart
{
  private static final int MAX_VALUE = 59;
  private static final int MIN_VALUE = 0;

  // set of seconds for which the event can start,
  // represented numerically, e.g. 1 == '1 second'
  private Set<Integer> seconds = new TreeSet<Integer>();
  
  /**
   * Declared before numberSpinnerModel so the model starts at 0. Zero is a valid second, so no
   * listener skips it and this field is never updated afterwards.
   */
  private int previousSpinnerValue = 0;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JPanel bySecondPanel = new JPanel();
  private JCheckBox includeBySecondCheckBox = new JCheckBox();
  private JSpinner numberSpinner = new JSpinner();
  private SpinnerNumberModel numberSpinnerModel = new SpinnerNumberModel(previousSpinnerValue,MIN_VALUE,MAX_VALUE,1);
  private JButton addButton = new JButton();
  private JButton removeButton = new JButton();

  /** Constructor to initialise the panel
   */
  public BySecondClause()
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

  
  /** Initialise the panel to contain the seconds specified in the
   *  supplied repeat interval string.
   */
  public void initialise(String repeatIntervalPart)
  {
    // This only adds: seconds already in the set are kept. A null string just clears the checkbox.
    includeBySecondCheckBox.setSelected(false);
    if (repeatIntervalPart != null)
    {
      String secondsStr = null;
      // get the seconds clause
      String[] subClauses = repeatIntervalPart.split(";");
      int subClauseIndex = 0;
      String secondsClauseStr = null;
      while(subClauseIndex < subClauses.length)
      {
        // Only the first subclause starting with BYSECOND is used.
        if (subClauses[subClauseIndex].trim().toUpperCase().startsWith("BYSECOND"))
        {
          secondsClauseStr = subClauses[subClauseIndex];
          break;
        }
        subClauseIndex++;
      }
      
      // get the list of values it contains
      if (secondsClauseStr != null)
      {
        int equalsIndex = secondsClauseStr.indexOf('=');
        // A clause with no '=' or one ending in '=' yields no values.
        if (equalsIndex >= 0 && equalsIndex != secondsClauseStr.length()-1)
        {
          secondsStr = secondsClauseStr.substring(equalsIndex+1).trim().toUpperCase();
        }
      }
      
      // if it contained something, add them to the set of values supported
      if (secondsStr != null)
      {
        String secs[] = secondsStr.split(",");
        for (String str : secs)
        {
          String trimmed = str.trim();
          // An empty or non-numeric entry throws and is skipped, while the others are still added.
          try
          {
            // add as a second
            addSecond(Integer.valueOf(trimmed));
            // The checkbox is ticked for any entry that parses as an integer, even one that
            // addSecond then drops as out of range, such as 60 or -5.
            includeBySecondCheckBox.setSelected(true);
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
    enableClause(includeBySecondCheckBox.isSelected());
  }
  

  /** Add a second to the set managed
   */
  public void addSecond(int second)
  {
    // Accepts 0..59 inclusive; anything else is dropped without notice.
    if (second >= MIN_VALUE && second <= MAX_VALUE)
      seconds.add(second);
  }


  /** Remove a second from the set managed
   */
  public void removeSecond(int second)
  {
    // The int is boxed, so this removes the value itself. A value not in the set is a no-op.
    seconds.remove(second);
  }


  /** Returns the repeat interval clause string
   *  corresponding to the current panel contents
   */ 
  public String getClauseString()
  {
    StringBuffer stringBuffer = new StringBuffer();
    if (includeBySecondCheckBox.isSelected())
    {
      String delimiter = ";BYSECOND=";
      // Ascending order, so seconds 30, 0 and 15 give ";BYSECOND=0,15,30". An empty set gives ""
      // even when the checkbox is ticked.
      Iterator<Integer> iter = seconds.iterator();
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
    bySecondPanel.setLayout(gridBagLayout1);
    includeBySecondCheckBox.setText(SchedulerArb
      .get("REPEAT_INTERVAL_CLAUSE_BY_SECOND_TAB_INCLUDE"));
    includeBySecondCheckBox
      .addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
      {
        includeBySecondCheckBox_actionPerformed(e);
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
      bySecondPanel.add(includeBySecondCheckBox, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
      bySecondPanel.add(numberSpinner, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
      bySecondPanel.add(addButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
      // Only this cell has non-zero weights, so it takes all spare space and keeps the other
      // controls at the top left.
      bySecondPanel.add(removeButton, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    getViewport().add(bySecondPanel, null);
  }


  /** When the Add button is pressed, takes the value in the
   *  spinner, as a number representing a
   *  second, then adds it to the set
   *  stored
   */
  private void addButton_actionPerformed(ActionEvent e)
  {
    int value = numberSpinnerModel.getNumber().intValue();
    // There is no range check here; the spinner's 0..59 bounds keep the value valid. The event
    // fires only when the set really changed.
    if (seconds.add(Integer.valueOf(value)) == true)
    {
      firePropertyChange("CLAUSE_UPDATED", "BYSECOND", Integer.valueOf(value));
    }
  }
  
  
  /** When the Remove button is pressed, takes the value in the
   *  spinner, as a number representing a
   *  second, and attempts to remove it from the
   *  set stored
   */
  private void removeButton_actionPerformed(ActionEvent e)
  {
    int value = numberSpinnerModel.getNumber().intValue();
    if (seconds.remove(Integer.valueOf(value)) == true)
    {
      firePropertyChange("CLAUSE_UPDATED", "BYSECOND", Integer.valueOf(value));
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
  private void includeBySecondCheckBox_actionPerformed(ActionEvent e)
  {
    enableClause(includeBySecondCheckBox.isSelected());
    // Fired on both ticking and unticking; the new value names the clause.
    firePropertyChange("CLAUSE_UPDATED", "included", "BYSECOND");
  }
}
