// Host stand-in: a two-state toolbar button bound to an IDE action.
package oracle.ide.controls;

import javax.swing.Action;
import javax.swing.JToggleButton;

public class ToggleToolButton extends JToggleButton {
    public ToggleToolButton(Action action) {
        super(action);
        setHideActionText(getIcon() != null);
        setFocusable(false);
    }
}
