/*
 * Wraps a Swing password field as an ActionControl: the field is the control's UI, each key
 * release notifies the control's property change listeners, and getValue reads the field's current
 * characters. The initial text is set before the key listener is attached.
 */
package oracle.dbtools.scheduler.panels.credential;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;

import javax.swing.JPasswordField;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class PasswordActionControl extends ActionControl {

    private JPasswordField _field = new JPasswordField();

    /**
     * Grouping is turned off, so 12345 formats as "12345" rather than with a thousands separator.
     */
    public static Format getIntegerFormat() {
        NumberFormat format = NumberFormat.getIntegerInstance();
        format.setGroupingUsed(false);
        return format;
    }

    public static Format getDateFormat() {
        // Date style of the default locale.
        return DateFormat.getDateInstance();
    }

    public PasswordActionControl(String itemName, String prompt, String initialValue) {
        super(itemName, prompt);

        // install field
        _field.setText(initialValue);
        _field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Fires on every key release, including keys that leave the text unchanged, such
                // as arrow keys.
                firePropertyChangeListeners();
            }
        });
    }

    public ActionControl.Value getValue() {
        ActionControl.Value value = new ActionControl.Value(this);
        // A new String is built from the field's characters on each call, so the value reflects
        // the text at that moment.
        value.set(new String(_field.getPassword()));
        return value;
    }

    @Override
    public Component getUI() {
        return _field;
    }

    @Override
    public void setEditable(boolean editable) {
    	_field.setEditable(editable);
    }

}
