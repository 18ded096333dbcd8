// Host stand-in: one named input of an action dialog, with a prompt, a component and a value.
package oracle.dbtools.raptor.ui.actions;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ActionControl {
    private final String name;
    private final String prompt;
    private final List<PropertyChangeListener> listeners = new CopyOnWriteArrayList<>();

    protected ActionControl(String name, String prompt) {
        this.name = name;
        this.prompt = prompt;
    }

    public String getName() {
        return name;
    }

    public String getPrompt() {
        return prompt;
    }

    public abstract Value getValue();

    public abstract Component getUI();

    public void setEditable(boolean editable) {
        Component ui = getUI();
        if (ui != null) {
            ui.setEnabled(editable);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.add(listener);
    }

    /** Tells the listeners the control's value changed; the event's new value is a Value. */
    public void firePropertyChangeListeners() {
        PropertyChangeEvent e = new PropertyChangeEvent(this, name, null, getValue());
        for (PropertyChangeListener l : listeners) {
            l.propertyChange(e);
        }
    }

    /** A control's value as text. */
    public static class Value {
        private String value;

        public Value(ActionControl control) {
        }

        public void set(String value) {
            this.value = value;
        }

        public String get() {
            return value;
        }
    }
}
