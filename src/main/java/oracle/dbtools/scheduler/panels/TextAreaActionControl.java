/*
 * Wraps a scrolling text area of five rows and forty columns as an action control whose value is
 * the area's text, and notifies listeners on each key release.
 */
package oracle.dbtools.scheduler.panels;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * Action control for multi-line text, such as a PL/SQL block.
 */
public class TextAreaActionControl extends ActionControl {

	private JTextArea _area = new JTextArea(5, 40);
	private JScrollPane _scroll = new JScrollPane(_area);

	public TextAreaActionControl(String itemName, String prompt, String value) {
		super(itemName, prompt);
		_area.setText(value);
		_area.setName(itemName);
		// Listeners hear every key release, so they see edits as the user types; text set by code
		// raises no notification.
		_area.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				firePropertyChangeListeners();
			}
		});
	}

	public Value getValue() {
		Value value = new Value(this);
		value.set(_area.getText());
		return value;
	}

	/**
	 * The dialog lays out the scroll pane, not the area itself.
	 */
	public Component getUI() {
		return _scroll;
	}

	public void setEditable(boolean b) {
		_area.setEditable(b);
	}
}
