// Host stand-in: runs SQL with named binds (:NAME, bound by name, unknown names ignored) on a
// connection, and tells the connected server's version.
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;
import oracle.javatools.util.Version;

public class DBUtil {
    private static final Map<Connection, Version> versions = new WeakHashMap<>();
    private static final ConnectionResolver resolver = new ConnectionResolver();

    private final Connection connection;
    private boolean raiseError;

    private DBUtil(Connection connection) {
        this.connection = connection;
    }

    public static DBUtil getInstance(Connection connection) {
        return new DBUtil(connection);
    }

    public static DBUtil getInstance(String connectionName) {
        try {
            return new DBUtil(Connections.getInstance().getConnection(connectionName));
        } catch (DBException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setRaiseError(boolean raiseError) {
        this.raiseError = raiseError;
    }

    /** Runs a statement or block; false when it failed and errors are not raised. */
    public boolean execute(String sql, Map binds) {
        try (PreparedStatement s = prepare(sql, binds)) {
            s.execute();
            return true;
        } catch (SQLException e) {
            fail(sql, e);
            return false;
        }
    }

    public ResultSetWrapper executeQuery(String sql, Map binds) {
        PreparedStatement s = null;
        try {
            s = prepare(sql, binds);
            ResultSet rs = s.executeQuery();
            return new ResultSetWrapper(s, rs);
        } catch (SQLException e) {
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException ignored) {
                    // nothing to do
                }
            }
            fail(sql, e);
            return null;
        }
    }

    public ResultSetWrapper executeOracleQuery(String sql, Map binds) {
        return executeQuery(sql, binds);
    }

    private void fail(String sql, SQLException e) {
        if (raiseError) {
            throw new DBRuntimeException(e);
        }
        Logger.getLogger(DBUtil.class.getName()).log(Level.WARNING, e.getMessage() + "\n" + sql);
    }

    private PreparedStatement prepare(String sql, Map binds) throws SQLException {
        if (sql == null) {
            throw new SQLException("no statement");
        }
        List<String> names = new ArrayList<>();
        String jdbc = toPositional(sql, names);
        PreparedStatement s = connection.prepareStatement(jdbc);
        for (int i = 0; i < names.size(); i++) {
            Object v = lookup(binds, names.get(i));
            if (v == null) {
                s.setNull(i + 1, Types.VARCHAR);
            } else if (v instanceof String) {
                s.setString(i + 1, (String) v);
            } else {
                s.setObject(i + 1, v);
            }
        }
        return s;
    }

    private static Object lookup(Map binds, String name) {
        if (binds == null) {
            return null;
        }
        for (Object key : binds.keySet()) {
            if (key != null && key.toString().equalsIgnoreCase(name)) {
                return binds.get(key);
            }
        }
        return null;
    }

    /**
     * Replaces each :NAME outside quotes and comments with ?, collecting the names in order.
     * "::" and ":=" are left alone.
     */
    static String toPositional(String sql, List<String> names) {
        StringBuilder out = new StringBuilder();
        int n = sql.length();
        int i = 0;
        while (i < n) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int end = sql.indexOf(c, i + 1);
                while (end >= 0 && end + 1 < n && sql.charAt(end + 1) == c) {
                    end = sql.indexOf(c, end + 2);
                }
                end = end < 0 ? n - 1 : end;
                out.append(sql, i, end + 1);
                i = end + 1;
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                int end = sql.indexOf('\n', i);
                end = end < 0 ? n : end;
                out.append(sql, i, end);
                i = end;
            } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                int end = sql.indexOf("*/", i + 2);
                end = end < 0 ? n : end + 2;
                out.append(sql, i, end);
                i = end;
            } else if (c == ':' && i + 1 < n && (Character.isLetter(sql.charAt(i + 1)) || sql.charAt(i + 1) == '_')
                    && (i == 0 || sql.charAt(i - 1) != ':')) {
                int end = i + 1;
                while (end < n && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_' || sql.charAt(end) == '$')) {
                    end++;
                }
                names.add(sql.substring(i + 1, end));
                out.append('?');
                i = end;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /** The connected server's version, as it reports it. */
    public static Version getDbVersion(Connection connection) {
        synchronized (versions) {
            Version v = versions.get(connection);
            if (v == null) {
                try (Statement s = connection.createStatement();
                        ResultSet rs = s.executeQuery("SELECT version FROM v$instance")) {
                    v = new Version(rs.next() ? rs.getString(1) : "0");
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
                versions.put(connection, v);
            }
            return v;
        }
    }

    /** True when the connected server's version is at least the given one. */
    public static boolean checkVersion(Connection connection, String product, Version minimum) {
        return connection != null && getDbVersion(connection).compareTo(minimum) >= 0;
    }

    public static ConnectionResolver getConnectionResolver() {
        return resolver;
    }

    /** Finds connections by name and locks them, through the shared Connections. */
    public static class ConnectionResolver {
        public Connection getConnection(String name) throws DBException {
            return Connections.getInstance().getConnection(name);
        }

        public boolean lock(Connection connection) {
            return Connections.getInstance().lock(connection);
        }

        public void unlock(Connection connection) {
            Connections.getInstance().unlock(connection);
        }
    }

    /** A failed statement when errors are raised. */
    public static class DBRuntimeException extends RuntimeException {
        public DBRuntimeException(SQLException cause) {
            super(cause.getMessage(), cause);
        }
    }
}
