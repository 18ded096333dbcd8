/*
 * Edits the BYWEEKNO part of a repeat-interval string. A check box switches the part on, a spinner
 * picks a week number from -53 to 53, and the Add and Remove buttons put that number into a sorted
 * set or take it out. initialise reads an existing string into the set and the check box, and
 * getClauseString writes them back out. Each change made through the controls goes out as a
 * CLAUSE_UPDATED property change to listeners of this component.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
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

public class ByWeekNoClause extends JScrollPane implements RepeatIntervalPart {
  /**
   * A TreeSet, so getClauseString lists the numbers in ascending order and a number already
   * present is not stored twice.
   */
  private Set<Integer> weeks = new TreeSet<Integer>();
  /**
   * Last value the spinner settled on; the zero-skipping listener uses its sign to tell which way
   * the user was stepping.
   */
  private int previousSpinnerValue = 1;
  private JPanel jPanel1 = new JPanel();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JCheckBox includeByWeekNoCheckBox = new JCheckBox();
  private JSpinner numberSpinner = new JSpinner();
  private SpinnerNumberModel numberSpinnerModel =
    new SpinnerNumberModel(previousSpinnerValue, -53, 53, 1);
  private JButton addButton = new JButton();
  private JButton removeButton = new JButton();

  /**
   * Errors while building the controls are printed rather than rethrown, so construction always
   * returns.
   */
  public ByWeekNoClause() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads only the first segment whose trimmed, upper-cased text starts with BYWEEKNO. For
   * "FREQ=YEARLY;BYWEEKNO=5, -1" weeks 5 and -1 are added, the box is ticked and the controls are
   * enabled. A null string, or one with no such segment, leaves the box clear and the controls
   * disabled.
   */
  public void initialise(String value) {
    includeByWeekNoCheckBox.setSelected(false);
    if (value != null) {
      String weeknoPart = null;
      String weekno = null;
      String[] clauses = value.split(";");

      for (String clause : clauses) {
        if (clause.trim().toUpperCase().startsWith("BYWEEKNO")) {
          weeknoPart = clause;
          break;
        }
      }

      if (weeknoPart != null) {
        int ix = weeknoPart.indexOf('=');
        // A segment with no '=', or with nothing after it such as "BYWEEKNO=", yields no values.
        if (ix >= 0 && ix != weeknoPart.length() - 1) {
          weekno = weeknoPart.substring(ix + 1).trim().toUpperCase();
        }
      }

      if (weekno != null) {
        String[] weeks = weekno.split(",");

        for (String week : weeks) {
          week = week.trim();
          // A piece that fails to parse, such as the empty one in "5,,7", is skipped. A piece that
          // parses but is out of range is dropped by addWeek, yet it still ticks the box.
          try {
            addWeek(Integer.valueOf(week));
            includeByWeekNoCheckBox.setSelected(true);
          } catch (Throwable t) {
            // ignore invalid value
          }
        }
      }
    }

    enableClause(includeByWeekNoCheckBox.isSelected());
  }

  /**
   * Accepts 1 to 53 and -53 to -1; zero and anything beyond 53 in either direction are dropped
   * without notice.
   */
  public void addWeek(int week) {
    if (week >= 1 && week <= 53 || week <= -1 && week >= -53) {
      weeks.add(week);
    }
  }

  public void removeWeek(int week) {
    weeks.remove(week);
  }

  /**
   * Returns the empty string when the box is clear or the set is empty. Otherwise the leading ';'
   * lets the text follow another clause, so weeks {10, -1, 5} give ";BYWEEKNO=-1, 5, 10". Clearing
   * the box hides the weeks but does not discard them.
   */
  public String getClauseString() {
    StringBuffer clause = new StringBuffer();
    if (includeByWeekNoCheckBox.isSelected()) {
      String delim = ";BYWEEKNO=";
      for (Integer week : weeks) {
        clause.append(delim);
        clause.append(week);
        delim = ", ";
      }
    }
    return clause.toString();
  }

  public String toString() {
    return getClauseString();
  }

  private void jbInit() throws Exception {
    jPanel1.setLayout(gridBagLayout1);
    includeByWeekNoCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_WEEK_NUMBER_TAB_INCLUDE"));
    includeByWeekNoCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        includeByWeekNoCheckBox_actionPerformed(e);
      }
    });
    numberSpinner.setMinimumSize(new Dimension(64, 19));
    numberSpinner.setPreferredSize(new Dimension(64, 19));
    numberSpinner.setModel(numberSpinnerModel);
    numberSpinnerModel.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          // 0 is not a valid week number: step over it in the direction of travel
          if (numberSpinnerModel.getNumber().intValue() == 0) {
            // Stepping down from 1 reaches 0 with a positive previous value, so the spinner moves
            // on to -1. Stepping up from -1 moves it on to 1. The setValue call re-enters this
            // listener with the new non-zero value.
            if (previousSpinnerValue > 0) {
              numberSpinnerModel.setValue(-1);
            } else {
              numberSpinnerModel.setValue(1);
            }
          }
          previousSpinnerValue = numberSpinnerModel.getNumber().intValue();
        }
      });
    addButton.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_ADD"));
    addButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addButton_actionPerformed(e);
      }
    });
    removeButton.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_REMOVE"));
    removeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeButton_actionPerformed(e);
      }
    });
    jPanel1.add(includeByWeekNoCheckBox,
                new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    jPanel1.add(numberSpinner,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    jPanel1.add(addButton,
                new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    // The Remove button takes all the spare width and height, which keeps the other controls
    // packed into the top-left corner.
    jPanel1.add(removeButton,
                new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    this.getViewport().add(jPanel1, null);
  }

  /**
   * The spinner's bounds and its zero skipping keep the value valid, so the set is filled directly
   * without going through addWeek. Nothing is fired when the week is already present.
   */
  private void addButton_actionPerformed(ActionEvent e) {
    int number = numberSpinnerModel.getNumber().intValue();
    if (weeks.add(number)) {
      firePropertyChange("CLAUSE_UPDATED", "BYWEEKNO", Integer.valueOf(number));
    }
  }

  private void removeButton_actionPerformed(ActionEvent e) {
    int number = numberSpinnerModel.getNumber().intValue();
    if (weeks.remove(number)) {
      firePropertyChange("CLAUSE_UPDATED", "BYWEEKNO", Integer.valueOf(number));
    }
  }

  private void enableClause(boolean enabled) {
    numberSpinner.setEnabled(enabled);
    addButton.setEnabled(enabled);
    removeButton.setEnabled(enabled);
  }

  /**
   * Disabling the controls leaves the set untouched, so ticking the box again brings back the same
   * weeks.
   */
  private void includeByWeekNoCheckBox_actionPerformed(ActionEvent e) {
    enableClause(includeByWeekNoCheckBox.isSelected());
    firePropertyChange("CLAUSE_UPDATED", "included", "BYWEEKNO");
  }
}
