// Host stand-in: a toolbar button bound to an IDE action.
package oracle.ide.controls;

import javax.swing.Action;
import javax.swing.JButton;

public class ToolButton extends JButton {
    public ToolButton(Action action) {
        super(action);
        setHideActionText(getIcon() != null);
        setFocusable(false);
    }
}
