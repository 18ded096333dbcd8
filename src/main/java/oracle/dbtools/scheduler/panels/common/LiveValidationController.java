package oracle.dbtools.scheduler.panels.common;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/**
 * Marks a text field as invalid while the user types: a red border and the message as its
 * tooltip. A null message restores the field.
 */
public class LiveValidationController {

	private final JTextComponent field;
	private final Border validBorder;
	private final String validToolTip;

	public LiveValidationController(JTextComponent field) {
		this.field = field;
		this.validBorder = field.getBorder();
		this.validToolTip = field.getToolTipText();
	}

	public void showError(String msg) {
		if (msg == null) {
			field.setBorder(validBorder);
			field.setToolTipText(validToolTip);
		} else {
			field.setBorder(BorderFactory.createLineBorder(Color.RED));
			field.setToolTipText(msg);
		}
	}
}
