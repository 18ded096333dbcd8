/*
 * Shows a program's arguments in a four-column table (name, data type, default, in/out), with add
 * and delete buttons and buttons that move the selected argument to the first, previous, next or
 * last position. Cell edits and button actions go to the controller; the panel never changes the
 * argument list itself. Changes come back through serviceProperty, which fires table model events
 * so the JTable repaints from the shared arguments list. The button panels appear only when the
 * type is EXECUTABLE and the panel type is UPDATE or CREATE. configurePanel reapplies this rule
 * whenever either value changes.
 */
package oracle.dbtools.scheduler.panels.program;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import oracle.bali.ewt.button.PushButton;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelModel.ProgramArgument;

public class ProgramArgumentPanel extends JPanel {

	public static final String              PROGRAM_TYPE = "programType";
	/**
	 * Starts as UPDATE, so calling setPanelType(UPDATE) on a new panel returns early without
	 * running configurePanel.
	 */
	private PanelType                       panelType = PanelType.UPDATE;
	private ProgramPropertyPanelController controller;
	private ProgramPropertyPanelModel   model;
	/**
	 * Set only while refresh runs. The position-button handlers check it inside the model lock and
	 * do nothing while it is true.
	 */
	private boolean refreshing = false;
    private ProgArgListSelectionListener     progArgListSelectionListener = new ProgArgListSelectionListener();

	
	/**
	 * The list the table model reads by row index, replaced through setArguments. It may be null,
	 * in which case getRowCount reports zero rows.
	 */
	private List<ProgramArgument> arguments;
	private ProgramArgumentTableModel tableModel = new ProgramArgumentTableModel();

	/**
	 * Any property name in this set makes serviceProperty return before dispatching.
	 */
	private Set<String>                     ignoreNotificationList = new TreeSet();
	private JScrollPane  argumentScrollPane      = new JScrollPane();
	private JTable       argumentTable           = new JTable();
	private JPanel       buttonPanel             = new JPanel();
	private JButton      addButton          = new PushButton();
	private GridBagLayout gridBagLayout1          = new GridBagLayout();
	private JButton      deleteButton          = new PushButton();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel       positionButtonPanel     = new JPanel();
	private GridBagLayout gridBagLayout2          = new GridBagLayout();
	private JButton      firstButton          = new PushButton();
	private JButton      prevButton           = new JButton();
	private JButton      nextButton           = new JButton();
	private JButton      lastButton           = new JButton();
	
	/**
	 * Editor for the Data Type column (column 1). Its choices are filled in only by refresh, so
	 * before refresh runs the drop-down is empty.
	 */
	private JComboBox    argumentTypeComboBox    = new JComboBox();
	private DefaultCellEditor argumentTypeCellEditor =  new DefaultCellEditor(argumentTypeComboBox);
	
	/**
	 * Editor for the In/Out column (column 3), filled by refresh with IN and OUT.
	 */
	private JComboBox    argumentInOutComboBox    = new JComboBox();
	private DefaultCellEditor argumentInOutCellEditor =  new DefaultCellEditor(argumentInOutComboBox);
	
	public ProgramArgumentPanel() {
		try {
			jbInit();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Keeps the navigation and delete buttons in step with the selected row. For example, with 3
	 * rows and row 2 selected, first and previous are enabled while next and last are disabled. In
	 * VIEW mode it returns and leaves the buttons as they were.
	 */
	private class ProgArgListSelectionListener implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent arg0) {
			if(panelType == PanelType.VIEW) {
				return;
			}
			// Is -1 when nothing is selected, which disables all five buttons.
			int position = argumentTable.getSelectedRow();
			if(position >= 0) {
				firstButton.setEnabled(position != 0);
				prevButton.setEnabled(position != 0);
				nextButton.setEnabled(position < tableModel.getRowCount()-1);
				lastButton.setEnabled(position < tableModel.getRowCount()-1);
				deleteButton.setEnabled(true);
			} else {
				firstButton.setEnabled(false);
				prevButton.setEnabled(false);
				nextButton.setEnabled(false);
				lastButton.setEnabled(false);
				deleteButton.setEnabled(false);
			}
		}
	}

	
	/**
	 * Builds and lays out the components. The model is set before the column editors are attached
	 * because JTable creates its columns from the model; columns 1 and 3 exist only after
	 * setModel.
	 */
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		addButton.setName("addButton");
		deleteButton.setName("deleteButton");
		argumentTable.setName("argumentTable");
		// Attached before any rows exist, so the button states follow every later selection
		// change.
		argumentTable.getSelectionModel().addListSelectionListener(progArgListSelectionListener);
		firstButton.setName("firstButton");

