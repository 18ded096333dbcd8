// Host stand-in: a one-line text input.
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class TextBoxActionControl extends ActionControl {
    private final JTextField field;

    public TextBoxActionControl(String name, String prompt, String value) {
        this(name, prompt, value, new JTextField());
    }

    /** The same input on a field of another kind (CompletionTextAction's). */
    protected TextBoxActionControl(String name, String prompt, String value, JTextField field) {
        super(name, prompt);
        this.field = field;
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
