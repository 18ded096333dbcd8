// Host stand-in: the rows of a query, with the cells the user changed since the last load.
package oracle.dbtools.raptor.controls.grid;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.Connections;

public class EditableResultSetTableModel extends AbstractTableModel {
    private final List<String> columnNames = new ArrayList<>();
    private final List<List<RaptorGridCell>> rows = new ArrayList<>();
    private final TreeSet<Integer> changed = new TreeSet<>();
    private Query query;
    private boolean editable = true;

    public void setQueryObject(Query query) {
        this.query = query;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** The column settings for a result column, by name. */
    public Column getColumn(String name) {
        if (query != null && query.getCols() != null) {
            for (Column c : query.getCols()) {
                if (name.equalsIgnoreCase(c.getName())) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Runs the query and replaces the rows; forgets the changes. */
    public void load(Connection connection, String sql, Map binds) throws SQLException {
        List<String> names = new ArrayList<>();
        List<List<RaptorGridCell>> data = new ArrayList<>();
        Connections.getInstance().lock(connection);
        try {
            DBUtil db = DBUtil.getInstance(connection);
            db.setRaiseError(true);
            ResultSetWrapper rs = db.executeQuery(sql, binds);
            try {
                ResultSet r = rs.getResultSet();
                ResultSetMetaData md = r.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    names.add(md.getColumnLabel(i).toUpperCase());
                }
                while (r.next()) {
                    List<RaptorGridCell> row = new ArrayList<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        Object v = r.getObject(i);
                        row.add(new RaptorGridCell<>(v instanceof String || v == null ? v : r.getString(i)));
                    }
                    data.add(row);
                }
            } finally {
                rs.close();
            }
        } catch (DBUtil.DBRuntimeException e) {
            throw (SQLException) e.getCause();
        } finally {
            Connections.getInstance().unlock(connection);
        }
        boolean sameColumns = names.equals(columnNames);
        columnNames.clear();
        columnNames.addAll(names);
        rows.clear();
        rows.addAll(data);
        changed.clear();
        if (sameColumns) {
            fireTableDataChanged();
        } else {
            fireTableStructureChanged();
        }
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return rows.get(row).get(column).getCellData();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        Column c = getColumn(getColumnName(column));
        return editable && c != null && c.isEditable();
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Object old = getValueAt(row, column);
        if (old == null ? value == null : old.equals(value)) {
            return;
        }
        rows.get(row).get(column).setCellData(value);
        changed.add(row);
        fireTableCellUpdated(row, column);
    }

    public boolean isChanged() {
        return !changed.isEmpty();
    }

    public RaptorGridRowModel getRowModel(int row) {
        return new RaptorGridRowModel(row, rows.get(row));
    }

    /** The changed rows, in grid order. */
    public List<RaptorGridRowModel> getChangedRows() {
        List<RaptorGridRowModel> list = new ArrayList<>();
        for (int r : changed) {
            list.add(getRowModel(r));
        }
        return list;
    }
}
