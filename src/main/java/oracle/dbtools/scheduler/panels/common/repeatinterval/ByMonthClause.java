/*
 * Edits the BYMONTH part of a repeat-interval string through a scrollable panel with an include
 * check box and twelve month check boxes laid out in two columns. The selected months are held
 * only in the month boxes' selected state. initialise, addMonth and removeMonth tick or clear the
 * boxes by a zero-based index, and getClauseString reads them back in calendar order. Three things
 * share that index: the Month enum's ordinals, the order of monthCheckBoxes, and the int taken by
 * addMonth and removeMonth, so all three must line up. Clicks on the boxes fire CLAUSE_UPDATED
 * property changes, while selection made through these methods fires none.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dbtools.scheduler.SchedulerArb;

/**
 * 
 * The By Month clause of the repeat interval wizard.
 *
 */
public class ByMonthClause
  extends JScrollPane
  implements RepeatIntervalPart {
	/**
	 * The constant order must match monthCheckBoxes, because getClauseString maps box i to
	 * Month.values()[i] and the enum overloads pass ordinal(). These names are both what the
	 * clause emits and what addMonth(String) accepts.
	 */
	public enum Month {JAN, FEB, MAR, APR, MAY, JUN, 
	                   JUL, AUG, SEP, OCT, NOV, DEC};
	
	private JCheckBox includeByMonthCheckBox = new JCheckBox();
	private JCheckBox jCheckBox1 = new JCheckBox();
	private JPanel monthPanel = new JPanel();
	private JCheckBox jCheckBox2 = new JCheckBox();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JCheckBox janCheckBox = new JCheckBox();
	private JCheckBox febCheckBox = new JCheckBox();
	private JCheckBox marCheckBox = new JCheckBox();
	private JCheckBox aprCheckBox = new JCheckBox();
	private JCheckBox mayCheckBox = new JCheckBox();
	private JCheckBox junCheckBox = new JCheckBox();
	private JCheckBox julCheckBox = new JCheckBox();
	private JCheckBox augCheckBox = new JCheckBox();
	private JCheckBox sepCheckBox = new JCheckBox();
	private JCheckBox octCheckBox = new JCheckBox();
	private JCheckBox novCheckBox = new JCheckBox();
	private JCheckBox decCheckBox = new JCheckBox();
	
	/**
	 * Index 0 is January and index 11 is December, so reordering this array changes which month
	 * name each box emits.
	 */
	private JCheckBox[] monthCheckBoxes = {janCheckBox, febCheckBox, marCheckBox, aprCheckBox, mayCheckBox, junCheckBox,
	      julCheckBox, augCheckBox, sepCheckBox, octCheckBox, novCheckBox, decCheckBox};
	
	/**
	 * Construct a new By Month clause. 
	 */
	public ByMonthClause() {
		super();
		try {
			// A layout failure is printed and swallowed, so construction still completes.
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception {
		includeByMonthCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_MONTH_TAB_INCLUDE"));
		includeByMonthCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				includeByMonthCheckBox_actionPerformed(e);
			}
		});
		jCheckBox1.setText("jCheckBox1");
		monthPanel.setLayout(gridBagLayout2);
		jCheckBox2.setText("jCheckBox2");
		janCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_MONTH_TAB_JANUARY"));
		janCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				janCheckBox_actionPerformed(e);
			}
		});
		febCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_MONTH_TAB_FEBRUARY"));
		febCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				febCheckBox_actionPerformed(e);
			}
		});
		marCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_MONTH_TAB_MARCH"));
		marCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				marCheckBox_actionPerformed(e);
			}
		});
		aprCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_MONTH_TAB_APRIL"));
		aprCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				aprCheckBox_actionPerformed(e);
			}
		});
		mayCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_MONTH_TAB_MAY"));
		mayCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mayCheckBox_actionPerformed(e);
			}
		});
		junCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_MONTH_TAB_JUNE"));
		junCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				junCheckBox_actionPerformed(e);
			}
		});
		julCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_MONTH_TAB_JULY"));
		julCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				julCheckBox_actionPerformed(e);
			}
		});
		augCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_MONTH_TAB_AUGUST"));
		augCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				augCheckBox_actionPerformed(e);
			}
		});
		sepCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_MONTH_TAB_SEPTEMBER"));
		sepCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sepCheckBox_actionPerformed(e);
			}
		});
		octCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_MONTH_TAB_OCTOBER"));
		octCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				octCheckBox_actionPerformed(e);
			}
		});
		novCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_MONTH_TAB_NOVEMBER"));
		novCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				novCheckBox_actionPerformed(e);
			}
		});
		decCheckBox.setText(SchedulerArb.get("REPEAT_INTERVAL_CLAUSE_BY_MONTH_TAB_DECEMBER"));
		decCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				decCheckBox_actionPerformed(e);
			}
		});
		// The include box spans both columns on row 0. January to June fill rows 1 to 6 of column
		// 0, and July to December fill rows 1 to 6 of column 1.
		this.getViewport().add(monthPanel, null);
		monthPanel.add(includeByMonthCheckBox,  	new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		monthPanel.add(janCheckBox,  	new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		monthPanel.add(febCheckBox,  	new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		monthPanel.add(marCheckBox,  	new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		monthPanel.add(aprCheckBox,  	new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		monthPanel.add(mayCheckBox,  	new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		// June and December have weighty 1.0 and a NORTHWEST anchor, so spare vertical space falls
		// below the last row and the grid stays at the top.
		monthPanel.add(junCheckBox,  	new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		monthPanel.add(julCheckBox,  	new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		monthPanel.add(augCheckBox,  	new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		monthPanel.add(sepCheckBox,  	new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		monthPanel.add(octCheckBox,  	new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		monthPanel.add(novCheckBox,  	new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		monthPanel.add(decCheckBox,  	new GridBagConstraints(1, 6, 1, 1, 1.0, 1.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
	}

	/**
	 * This fires both when the box is ticked and when it is cleared. The new value names the month
	 * but not its state, which must be read from the box, for example through getClauseString.
	 */
	private void janCheckBox_actionPerformed(ActionEvent e) {
		firePropertyChange("CLAUSE_UPDATED", "BYMONTH_UPDATED", Month.JAN);		
	}

	private void febCheckBox_actionPerformed(ActionEvent e) {
		firePropertyChange("CLAUSE_UPDATED", "BYMONTH_UPDATED", Month.FEB);
		
	}

	private void marCheckBox_actionPerformed(ActionEvent e) {
		firePropertyChange("CLAUSE_UPDATED", "BYMONTH_UPDATED", Month.MAR);
		
	}

	private void aprCheckBox_actionPerformed(ActionEvent e) {
		firePropertyChange("CLAUSE_UPDATED", "BYMONTH_UPDATED", Month.APR);
		
	}

	private void mayCheckBox_actionPerformed(ActionEvent e) {
		firePropertyChange("CLAUSE_UPDATED", "BYMONTH_UPDATED", Month.MAY);
		
	}

	private void junCheckBox_actionPerformed(ActionEvent e) {
		firePropertyChange("CLAUSE_UPDATED", "BYMONTH_UPDATED", Month.JUN);
		
	}

	private void julCheckBox_actionPerformed(ActionEvent e) {
		firePropertyChange("CLAUSE_UPDATED", "BYMONTH_UPDATED", Month.JUL);
		
	}

	private void augCheckBox_actionPerformed(ActionEvent e) {
		firePropertyChange("CLAUSE_UPDATED", "BYMONTH_UPDATED", Month.AUG);
		
	}

	private void sepCheckBox_actionPerformed(ActionEvent e) {
		firePropertyChange("CLAUSE_UPDATED", "BYMONTH_UPDATED", Month.SEP);
		
	}

	private void octCheckBox_actionPerformed(ActionEvent e) {
		firePropertyChange("CLAUSE_UPDATED", "BYMONTH_UPDATED", Month.OCT);
		
	}

	private void novCheckBox_actionPerformed(ActionEvent e) {
		firePropertyChange("CLAUSE_UPDATED", "BYMONTH_UPDATED", Month.NOV);
		
	}

	private void decCheckBox_actionPerformed(ActionEvent e) {
		firePropertyChange("CLAUSE_UPDATED", "BYMONTH_UPDATED", Month.DEC);
		
	}

	/**
	 * Clearing the include box disables the month boxes but keeps their selection, so ticking it
	 * again restores the same months.
	 */
	private void includeByMonthCheckBox_actionPerformed(ActionEvent e) {
		enableClause(includeByMonthCheckBox.isSelected());

		firePropertyChange("CLAUSE_UPDATED", "include", "BYMONTH");
	}
  
  /**
   * Initialise the clause from the given string of parameters or if none
   * is supplied, the default parameters for the panel.
   *  
   * @param parameters Parameters string. 
   */
  public void initialise(String parameters) {
    // The box is ticked below only when a value is accepted as a number or as a month name.
    includeByMonthCheckBox.setSelected(false);
    
    if (parameters != null) {
      String[] clauses = parameters.split(";");
      
      String valuesString = null;
      String clause = null;
      
      for (String clause2 : clauses) {
	String name = clause2.trim().toUpperCase();
	// BYMONTHDAY shares the BYMONTH prefix but is a different clause
	if (name.startsWith("BYMONTH") && !name.startsWith("BYMONTHDAY")) {
	  // The first matching clause wins. In "FREQ=YEARLY;BYMONTHDAY=1;BYMONTH=3", the BYMONTHDAY
	  // clause is skipped and BYMONTH=3 is used.
	  clause = clause2;
	  break;
	}
      }
      
      if (clause != null) {
	int equals = clause.indexOf('=');
	
	// The '=' must be present and not the last character, so "BYMONTH=" gives no values.
	if (equals >= 0 && equals != clause.length() - 1) {
	  // Upper-casing lets names in any case match the enum, so "jan" becomes JAN.
	  valuesString = clause.substring(equals + 1).trim().toUpperCase();
	}
      }
      
      if (valuesString != null) {
	String[] values = valuesString.split(",");
        
	for (String value2 : values) {
	  String value = value2.trim();
          
	  // Numbers are month numbers: 1 selects JAN, 12 selects DEC, and 0 or 13 is ignored. The
	  // include box is still ticked for any integer, whether or not it is in range.
	  try {
            // Try parsing as a number    	    
	    addMonth(Integer.valueOf(value).intValue() - 1);
	    includeByMonthCheckBox.setSelected(true);
	  }
	  catch (Throwable error) {
	      // The text must be an exact constant name: "MAR" ticks March, while "MARCH" makes
	      // Month.valueOf throw. The value is then skipped and the include box is not ticked for
	      // it.
	      try {
                // Failing parsing the month as a number, try 
                // parsing as a month abbreviation    	    
	        addMonth(value);
		includeByMonthCheckBox.setSelected(true);
            }
            catch (Throwable error2) {
	        // Ignore the error, simply do not add any values which 
                // are not valid.
            }
          }
	}
      }
    }
    
    // Brings the month boxes in line with the box state decided above.
    enableClause(includeByMonthCheckBox.isSelected());
  }
    
  /**
   * Add the given month to the list of months. 
   * 
   * @param month Month to add. 
   */
  public void addMonth(Month month) {
    // Delegates by ordinal, so JAN becomes index 0.
    addMonth(month.ordinal());
  }
  
  /**
   * Add the given month to the list of months. 
   * 
   * @param monthName Name of the month to add. 
   */
  public void addMonth(String monthName) {
    // Month.valueOf is case-sensitive and accepts only constant names such as "FEB". Any other
    // text throws IllegalArgumentException.
    addMonth(Month.valueOf(monthName));
  }
  
  /**
   * Add the given month to the list of months. 
   * 
   * @param month Number of the month to add. 
   */
  public void addMonth(int month) {
    // The index is zero-based, so calendar numbers must be reduced by one first, as initialise
    // does. Indexes outside 0 to 11 are ignored. setSelected fires no ActionEvent, so no
    // CLAUSE_UPDATED is raised.
    if (month >= 0 && month < 12) {
      monthCheckBoxes[month].setSelected(true);
    }
  }
  
  /**
   * Remove the given month from the list of months. 
   * 
   * @param monthName Name of the month to remove. 
   */
  public void removeMonth(String monthName) {
    // Accepts only exact constant names, as addMonth(String) does.
    removeMonth(Month.valueOf(monthName));
  }
  
  /**
   * Remove the given month from the list of months. 
   * 
   * @param month Month to remove. 
   */
  public void removeMonth(Month month) {
    removeMonth(month.ordinal());
  }
  
  /**
   * Remove the given month from the list of months. 
   * 
   * @param month Number of the month to remove. 
   */
  public void removeMonth(int month) {
    // Clearing an index outside 0 to 11, or a box that is already unticked, has no effect.
    if (month >= 0 && month < 12) {
      monthCheckBoxes[month].setSelected(false);
    }
  }
    
  /**
   * Get the repeat interval string for the listed months.
   *  
   * @return Repeat interval string. 
   */
  public String getClauseString() {
    StringBuffer clause = new StringBuffer();
    
    // With the box ticked and March and January selected, this yields ";BYMONTH=JAN,MAR". Months
    // come out in calendar order whatever order they were ticked, and as names even when parsed
    // from numbers. The result is empty when the box is unticked or no month is selected.
    if (includeByMonthCheckBox.isSelected()) {
      String delimiter = ";BYMONTH=";
      for (int i = 0; i < monthCheckBoxes.length; i++) {
	if (monthCheckBoxes[i].isSelected()) {
	  clause.append(delimiter);
	  clause.append(Month.values()[i]);
	  delimiter = ",";
	}
      }
    }
    return clause.toString();
  }
  
  private void enableClause(boolean enabled) {
    // The include box is left as it is, so it stays usable while the months are disabled.
    janCheckBox.setEnabled(enabled);
    febCheckBox.setEnabled(enabled);
    marCheckBox.setEnabled(enabled);
    aprCheckBox.setEnabled(enabled);
    mayCheckBox.setEnabled(enabled);
    junCheckBox.setEnabled(enabled);
    julCheckBox.setEnabled(enabled);
    augCheckBox.setEnabled(enabled);
    sepCheckBox.setEnabled(enabled);
    octCheckBox.setEnabled(enabled);
    novCheckBox.setEnabled(enabled);
    decCheckBox.setEnabled(enabled);
  }
	
  /**
   * Get a String representation of the clause. 
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return getClauseString();
  }
}