		argumentTable.setPreferredScrollableViewportSize(new Dimension(100, 100));

		buttonPanel.setLayout(gridBagLayout1);

		addButton.setText(SchedulerArb.getString("PROGRAMARGPANEL_ADD_BUTTON"));
		addButton.setToolTipText(SchedulerArb.getString("PROGRAMARGPANEL_ADD_BUTTON_TOOLTIP"));

		addButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				addButton_actionPerformed(e);
			}
		});

		// Stays disabled until the selection listener sees a selected row.
		deleteButton.setEnabled(false);
		deleteButton.setText(SchedulerArb.getString("PROGRAMARGPANEL_DELETE_BUTTON"));
		deleteButton.setToolTipText(SchedulerArb.getString("PROGRAMARGPANEL_DELETE_BUTTON_TOOLTIP"));	
		deleteButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				deleteButton_actionPerformed(e);
			}
		});

		positionButtonPanel.setLayout(gridBagLayout2);
	    firstButton.setText(null);
	    // The icon path comes from a resource string and is resolved relative to
	    // ProgramPropertyPanel's class, not this one.
	    URL filePath = ProgramPropertyPanel.class.getResource(SchedulerArb.getString("PROGRAMARGPANEL_FIRST_ICON"));
	    firstButton.setIcon(new ImageIcon(filePath));
	    firstButton.setMargin(new Insets(1, 1, 1, 1));
	    firstButton.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	          firstButton_actionPerformed(e);
	        }
	      });

	    prevButton.setText(null);
	    URL filePath2 = ProgramPropertyPanel.class.getResource(SchedulerArb.getString("PROGRAMARGPANEL_PREV_ICON"));
	    prevButton.setIcon(new ImageIcon(filePath2));
	    prevButton.setMargin(new Insets(1, 1, 1, 1));
	    prevButton.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	          prevButton_actionPerformed(e);
	        }
	      });

	    nextButton.setText(null);
	    URL filePath3 = ProgramPropertyPanel.class.getResource(SchedulerArb.getString("PROGRAMARGPANEL_NEXT_ICON"));
	    nextButton.setIcon(new ImageIcon(filePath3));
	    nextButton.setMargin(new Insets(1, 1, 1, 1));
	    nextButton.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	          nextButton_actionPerformed(e);
	        }
	      });

	    lastButton.setText(null);
	    URL filePath4 = ProgramPropertyPanel.class.getResource(SchedulerArb.getString("PROGRAMARGPANEL_LAST_ICON"));
	    lastButton.setIcon(new ImageIcon(filePath4));
	    lastButton.setMargin(new Insets(1, 1, 1, 1));
	    lastButton.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	          lastButton_actionPerformed(e);
	        }
	      });
		
		// Makes the table stop an active cell edit when focus leaves it, for example when the user
		// clicks one of the buttons.
		argumentTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		argumentTable.setModel(tableModel);
		argumentTable.getColumnModel().getColumn(1).setCellEditor(argumentTypeCellEditor);
		argumentTable.getColumnModel().getColumn(3).setCellEditor(argumentInOutCellEditor);
		// Single selection means every handler acts on the one row returned by getSelectedRow.
		argumentTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		buttonPanel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		buttonPanel.add(deleteButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		argumentScrollPane.getViewport().add(argumentTable, null);

		// Both button panels start out visible; configurePanel later removes them and adds them
		// back only for executable programs in UPDATE or CREATE mode.
		this.add(argumentScrollPane, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
		
		positionButtonPanel.add(firstButton, 
	              new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
		positionButtonPanel.add(prevButton, 
		              new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
		positionButtonPanel.add(nextButton, 
		              new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
		positionButtonPanel.add(lastButton, 
		              new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
		this.add(positionButtonPanel, BorderLayout.WEST);
		this.add(argumentScrollPane, BorderLayout.CENTER);
	}

	public void setController(ProgramPropertyPanelController controller) {
		this.controller = controller;
	}

	/**
	 * Calling refresh here refills both combo-box editors as soon as a model is attached.
	 */
	public void setModel(ProgramPropertyPanelModel model) {
		this.model = model;
		refresh();
	}
	
	/**
	 * A repeated value returns early; otherwise the layout is rebuilt for the new mode.
	 */
	public void setPanelType(PanelType panelType) {
		if(this.panelType == panelType)
			return;
		this.panelType = panelType;
		configurePanel();
	}
	
	/**
	 * Removes both button panels first, so repeated calls never add them twice. A null or
	 * non-EXECUTABLE type (compared case-insensitively) returns with the panels removed, and so
	 * does VIEW mode. The finally block calls validate on every path, including the early return,
	 * so the layout change always takes effect.
	 */
	public void configurePanel() {
		try {
			remove(buttonPanel);
			remove(positionButtonPanel);
			if(getType() == null || !getType().equalsIgnoreCase("EXECUTABLE"))
				return;
		 	switch(this.panelType) {
		 		case UPDATE:
		        case CREATE:
					add(buttonPanel, BorderLayout.SOUTH);
					add(positionButtonPanel, BorderLayout.WEST);	 
		 		break;
		 	}
		} finally {
	 		this.validate();
		}
	}
	
	/**
	 * The table model replaces the list and fires a whole-table change event.
	 */
	public void setArguments(List<ProgramArgument> arguments) {
		tableModel.setArguments(arguments);
	}
		
	/**
	 * Disables the four position buttons and rebuilds both combo boxes from scratch. The
	 * refreshing flag is set for the whole run and cleared in finally, even on the early return.
	 */
	public void refresh() {
		refreshing = true;
		try {
			firstButton.setEnabled(false);
			prevButton.setEnabled(false);
		    nextButton.setEnabled(false);
		    lastButton.setEnabled(false);
			argumentTypeComboBox.removeAllItems();
			// The Data Type choices come from a static list on the model class, so they do not
			// depend on which model is attached.
			for(String argument_type: ProgramPropertyPanelModel.getExecutable_argument_types()) {
				argumentTypeComboBox.addItem(argument_type);
			}

			argumentInOutComboBox.removeAllItems();
			// These two strings match what getValueAt returns for column 3 and what setValueAt
			// maps back to a boolean.
			argumentInOutComboBox.addItem("IN");
			argumentInOutComboBox.addItem("OUT");

			if(model == null)
				return;
		} finally {
			refreshing = false;
		}
	}
	 
	/**
	 * Turns model notifications into table events. For argument_added and argument_deleted, the
	 * event's new value is the row index, and a non-Integer value is ignored. For example,
	 * argument_added with 2 fires an INSERT for row 2 only. Clearing or repositioning fires a
	 * whole-table change, because any row may have moved. Anything thrown is logged at SEVERE and
	 * not rethrown.
	 */
	protected void serviceProperty(PropertyChangeEvent propertyChangeEvent) {
		try {
			if(ignoreNotificationList.contains(propertyChangeEvent.getPropertyName()))
				return;
			
			if(propertyChangeEvent.getPropertyName().equals("argument_added")) {
				if (!(propertyChangeEvent.getNewValue() instanceof Integer))
					return;
				Integer argumentIndex = (Integer)propertyChangeEvent.getNewValue();
				TableModelEvent e = new TableModelEvent(tableModel, argumentIndex, argumentIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
				tableModel.fireTableModelEvent(e);
			} else if(propertyChangeEvent.getPropertyName().equals("argument_deleted")) {
				if (!(propertyChangeEvent.getNewValue() instanceof Integer))
					return;
				Integer argumentIndex = (Integer)propertyChangeEvent.getNewValue();
				TableModelEvent e = new TableModelEvent(tableModel, argumentIndex, argumentIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE);
				tableModel.fireTableModelEvent(e);
			} else if(propertyChangeEvent.getPropertyName().equals("argument_cleared")) {
				TableModelEvent e = new TableModelEvent(tableModel);
				tableModel.fireTableModelEvent(e);
			} else if(propertyChangeEvent.getPropertyName().equals("argument_position")) {
				TableModelEvent e = new TableModelEvent(tableModel);
				tableModel.fireTableModelEvent(e);
			}
		} catch(Throwable e) {
			Logger.getLogger(ProgramPropertyPanel.class.getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Read-only view over the outer arguments list. Writes go to the controller instead of the
	 * list, so a change shows up only after it comes back through serviceProperty or setArguments.
	 */
	private class ProgramArgumentTableModel implements TableModel {
	
		/**
		 * Listeners are kept in registration order; a Vector synchronizes each single add or
		 * remove.
		 */
		List<TableModelListener> listeners = new Vector<TableModelListener>();
		
		public void setArguments(List<ProgramArgument> arguments) {
			ProgramArgumentPanel.this.arguments = arguments;
			TableModelEvent event = new TableModelEvent(this);
			this.fireTableModelEvent(event);
		}

		public int getRowCount() {
			int count = 0;
			if(arguments != null) {
				count = arguments.size();
			}
			return count;
		}

		public int getColumnCount() {
			return 4;
		}

		public String getColumnName(int columnIndex) {
			switch (columnIndex) {
				case 0:
					return "Name";
				case 1:
					return "Data Type";
				case 2:
					return "Default";
				case 3:
					return "In/Out";
				default:
					return null;
			}		
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
				case 0:
					return String.class;
				case 1:
					return String.class;
				case 2:
					return String.class;
				case 3:
					return String.class;
				default:
					return null;
			}		
		}

		/**
		 * In VIEW mode no cell is editable. For EXECUTABLE programs every column is editable. For
		 * STORED_PROCEDURE only Name (0) and Default (2) are editable. Any other type allows no
		 * edits.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// avoid allowing inline edit when readonly
			boolean editable = false;
			if(panelType != PanelType.VIEW) {
				if(getType().equalsIgnoreCase("EXECUTABLE")) {
					editable = true;
				} else if(getType().equalsIgnoreCase("STORED_PROCEDURE")){
					editable = columnIndex == 0 || columnIndex == 2;
				}
			}
			return editable;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case 0:
				return arguments.get(rowIndex).getArgument_name();
			case 1:
				return arguments.get(rowIndex).getArgument_type();
			case 2:
				return arguments.get(rowIndex).getDefault_value();
			case 3:
				// A null out flag is shown as IN, the same as false.
				if (arguments.get(rowIndex).isOut_argument() == null) {
					return "IN";
				} else {
					return arguments.get(rowIndex).isOut_argument() ? "OUT"
							: "IN";
				}
			default:
				return null;
			}
		}

		/**
		 * Each column goes to a matching controller setter. Column 3 becomes true only for text
		 * equal to OUT, ignoring case; anything else means IN. Unknown columns are ignored.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case 0:
				controller.setArgumentName(arguments.get(rowIndex),
						(String) aValue);
				break;
			case 1:
				controller.setArgumentType(arguments.get(rowIndex),
						(String) aValue);
				break;
			case 2:
				controller.setArgumentDefault(arguments.get(rowIndex),
						(String) aValue);
				break;
			case 3:
				controller.setArgumentInOut(arguments.get(rowIndex),
						"OUT".equalsIgnoreCase(aValue.toString()));
				break;
			}
		}

		/**
		 * Null listeners are ignored when added and when removed.
		 */
		public void addTableModelListener(TableModelListener l) {
			if(l != null)
				listeners.add(l);
		}

		public void removeTableModelListener(TableModelListener l) {
			if(l != null)
				listeners.remove(l);
		}
	
		/**
		 * Calls each listener in turn on the calling thread, so the JTable updates before this
		 * method returns.
		 */
		private void fireTableModelEvent(TableModelEvent event) {
			for(TableModelListener listener: listeners)
				listener.tableChanged(event);
		}
	}

	/**
	 * Inserts the new argument just after the selected row, or appends it when nothing is
	 * selected. For example, with row 1 selected it is created at 2; with no selection and 3 rows,
	 * at 3.
	 */
	private void addButton_actionPerformed(ActionEvent e) {
		int newRowNumber = -1;
		int i = argumentTable.getSelectedRow();
		if(i >= 0) {
			newRowNumber = i + 1;
            controller.createProgramArgument(newRowNumber);
		} else {
			newRowNumber = argumentTable.getRowCount();
            controller.createProgramArgument(newRowNumber);
		}
	}

	/**
	 * After removal, selects the same index again if the table still has a row there, so the
	 * following argument takes the selection. If the last row was removed, nothing is reselected.
	 */
	private void deleteButton_actionPerformed(ActionEvent e) {
		int position = argumentTable.getSelectedRow();
		if(position >= 0) {
			controller.removeProgramArgument(position);
			if(argumentTable.getRowCount() > position) {
				argumentTable.setRowSelectionInterval(position, position);
			} 
		}
	}

	/**
	 * Moves the selected argument to index 0 and selects row 0. The listener enables this button
	 * only when a row other than 0 is selected.
	 */
	private void firstButton_actionPerformed(ActionEvent e) {
		if(model == null || controller == null)
		  return;
		// Locks on the model and checks the refreshing flag inside the lock, so a move never
		// overlaps a refresh that holds the same monitor.
		synchronized(model) { 
	      if(refreshing)
	        return;
		  int position = argumentTable.getSelectedRow();
		  ProgramArgument argument = arguments.get(position);
		  controller.setArgumentPosition(argument, 0);
		  argumentTable.setRowSelectionInterval(0, 0);
		}
	}

	/**
	 * Moves the argument up one place and keeps the selection on it; the listener disables this
	 * button at row 0, so position-1 is never negative when it is clicked.
	 */
	private void prevButton_actionPerformed(ActionEvent e) {
		if(model == null || controller == null)
		  return;
		synchronized(model) { 
	      if(refreshing)
	        return;
		  int position = argumentTable.getSelectedRow();
		  ProgramArgument argument = arguments.get(position);
		  controller.setArgumentPosition(argument, position-1);
		  argumentTable.setRowSelectionInterval(position-1, position-1);
		}
	}
	
	/**
	 * Moves the argument down one place. The button is disabled on the last row, so position+1
	 * stays within the table.
	 */
	private void nextButton_actionPerformed(ActionEvent e) {
		if(model == null || controller == null)
		  return;
		synchronized(model) { 
	      if(refreshing)
	        return;
		  int position = argumentTable.getSelectedRow();
		  ProgramArgument argument = arguments.get(position);
		  controller.setArgumentPosition(argument, position+1);
		  argumentTable.setRowSelectionInterval(position+1, position+1);
		}
	}

	/**
	 * The target index comes from the model's argument count, while the new selection comes from
	 * the table's row count. Both give the last row when the model and table agree, for example
	 * index 4 for five arguments.
	 */
	private void lastButton_actionPerformed(ActionEvent e) {
		if(model == null || controller == null)
		  return;
		synchronized(model) { 
	      if(refreshing)
	        return;
		  int position = argumentTable.getSelectedRow();
		  ProgramArgument argument = arguments.get(position);
		  controller.setArgumentPosition(argument, model.getNumber_of_arguments()-1);
		  argumentTable.setRowSelectionInterval(argumentTable.getRowCount()-1, argumentTable.getRowCount()-1);
		}
	}

	/**
	 * The program type. It is compared case-insensitively with EXECUTABLE and STORED_PROCEDURE to
	 * decide which cells can be edited and whether the buttons are shown.
	 */
	private String type;
	public void setType(String aType) {
		// Compares references, so a different String with the same text still runs configurePanel
		// again.
		if(type == aType)
			return;
		type = aType;
		configurePanel();
	}
	public String getType() {
		return type;
	}
 


}
