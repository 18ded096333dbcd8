// Host stand-in: a combo box model of the first column of a query's rows, with one selected.
package oracle.dbtools.raptor.models;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.utils.Connections;

public class SQLComboxModel extends DefaultComboBoxModel<Object> {
    public SQLComboxModel(Connection connection, String sql, Map binds, String selected) {
        super(firstColumn(connection, sql, binds));
        if (selected != null && getIndexOf(selected) < 0) {
            addElement(selected);
        }
        setSelectedItem(selected);
    }

    /** The first column of the query's rows (binds by name, may be null); none without a connection or query. */
    public static String[] firstColumn(Connection connection, String sql, Map binds) {
        List<String> items = new ArrayList<>();
        if (connection != null && sql != null && Connections.getInstance().lock(connection)) {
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
                java.util.logging.Logger.getLogger(SQLComboxModel.class.getName()).warning(e.getMessage());
            } finally {
                Connections.getInstance().unlock(connection);
            }
        }
        return items.toArray(new String[0]);
    }
}
