// Host stand-in: a combo box model of the first column of a query's rows, with one selected.
package oracle.dbtools.raptor.models;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.utils.Connections;

public class SQLComboxModel extends DefaultComboBoxModel<Object> {
    public SQLComboxModel(Connection connection, String sql, Map binds, String selected) {
        if (connection != null && sql != null && Connections.getInstance().lock(connection)) {
            try {
                ResultSetWrapper rs = DBUtil.getInstance(connection).executeQuery(sql, binds);
                if (rs != null) {
                    try {
                        ResultSet r = rs.getResultSet();
                        while (r.next()) {
                            addElement(r.getString(1));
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
        if (selected != null && getIndexOf(selected) < 0) {
            addElement(selected);
        }
        setSelectedItem(selected);
    }
}
