// Host stand-in: a control that picks several strings out of a list; the plug-in only asks
// whether a control is one, and nothing builds one here.
package oracle.dbtools.raptor.ui.controls;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public abstract class StringShuttleControl extends ActionControl {
    public StringShuttleControl(String name, String prompt, String[] items) {
        super(name, prompt);
    }
}
