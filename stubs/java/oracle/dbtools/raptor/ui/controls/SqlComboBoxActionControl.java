// Host stand-in: a choice among the first column of a query's rows (binds by name, may be null).
package oracle.dbtools.raptor.ui.controls;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.utils.Connections;

public class SqlComboBoxActionControl extends ComboBoxActionControl {
    public SqlComboBoxActionControl(String name, String prompt, Connection connection, String sql, Object binds, String value) {
        super(name, prompt, rows(connection, sql, binds instanceof Map ? (Map) binds : null), value);
    }

    public SqlComboBoxActionControl(String name, String prompt, Connection connection, String sql, String value) {
        this(name, prompt, connection, sql, null, value);
    }

    /** Lets the user type a value that is not in the list. */
    public void enableEditBox() {
        Object selected = combo.getSelectedItem();
        combo.setEditable(true);
        combo.setSelectedItem(selected);
    }

    static String[] rows(Connection connection, String sql, Map binds) {
        java.util.List<String> items = new java.util.ArrayList<>();
        if (connection == null || sql == null) {
            return new String[0];
        }
        if (Connections.getInstance().lock(connection)) {
            try {
                ResultSetWrapper rs = DBUtil.getInstance(connection).executeQuery(sql, binds);
                if (rs != null) {
                    try {
                        ResultSet r = rs.getResultSet();
                        while (r.next()) {
                            items.add(r.getString(1));
                        }
                    } finally {
                        rs.close();
                    }
                }
            } catch (SQLException e) {
                java.util.logging.Logger.getLogger(SqlComboBoxActionControl.class.getName()).warning(e.getMessage());
            } finally {
                Connections.getInstance().unlock(connection);
            }
        }
        return items.toArray(new String[0]);
    }
}
