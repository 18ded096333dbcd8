// Host stand-in: a one-line text input.
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class TextBoxActionControl extends ActionControl {
    private final JTextField field = new JTextField();

    public TextBoxActionControl(String name, String prompt, String value) {
        super(name, prompt);
        field.setName(name);
        field.setText(value);
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                firePropertyChangeListeners();
            }
        });
    }

    @Override
    public Value getValue() {
        Value v = new Value(this);
        v.set(field.getText());
        return v;
    }

    @Override
    public Component getUI() {
        return field;
    }

    @Override
    public void setEditable(boolean editable) {
        field.setEditable(editable);
    }
}
