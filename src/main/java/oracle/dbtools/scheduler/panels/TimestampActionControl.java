package oracle.dbtools.scheduler.panels;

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
 * Action control for a timestamp: a text field holding the value as SQL (a quoted timestamp
 * literal such as '2026-12-24 09:00:00', or any expression typed by hand) and a button that opens
 * the timestamp editor on it.
 */
public class TimestampActionControl extends ActionControl {

	private JPanel panel = new JPanel(new GridBagLayout());
	private JTextField _field = new JTextField();
	private JButton edit;

	public TimestampActionControl(String itemName, final String prompt, final Connection conn, String value) {
		super(itemName, prompt);
		_field.setText(value);
		_field.setName(itemName);
		_field.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				firePropertyChangeListeners();
			}
		});
		edit = new JButton(OracleIcons.getIcon("edit.png"));
		edit.setName(itemName + ".edit");
		edit.setMargin(new Insets(0, 0, 0, 0));

		edit.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The editor reads the current text as a timestamp; an empty field opens on now.
				TimestampEditorDialog dialog = new TimestampEditorDialog(Ide.getMainWindow(), "f1_TimestampEditor_html", prompt, null,
						conn, _field.getText());
				if (dialog.runDialog()) {
					String ts = dialog.getTimestampString();
					if (ts != null) {
						_field.setText("'" + ts + "'");
						firePropertyChangeListeners();
					}
				}
			}
		});

		panel.add(_field, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(edit, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	public Value getValue() {
		Value value = new Value(this);
		value.set(_field.getText());
		return value;
	}

	public Component getUI() {
		return panel;
	}

	public void setEditable(boolean b) {
		_field.setEditable(b);
		edit.setEnabled(b);
	}
}
