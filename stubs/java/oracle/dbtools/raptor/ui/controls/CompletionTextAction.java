// Host stand-in: a text input that offers completions.
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.javatools.controls.completionfield.CompletionTextField;
import oracle.javatools.controls.completionfield.FieldInsightProvider;

public class CompletionTextAction extends ActionControl {
    private final CompletionTextField field = new CompletionTextField();

    public CompletionTextAction(String name, String prompt, String value, FieldInsightProvider provider) {
        super(name, prompt);
        field.setName(name);
        field.setText(value);
        field.setInsightProvider(provider);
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
