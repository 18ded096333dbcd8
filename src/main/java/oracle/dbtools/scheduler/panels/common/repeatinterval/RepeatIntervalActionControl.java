/*
 * Presents a repeat interval as a text field with an edit button beside it, in one panel the host
 * framework gets through getUI. Each key release in the field notifies property change listeners,
 * and the button opens a modal editor seeded with the field's text, writing the result back when
 * it is accepted. getValue reads the field text at call time, so the field is the only place the
 * value lives.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.ide.Ide;
import oracle.javatools.icons.OracleIcons;

/**
 ************************************************************************** 
 * Specialised Action Control that allows and interface to select a repeat 
 * interval or specify a it manually. 
 *
 */
public class RepeatIntervalActionControl extends ActionControl {
	
	private JPanel panel = new JPanel(new GridBagLayout());;
	private JTextField _field = new JTextField();
	private JButton edit; 


	/**
	 * Constructor
	 * @param itemName
	 * @param prompt
	 * @param conn
	 * @param value
	 */
	public RepeatIntervalActionControl(String itemName, final String prompt, final Connection conn, String value) {
		super(itemName,prompt);
		_field.setText(value);
		// Listeners fire on key release, so the text already includes the typed character when
		// they call getValue.
		_field.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				firePropertyChangeListeners();
			}
			
		});
		edit = new JButton(OracleIcons.getIcon("edit.png"));
		edit.setMargin(new Insets(0, 0, 0, 0));
		
		edit.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// The editor starts from the current field text, so its tabs open on what the user
				// typed, and the prompt becomes the dialog title.
				RepeatIntervalEditorDialog dialog = new RepeatIntervalEditorDialog(Ide.getMainWindow(), "f1_TimestampEditor_html", prompt, null,
						conn, _field.getText());
				// On a false result the field keeps its text unchanged.
				if (dialog.runDialog()) {
					_field.setText(dialog.getRepeatInterval());
				}
			}
		});

		// Column 0 has all the horizontal weight and fills, while column 1 has zero weight and no
		// fill, so only the field grows when the panel widens.
		panel.add(_field, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(edit, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));		

	}
	
	/**
	 * Returns the value.
	 * @see oracle.dbtools.raptor.ui.actions.ActionControl#getValue()
	 */
	public Value getValue()
	{
		Value value = new Value(this);
		value.set(_field.getText());
		return value;
	}

	/**
	 * The layout.
	 * @see oracle.dbtools.raptor.ui.actions.ActionControl#getUI()
	 */
	public Component getUI()
	{
		return panel;
	}
	
	/**
	 * Sets the editable status of the text field.
	 * @see oracle.dbtools.raptor.ui.actions.ActionControl#setEditable(boolean)
	 */
	public void setEditable(boolean b) {
		_field.setEditable(b);		

	}
   
	
}
