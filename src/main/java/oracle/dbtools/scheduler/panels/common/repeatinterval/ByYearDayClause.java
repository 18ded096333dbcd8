/*
 * Edits the BYYEARDAY part of a repeat-interval string. A check box switches the part on, a
 * spinner picks a day of the year from -366 to 366, and the Add and Remove buttons change a sorted
 * set of days. initialise parses an existing string into the set and the box, and getClauseString
 * turns them back into text. Changes made through the controls are announced as CLAUSE_UPDATED
 * property changes.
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

public class ByYearDayClause extends JScrollPane implements RepeatIntervalPart {
  /**
   * These bounds feed the spinner and addYearDay.
   */
  private static final int MAX_VALUE = 366;
  private static final int MIN_VALUE = -366;
  /**
   * A TreeSet, so days are emitted in ascending numeric order and a repeated day is stored only
   * once.
   */
  private Set<Integer> yearDays = new TreeSet<Integer>();
  /**
   * The spinner's last settled value, whose sign tells the zero-skipping listener which way the
   * user was stepping.
   */
  private int previousSpinnerValue = 1;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JPanel byYeardayPanel = new JPanel();

  private JCheckBox includeByYearDayCheckBox = new JCheckBox();
  private JSpinner numberSpinner = new JSpinner();
  private SpinnerNumberModel numberSpinnerModel =
    new SpinnerNumberModel(previousSpinnerValue, MIN_VALUE, MAX_VALUE, 1);
  private JButton addButton = new JButton();
  private JButton removeButton = new JButton();

  /**
   * Failures in jbInit are printed and swallowed, so the component is still created.
   */
  public ByYearDayClause() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads only the first segment whose trimmed, upper-cased text starts with BYYEARDAY.
   * "FREQ=YEARLY;BYYEARDAY=1,-1" adds days 1 and -1 and ticks the box. Without such a segment, or
   * with a null string, the box is left clear and the spinner and buttons are disabled.
   */
  public void initialise(String value) {
    includeByYearDayCheckBox.setSelected(false);
    if (value != null) {
      String yearDayPart = null;
      // This local hides the field of the same name; addYearDay still writes to the field.
      String yearDays = null;
      String[] clauses = value.split(";");

      for (String clause : clauses) {
        if (clause.trim().toUpperCase().startsWith("BYYEARDAY")) {
          yearDayPart = clause;
          break;
        }
      }

      if (yearDayPart != null) {
        int ix = yearDayPart.indexOf('=');
        // An '=' in last place, as in "BYYEARDAY=", leaves no value text to parse.
        if (ix >= 0 && ix != yearDayPart.length() - 1) {
          yearDays = yearDayPart.substring(ix + 1).trim().toUpperCase();
        }
      }

      if (yearDays != null) {
        String[] yearDayArray = yearDays.split(",");

        for (String yearDay : yearDayArray) {
          yearDay = yearDay.trim();
          // Pieces that are not integers are ignored. Integers outside the range tick the box even
          // though addYearDay does not store them, so "BYYEARDAY=400" ends with the box ticked and
          // no days.
          try {
            addYearDay(Integer.valueOf(yearDay));
            includeByYearDayCheckBox.setSelected(true);
          } catch (Throwable t) {
            // ignore invalid value
          }
        }
      }
    }

    enableClause(includeByYearDayCheckBox.isSelected());
  }

  /**
   * Zero and values beyond 366 in either direction are rejected silently; -366 to -1 and 1 to 366
   * are kept.
   */
  public void addYearDay(int yearDay) {
    if (yearDay >= 1 && yearDay <= MAX_VALUE || yearDay <= -1 && yearDay >= MIN_VALUE) {
      yearDays.add(yearDay);
    }
  }

  public void removeYearDay(int yearDay) {
    yearDays.remove(yearDay);
  }

  /**
   * Produces nothing unless the box is ticked and at least one day is held. Days {100, 1, -1}
   * render as ";BYYEARDAY=-1,1,100", with no space after each comma.
   */
  public String getClauseString() {
    StringBuffer clause = new StringBuffer();
    if (includeByYearDayCheckBox.isSelected()) {
      String delim = ";BYYEARDAY=";
      for (Integer yearDay : yearDays) {
        clause.append(delim);
        clause.append(yearDay);
        delim = ",";
      }
    }
    return clause.toString();
  }

  public String toString() {
    return getClauseString();
  }

  private void jbInit() throws Exception {
    byYeardayPanel.setLayout(gridBagLayout1);
    includeByYearDayCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_YEAR_DAY_TAB_INCLUDE"));
    includeByYearDayCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        includeByYearDayCheckBox_actionPerformed(e);
      }
    });
    numberSpinner.setMinimumSize(new Dimension(64, 19));
    numberSpinner.setPreferredSize(new Dimension(64, 19));
    numberSpinner.setModel(numberSpinnerModel);
    numberSpinnerModel.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          // 0 is not a valid year day: step over it in the direction of travel
          if (numberSpinnerModel.getNumber().intValue() == 0) {
            // A positive previous value means the user came down from 1, so the spinner skips to
            // -1. Otherwise the user came up from -1 and it skips to 1. The nested setValue runs
            // this listener again with a non-zero value.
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
    byYeardayPanel.add(includeByYearDayCheckBox,
                       new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0,
                                              0));
    byYeardayPanel.add(numberSpinner,
                       new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0,
                                              0));
    byYeardayPanel.add(addButton,
                       new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0,
                                              0));
    // Giving the last cell all the extra weight pins the check box, spinner and Add button to the
    // top-left.
    byYeardayPanel.add(removeButton,
                       new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0,
                                              0));
    this.getViewport().add(byYeardayPanel, null);
  }

  /**
   * Adds straight to the set, because the spinner cannot hold 0 or an out-of-range value. A day
   * already present causes no event.
   */
  private void addButton_actionPerformed(ActionEvent e) {
    int number = numberSpinnerModel.getNumber().intValue();
    if (yearDays.add(number)) {
      firePropertyChange("CLAUSE_UPDATED", "BYYEARDAY", Integer.valueOf(number));
    }
  }

  /**
   * Fires only when the day was actually in the set.
   */
  private void removeButton_actionPerformed(ActionEvent e) {
    int number = numberSpinnerModel.getNumber().intValue();
    if (yearDays.remove(number)) {
      firePropertyChange("CLAUSE_UPDATED", "BYYEARDAY", Integer.valueOf(number));
    }
  }

  private void enableClause(boolean enabled) {
    numberSpinner.setEnabled(enabled);
    addButton.setEnabled(enabled);
    removeButton.setEnabled(enabled);
  }

  /**
   * Unticking only disables the controls and hides the days in getClauseString; the set keeps
   * them.
   */
  private void includeByYearDayCheckBox_actionPerformed(ActionEvent e) {
    enableClause(includeByYearDayCheckBox.isSelected());
    firePropertyChange("CLAUSE_UPDATED", "included", "BYYEARDAY");
  }
}
