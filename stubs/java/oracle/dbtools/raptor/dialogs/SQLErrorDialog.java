// Host stand-in: shows a failed statement's error to the user.
package oracle.dbtools.raptor.dialogs;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

public final class SQLErrorDialog {
    private static final List<String> shown = Collections.synchronizedList(new ArrayList<>());

    private SQLErrorDialog() {
    }

    public static void showErrorDialog(String connectionName, Frame parent, String title, SQLException e) {
        shown.add(e.getMessage());
        if (!java.awt.GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(parent, e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
        }
    }

    /** The messages shown so far, oldest first. */
    public static List<String> getShownMessages() {
        return new ArrayList<>(shown);
    }
}
