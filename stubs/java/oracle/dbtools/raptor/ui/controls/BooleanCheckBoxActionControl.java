// Host stand-in: a check box whose value is "true" or "false".
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;

import javax.swing.JCheckBox;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class BooleanCheckBoxActionControl extends ActionControl {
    private final JCheckBox box = new JCheckBox();

    public BooleanCheckBoxActionControl(String name, String prompt, Boolean value) {
        super(name, prompt);
        box.setName(name);
        box.setSelected(Boolean.TRUE.equals(value));
        box.addActionListener(e -> firePropertyChangeListeners());
    }

    @Override
    public Value getValue() {
        Value v = new Value(this);
        v.set(Boolean.toString(box.isSelected()));
        return v;
    }

    @Override
    public Component getUI() {
        return box;
    }
}
