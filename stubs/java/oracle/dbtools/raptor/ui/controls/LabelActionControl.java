// Host stand-in: a line of text with no input; its prompt is shown across the form.
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class LabelActionControl extends ActionControl {
    public LabelActionControl(String name, String prompt) {
        super(name, prompt);
    }

    @Override
    public Value getValue() {
        return new Value(this);
    }

    @Override
    public Component getUI() {
        return null;
    }
}
