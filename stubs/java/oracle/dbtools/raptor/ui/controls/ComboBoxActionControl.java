// Host stand-in: a choice from a fixed list.
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;

import javax.swing.JComboBox;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class ComboBoxActionControl extends ActionControl {
    protected final JComboBox<String> combo = new JComboBox<>();

    public ComboBoxActionControl(String name, String prompt, String[] items, String value) {
        super(name, prompt);
        combo.setName(name);
        if (items != null) {
            for (String item : items) {
                combo.addItem(item);
            }
        }
        select(value);
        combo.addActionListener(e -> firePropertyChangeListeners());
    }

    /** Selects the value, adding it when the list lacks it. */
    protected void select(String value) {
        if (value == null) {
            return;
        }
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (value.equals(combo.getItemAt(i))) {
                combo.setSelectedIndex(i);
                return;
            }
        }
        combo.addItem(value);
        combo.setSelectedItem(value);
    }

    @Override
    public Value getValue() {
        Value v = new Value(this);
        Object item = combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
        v.set(item == null ? null : item.toString());
        return v;
    }

    @Override
    public Component getUI() {
        return combo;
    }

    @Override
    public void setEditable(boolean editable) {
        combo.setEnabled(editable);
    }
}
