// Host stand-in: an editor toolbar of IDE actions.
package oracle.ide.controls;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class Toolbar extends JToolBar {
    public Toolbar() {
        setFloatable(false);
    }

    public ToolButton add(Action action) {
        ToolButton button = new ToolButton(action);
        add((Component) button);
        return button;
    }

    /** A button that stays pressed, one of its group at a time; the action's selected state follows it. */
    public ToolButton addRadioButton(Action action, ButtonGroup group) {
        ToolButton button = new ToolButton(action);
        button.setModel(new JToggleButton.ToggleButtonModel());
        button.setSelected(Boolean.TRUE.equals(action.getValue(Action.SELECTED_KEY)));
        button.addItemListener(e -> action.putValue(Action.SELECTED_KEY, button.isSelected()));
        action.addPropertyChangeListener(e -> {
            if (Action.SELECTED_KEY.equals(e.getPropertyName())) {
                button.setSelected(Boolean.TRUE.equals(e.getNewValue()));
            }
        });
        group.add(button);
        add((Component) button);
        return button;
    }

    public void addFiller() {
        add(Box.createHorizontalGlue());
    }

    /** The actions of the toolbar's buttons, in order. */
    public Action[] getActions() {
        List<Action> list = new ArrayList<>();
        for (Component c : getComponents()) {
            if (c instanceof AbstractButton && ((AbstractButton) c).getAction() != null) {
                list.add(((AbstractButton) c).getAction());
            }
        }
        return list.toArray(new Action[0]);
    }
}
