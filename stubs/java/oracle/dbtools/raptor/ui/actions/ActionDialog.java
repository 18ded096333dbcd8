// Host stand-in: an action dialog whose edit pane is a form of action controls and whose SQL
// comes from their values.
package oracle.dbtools.raptor.ui.actions;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class ActionDialog extends AbstractActionDialog {
    private List<ActionControl> controls = new ArrayList<>();

    protected abstract List<ActionControl> createControls(Connection connection);

    protected abstract String getSQL(Values values);

    /** A form with one row per control: its prompt and its component. */
    @Override
    protected JComponent createEditPane(Connection connection) {
        List<ActionControl> created = createControls(connection);
        controls = created == null ? new ArrayList<>() : created;
        JPanel panel = new JPanel(new GridBagLayout());
        int row = 0;
        for (ActionControl c : controls) {
            Component ui = c.getUI();
            JLabel label = new JLabel(c.getPrompt());
            if (ui == null) {
                panel.add(label, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(4, 4, 4, 4), 0, 0));
                continue;
            }
            label.setLabelFor(ui);
            panel.add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(4, 4, 4, 4), 0, 0));
            panel.add(ui, new GridBagConstraints(1, row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(4, 4, 4, 4), 0, 0));
        }
        panel.add(new JPanel(), new GridBagConstraints(0, row, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        return panel;
    }

    @Override
    protected String getSQL() {
        return getSQL(new Values(this, controls));
    }

    /** The values of a dialog's controls, by control name. */
    public static class Values {
        private final List<ActionControl> controls;

        public Values(ActionDialog dialog, List<ActionControl> controls) {
            this.controls = controls;
        }

        public String get(String name) {
            for (ActionControl c : controls) {
                if (c != null && name.equals(c.getName())) {
                    return c.getValue().get();
                }
            }
            return null;
        }
    }
}
