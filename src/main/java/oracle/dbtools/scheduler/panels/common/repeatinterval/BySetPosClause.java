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

/** Class representing a <i>BYSETPOS</i> subclause
 *  of a repeat interval.
 *  It provides a panel which allows users to enter
 *  and edit the values in it.
 */
public class BySetPosClause extends JScrollPane
                           implements RepeatIntervalPart
{
  private static final int MAX_VALUE = 9999;
  private static final int MIN_VALUE = -9999;

  // set of positions, as numeric values, selected by the clause
  private Set<Integer> setPositions = new TreeSet<Integer>();
  
  /**
   * Must stay declared before numberSpinnerModel, because field initialisers run in order and the
   * model starts from this value. Afterwards it holds the last non-zero spinner value.
   */
  private int previousSpinnerValue = 1;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JPanel bySetPosPanel = new JPanel();
  private JCheckBox includeBySetPosCheckBox = new JCheckBox();
  private JSpinner numberSpinner = new JSpinner();
  private SpinnerNumberModel numberSpinnerModel = new SpinnerNumberModel(previousSpinnerValue,MIN_VALUE,MAX_VALUE,1);
  private JButton addButton = new JButton();
  private JButton removeButton = new JButton();

  /** Constructor to initialise the panel
   */
  public BySetPosClause()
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

  
  /** Initialise the panel to contain the set positions specified in the
   *  supplied repeat interval string.
   */
  public void initialise(String repeatIntervalPart)
  {
    // This only adds: positions already in the set are kept. A null string just clears the
    // checkbox.
    includeBySetPosCheckBox.setSelected(false);
    if (repeatIntervalPart != null)
    {
      String setPositionsStr = null;
      // get the setPositions clause
      String[] subClauses = repeatIntervalPart.split(";");
      int subClauseIndex = 0;
      String setPositionsClauseStr = null;
      while(subClauseIndex < subClauses.length)
      {
        // Only the first subclause starting with BYSETPOS is used.
        if (subClauses[subClauseIndex].trim().toUpperCase().startsWith("BYSETPOS"))
        {
          setPositionsClauseStr = subClauses[subClauseIndex];
          break;
        }
        subClauseIndex++;
      }
      
      // get the list of values it contains
      if (setPositionsClauseStr != null)
      {
        int equalsIndex = setPositionsClauseStr.indexOf('=');
        // A clause with no '=' or one ending in '=' yields no values.
        if (equalsIndex >= 0 && equalsIndex != setPositionsClauseStr.length()-1)
        {
          setPositionsStr = setPositionsClauseStr.substring(equalsIndex+1).trim().toUpperCase();
        }
      }
      
      // if it contained something, add them to the set of values supported
      if (setPositionsStr != null)
      {
        String positions[] = setPositionsStr.split(",");
        for (String str : positions)
        {
          String trimmed = str.trim();
          // An empty or non-numeric entry throws and is skipped, while the others are still added.
          try
          {
            // add as a set position
            addSetPos(Integer.valueOf(trimmed));
            // The checkbox is ticked for any entry that parses as an integer, even one that
            // addSetPos then drops, such as 0 or 10000.
            includeBySetPosCheckBox.setSelected(true);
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
    enableClause(includeBySetPosCheckBox.isSelected());
  }
  

  /** Add a setPos to the set managed
   */
  public void addSetPos(int setPosition)
  {
    // Accepts 1..9999 and -9999..-1. Zero and anything beyond 9999 either way is dropped without
    // notice.
    if (setPosition >= 1 && setPosition <= MAX_VALUE || setPosition <= -1 && setPosition >= MIN_VALUE)
      setPositions.add(Integer.valueOf(setPosition));
  }


  /** Remove a setPos from the set managed
   */
  public void removeSetPos(int setPosition)
  {
    // A value not in the set is a no-op.
    setPositions.remove(Integer.valueOf(setPosition));
  }


  /** Return the repeat interval clause string
   *  corresponding to the current panel contents
   */ 
  public String getClauseString()
  {
    StringBuffer stringBuffer = new StringBuffer();
    if (includeBySetPosCheckBox.isSelected())
    {
      String delimiter = ";BYSETPOS=";
      // Ascending order, so positions 2, -1 and 1 give ";BYSETPOS=-1,1,2". An empty set gives ""
      // even when the checkbox is ticked.
      Iterator<Integer> iter = setPositions.iterator();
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
    bySetPosPanel.setLayout(gridBagLayout1);
    includeBySetPosCheckBox.setText(SchedulerArb
      .get("REPEAT_INTERVAL_CLAUSE_BY_SET_POS_TAB_INCLUDE"));
    includeBySetPosCheckBox
      .addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
      {
        includeBySetPosCheckBox_actionPerformed(e);
      }
      });
    numberSpinner.setMinimumSize(new Dimension(64, 19));
    numberSpinner.setPreferredSize(new Dimension(64, 19));
    numberSpinner.setModel(numberSpinnerModel);
    // zero is not a valid set position, so skip over it
    numberSpinnerModel.addChangeListener(new ChangeListener()
      {
      public void stateChanged(ChangeEvent e)
      {
        // The spinner jumps past zero in the direction it was moving. Stepping down from 1 lands
        // on 0 and becomes -1, and stepping up from -1 becomes 1. The setValue call re-enters this
        // listener with a non-zero value.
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
    bySetPosPanel.add(includeBySetPosCheckBox, new GridBagConstraints(0,
        0, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    bySetPosPanel.add(numberSpinner, new GridBagConstraints(0, 1, 1, 1,
        0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(4, 4, 4, 4), 0, 0));
    bySetPosPanel.add(addButton, new GridBagConstraints(1, 1, 1, 1, 0.0,
        0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(4, 4, 4, 4), 0, 0));
    // Only this cell has non-zero weights, so it takes all spare space and keeps the other
    // controls at the top left.
    bySetPosPanel.add(removeButton, new GridBagConstraints(2, 1, 1, 1,
        1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(4, 4, 4, 4), 0, 0));
    getViewport().add(bySetPosPanel, null);
  }


  /** When the Add button is pressed, takes the value in the
   *  spinner, as a number representing a
   *  set position, then adds it to the set
   *  stored
   */
  private void addButton_actionPerformed(ActionEvent e)
  {
    int value = numberSpinnerModel.getNumber().intValue();
    // There is no range check here; the spinner's -9999..9999 bounds and the zero skip keep the
    // value valid. The event fires only when the set really changed.
    if (setPositions.add(Integer.valueOf(value)) == true)
    {
      firePropertyChange("CLAUSE_UPDATED", "BYSETPOS", Integer.valueOf(value));
    }
  }
  
  
  /** When the Remove button is pressed, takes the value in the
   *  spinner, as a number representing a
   *  set position, and attempts to remove it from the
   *  set stored
   */
  private void removeButton_actionPerformed(ActionEvent e)
  {
    int value = numberSpinnerModel.getNumber().intValue();
    if (setPositions.remove(Integer.valueOf(value)) == true)
    {
      firePropertyChange("CLAUSE_UPDATED", "BYSETPOS", Integer.valueOf(value));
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
  private void includeBySetPosCheckBox_actionPerformed(ActionEvent e)
  {
    enableClause(includeBySetPosCheckBox.isSelected());
    // Fired on both ticking and unticking; the new value names the clause.
    firePropertyChange("CLAUSE_UPDATED", "included", "BYSETPOS");
  }
}
