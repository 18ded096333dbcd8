/*
 * Edits the BYMINUTE part of a repeat-interval string through a scrollable panel with an include
 * check box, a 0 to 59 spinner, and Add and Remove buttons. The chosen minutes live in a sorted
 * set. initialise fills that set by parsing an existing interval string, and the buttons add or
 * remove the spinner's current value. getClauseString writes the set out only while the include
 * box is ticked, so clearing the box hides the minutes without discarding them. User clicks fire
 * CLAUSE_UPDATED property changes, while calls to initialise, addMinute and removeMinute fire
 * none.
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

/**
 * 
 * The By Minute clause of the repeat interval wizard.
 *
 */
public class ByMinuteClause
  extends JScrollPane
  implements RepeatIntervalPart {
  /**
   * The spinner model and addMinute share these bounds, so both accept the same 0 to 59 range.
   */
  private static final int MAX_VALUE = 59;
	
  private static final int MIN_VALUE = 0;
  
  /**
   * The TreeSet keeps minutes unique and ascending, which fixes the output order: adding 30 and
   * then 5 yields BYMINUTE=5,30.
   */
  private Set<Integer> minutes = new TreeSet<Integer>();
  
  private int previousSpinnerValue = MIN_VALUE; 
	
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JPanel byMinutePanel = new JPanel();
  private JCheckBox includeByMinuteCheckBox = new JCheckBox();
  private JSpinner numberSpinner = new JSpinner();
  /**
   * The model's bounds keep the spinner value between 0 and 59, so the Add and Remove handlers
   * read an in-range minute.
   */
  private SpinnerNumberModel numberSpinnerModel = 
    new SpinnerNumberModel(previousSpinnerValue, MIN_VALUE, MAX_VALUE, 1);
  private JButton addButton = new JButton();
  private JButton removeButton = new JButton();
  
  /**
   * Construct a new By Minute clause. 
   */
  public ByMinuteClause() {
    super();
    // A layout failure is printed and swallowed, so construction still completes.
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
	
  /**
   * Initialise the clause from the given string of parameters or if none
   * is supplied, the default parameters for the panel.
   *  
   * @param parameters Parameters string. 
   */
  public void initialise(String parameters) {
    // The box starts unticked and is ticked below only when a value parses as an integer, so a
    // missing, empty or non-numeric clause leaves the controls disabled.
    includeByMinuteCheckBox.setSelected(false);
	    
    if (parameters != null) {
      String[] clauses = parameters.split(";");
			
      String valuesString = null;
      String clause = null;
			
      for (String clause2 : clauses) {
	// Only the first clause whose trimmed, upper-cased text starts with BYMINUTE is read.
	if (clause2.trim().toUpperCase().startsWith("BYMINUTE")) {
	  clause = clause2;
	  break;
	}
      }
			
      if (clause != null) {
	int equals = clause.indexOf('=');
				
	// The '=' must be present and not the last character, so "BYMINUTE=" gives no values.
	if (equals >= 0 && equals != clause.length() - 1) {
	  valuesString = clause.substring(equals + 1).trim().toUpperCase();
	}
      }
			
      if (valuesString != null) {
	String[] values = valuesString.split(",");
				
	for (String value2 : values) {
	  String value = value2.trim();
					
	  try {
						
	    // For "BYMINUTE=0, 15,x", the code adds 0 and 15 and skips x when Integer.valueOf throws.
	    // An integer such as 75 is dropped by addMinute but still ticks the box.
	    addMinute(Integer.valueOf(value).intValue());
	    includeByMinuteCheckBox.setSelected(true);
	  }
	  catch (Throwable error) {
	    // Ignore the error, simply do not add any values which 
	    // are not valid.
	  }
	}
      }
    }
	    
    enableClause(includeByMinuteCheckBox.isSelected());
  }
	
  /**
   * Add the given minute to the list of minutes. 
   * 
   * @param minute Minute to add. 
   */
  public void addMinute(int minute) {
    // An out-of-range value is ignored, and a duplicate leaves the set unchanged.
    if (minute >= MIN_VALUE && minute <= MAX_VALUE) {	
      minutes.add(minute);
    }
  }
	
  /**
   * Remove the given minute from the list of minutes. 
   * 
   * @param minute Minute to remove. 
   */
  public void removeMinute(int minute) {
    // The int is boxed for Set.remove(Object), and a minute that is not present is a no-op.
    minutes.remove(minute);
  }
	
  /**
   * Get the repeat interval string for the listed minutes.
   *  
   * @return Repeat interval string. 
   */
  public String getClauseString() {
    StringBuffer clause = new StringBuffer();
		
    // With the box ticked and minutes {0, 30}, this yields ";BYMINUTE=0,30". Otherwise the result
    // is empty.
    if (includeByMinuteCheckBox.isSelected()) {
      String delimiter = ";BYMINUTE=";
      for (Integer minute : minutes) {
	clause.append(delimiter);
	clause.append(minute);
	delimiter = ",";
      }
    }
    return clause.toString();
  }
	
  /**
   * Get a String representation of the clause. 
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return getClauseString();
  }
	
  private void jbInit()
    throws Exception {
    byMinutePanel.setLayout(gridBagLayout1);
    includeByMinuteCheckBox.setText(
      SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_MINUTE_TAB_INCLUDE"));
    includeByMinuteCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
	includeByMinuteCheckBox_actionPerformed(event);
      }
    });
    numberSpinner.setMinimumSize(new Dimension(64, 19));
    numberSpinner.setPreferredSize(new Dimension(64, 19));
    numberSpinner.setModel(numberSpinnerModel);
    addButton.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_ADD"));
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	addButton_actionPerformed(e);
      }
    });
    removeButton.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_REMOVE"));
    removeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	removeButton_actionPerformed(e);
      }
    });
    byMinutePanel.add(
      includeByMinuteCheckBox, 
      new GridBagConstraints(
	0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
	GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    byMinutePanel.add(
      numberSpinner, 
      new GridBagConstraints(
	0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
	GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    byMinutePanel.add(
      addButton, 
      new GridBagConstraints(
	1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
	GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    // Only this cell has non-zero weights, so it takes the spare space and the controls stay
    // packed at the top left.
    byMinutePanel.add(
      removeButton, 
      new GridBagConstraints(
	2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, 
	GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    this.getViewport().add(byMinutePanel, null);
  }

  private void addButton_actionPerformed(ActionEvent e) {
    int minute = numberSpinnerModel.getNumber().intValue();
    
    // Set.add returns false for a minute already present, so the event fires only when the set
    // changes.
    if (minutes.add(minute)) {
      firePropertyChange("CLAUSE_UPDATED", "BYMINUTE", minute);
    }
  }

  private void removeButton_actionPerformed(ActionEvent e) {
    int minute = numberSpinnerModel.getNumber().intValue();
    
    if (minutes.remove(minute)) {
      firePropertyChange("CLAUSE_UPDATED", "BYMINUTE", minute);
    }
  }

  /**
   * The include box is left as it is, so it stays usable while these controls are disabled.
   */
  private void enableClause(boolean enabled) {
    numberSpinner.setEnabled(enabled);
    addButton.setEnabled(enabled);
    removeButton.setEnabled(enabled);
  }

  private void includeByMinuteCheckBox_actionPerformed(ActionEvent e) {
    enableClause(includeByMinuteCheckBox.isSelected());
    
    firePropertyChange("CLAUSE_UPDATED", "included", "BYMINUTE");
  }
}
