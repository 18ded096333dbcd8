// Host stand-in: picks several strings out of a list; the value is the chosen ones, comma separated.
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class StringShuttleControl extends ActionControl {
    private final JList<String> list;

    public StringShuttleControl(String name, String prompt, String[] items) {
        super(name, prompt);
        list = new JList<>(items);
    }

    @Override
    public Value getValue() {
        Value v = new Value(this);
        v.set(String.join(",", list.getSelectedValuesList()));
        return v;
    }

    @Override
    public Component getUI() {
        return new JScrollPane(list);
    }
}
