/*
 * Shows the FREQ part of a repeat-interval string as a combo box of the seven Frequency constants,
 * with YEARLY selected at first. initialise picks the frequency out of an existing string, setFreq
 * and getFreq write and read the combo box model's selection, and getClauseString renders that
 * selection. A change of selection, whether made by the user or through setFreq, reaches the combo
 * box's action listener and goes out as a CLAUSE_UPDATED property change.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import oracle.dbtools.scheduler.SchedulerArb;

public class FreqClause extends JScrollPane implements RepeatIntervalPart {
  public enum Frequency {
    YEARLY,
    MONTHLY,
    WEEKLY,
    DAILY,
    HOURLY,
    MINUTELY,
    SECONDLY
  }
  private JPanel freqPanel = new JPanel();
  private Frequency currentFrequency = Frequency.YEARLY;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private transient JRadioButton predefinedFreqRadioButton = new JRadioButton();
  private JComboBox predefinedFreqComboBox = new JComboBox();
  /**
   * The model holds the chosen frequency; getFreq reads it back from here.
   */
  private transient ComboBoxModel predefinedFreqModel =
    new DefaultComboBoxModel(new Object[] { Frequency.YEARLY, Frequency.MONTHLY, Frequency.WEEKLY,
                                            Frequency.DAILY, Frequency.HOURLY, Frequency.MINUTELY,
                                            Frequency.SECONDLY });
  private JRadioButton userDefinedFreqRadioButton = new JRadioButton();
  private JComboBox userDefinedFreqComboBox = new JComboBox();
  private JLabel frequencyLabel = new JLabel();

  public FreqClause() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    freqPanel.setLayout(gridBagLayout1);
    predefinedFreqRadioButton.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_FREQUENCY_TAB_PREDEFINED"));
    predefinedFreqRadioButton.setSelected(true);
    predefinedFreqRadioButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        predefinedFreqRadioButton_actionPerformed(e);
      }
    });
    // Selection changes made later through the model, as setFreq makes them, also reach this
    // listener, so they are announced too.
    predefinedFreqComboBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        predefinedFreqComboBox_actionPerformed(e);
      }
    });
    predefinedFreqComboBox.setModel(predefinedFreqModel);
    userDefinedFreqRadioButton.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_FREQUENCY_TAB_USER_DEFINED"));
    userDefinedFreqRadioButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        userDefinedFreqRadioButton_actionPerformed(e);
      }
    });
    frequencyLabel.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_FREQUENCY_TAB_FREQUENCY"));
    freqPanel.add(frequencyLabel,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0,
                                               0));
    freqPanel.add(predefinedFreqComboBox,
                        new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0,
                                               0));
    this.getViewport().add(freqPanel, null);
  }

  /**
   * Reads only the first segment starting with FREQ. A value that is not a constant falls back to
   * YEARLY, so "FREQ=FORTNIGHTLY" selects YEARLY. A null string, or one without a usable FREQ
   * value, leaves the current selection as it is.
   */
  public void initialise(String value) {
    if (value != null) {
      String freqPart = null;
      String freq = null;
      String[] clauses = value.split(";");

      for (String clause : clauses) {
        if (clause.trim().toUpperCase().startsWith("FREQ")) {
          freqPart = clause;
          break;
        }
      }

      if (freqPart != null) {
        int ix = freqPart.indexOf('=');
        if (ix >= 0 && ix != freqPart.length() - 1) {
          freq = freqPart.substring(ix + 1).trim().toUpperCase();
        }
      }

      if (freq != null) {
        Frequency frequency;

        try {
          // valueOf matches names exactly, which is why the text was upper-cased first;
          // "freq=weekly" still selects WEEKLY.
          frequency = Frequency.valueOf(freq);
        } catch (Throwable t) {
          frequency = Frequency.YEARLY;
        }
        setFreq(frequency);
      }
    }
  }

  public void setFreq(Frequency frequency) {
    predefinedFreqModel.setSelectedItem(frequency);
  }

  public Frequency getFreq() {
    return (Frequency)predefinedFreqModel.getSelectedItem();
  }

  /**
   * Has no leading ';', unlike the other clause strings, so it can open the string that they are
   * appended to. WEEKLY gives "FREQ=WEEKLY".
   */
  public String getClauseString() {
    return "FREQ=" + getFreq();
  }

  public String toString() {
    return getClauseString();
  }

  /**
   * Each radio handler enables or disables its own combo box to match that radio's selection.
   */
  private void predefinedFreqRadioButton_actionPerformed(ActionEvent e) {
    predefinedFreqComboBox.setEnabled(predefinedFreqRadioButton.getModel().isSelected());
  }

  private void userDefinedFreqRadioButton_actionPerformed(ActionEvent e) {
    userDefinedFreqComboBox.setEnabled(userDefinedFreqRadioButton.getModel().isSelected());
  }

  private void predefinedFreqComboBox_actionPerformed(ActionEvent e) {
    firePropertyChange("CLAUSE_UPDATED", "FREQ", getFreq());
  }
}
