/*
 * Edits the INTERVAL part of a repeat-interval string with a check box and a spinner bounded to 1
 * through 99. initialise sets the box and spinner from an existing string, and getClauseString
 * renders them. Ticking the box and changing the spinner's value both raise CLAUSE_UPDATED
 * property changes.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.scheduler.SchedulerArb;

public class IntervalClause extends JScrollPane implements RepeatIntervalPart {

  private static final int MAX_VALUE = 99;
  private static final int MIN_VALUE = 1;

  private JPanel intervalPanel = new JPanel();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JCheckBox includeCheckBox = new JCheckBox();
  private JLabel intervalLabel = new JLabel();
  private JSpinner intervalSpinner = new JSpinner();
  /**
   * These bounds are MIN_VALUE and MAX_VALUE, which setIntervalNumber checks as well.
   */
  private SpinnerNumberModel intervalModel = new SpinnerNumberModel(1, MIN_VALUE, MAX_VALUE, 1);

  public IntervalClause() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads only the first segment starting with INTERVAL. "FREQ=DAILY;INTERVAL=3" sets the spinner
   * to 3 and ticks the box. A null string, or one with no such segment, leaves the box clear and
   * the spinner disabled.
   */
  public void initialise(String value) {
    includeCheckBox.setSelected(false);
    if (value != null) {
      String intervalPart = null;
      String interval = null;
      String[] clauses = value.split(";");

      for (String clause : clauses) {
        if (clause.trim().toUpperCase().startsWith("INTERVAL")) {
          intervalPart = clause;
          break;
        }
      }

      if (intervalPart != null) {
        int ix = intervalPart.indexOf('=');
        if (ix >= 0 && ix != intervalPart.length() - 1) {
          interval = intervalPart.substring(ix + 1).trim().toUpperCase();
        }
      }

      if (interval != null) {
        try {
          // With "INTERVAL=150" the value is out of range, so setIntervalNumber keeps the
          // spinner's earlier value while the box is still ticked.
          setIntervalNumber(Integer.valueOf(interval));
          includeCheckBox.setSelected(true);
        } catch (Throwable t) {
          setIntervalNumber(Integer.valueOf(1));
        }
      }
    }
    enableClause(includeCheckBox.isSelected());
  }

  /**
   * A ticked box with the spinner at 2 gives ";INTERVAL=2", whose leading ';' lets it follow
   * another clause; an unticked box gives the empty string.
   */
  public String getClauseString() {
    if (includeCheckBox.isSelected()) {
      return ";INTERVAL=" + intervalModel.getNumber();
    }
    return "";
  }

  /**
   * Out-of-range values are ignored without notice rather than clamped.
   */
  public void setIntervalNumber(int interval) {
    if (interval < MIN_VALUE || interval > MAX_VALUE) {
      return;
    }
    intervalModel.setValue(interval);
  }

  public int getIntervalNumber() {
    return intervalModel.getNumber().intValue();
  }

  public String toString() {
    return getClauseString();
  }

  private void jbInit() throws Exception {
    intervalPanel.setLayout(gridBagLayout1);
    includeCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_INTERVAL_TAB_INCLUDE"));
    includeCheckBox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          includeCheckBox_actionPerformed(e);
        }
      });
    intervalLabel.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_INTERVAL_TAB_INTERVAL"));
    intervalSpinner.setModel(intervalModel);
    intervalModel.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          intervalModel_changed(e);
        }
      });

    intervalPanel.add(includeCheckBox,
                      new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                             GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    intervalPanel.add(intervalLabel,
                      new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    intervalPanel.add(intervalSpinner,
                      new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    this.getViewport().add(intervalPanel, null);
  }

  private void includeCheckBox_actionPerformed(ActionEvent e) {
    enableClause(includeCheckBox.isSelected());
    firePropertyChange("CLAUSE_UPDATED", "include", "INTERVAL");
  }
  
  /**
   * The model calls this only when its value actually changes, including changes made by
   * setIntervalNumber during initialise.
   */
  private void intervalModel_changed(ChangeEvent e) {
    firePropertyChange("CLAUSE_UPDATED", "INTERVAL_UPDATED", intervalModel.getNumber());
  }
  
  /**
   * The check box stays enabled so the clause can be switched back on.
   */
  private void enableClause(boolean enabled) {
    intervalLabel.setEnabled(enabled);
    intervalSpinner.setEnabled(enabled);
  }
}
