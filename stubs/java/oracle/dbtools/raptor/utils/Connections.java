// Host stand-in: the IDE's named connections. Every name reaches the database stand-in, whose
// host, port, database, user and password come from the settings SCHEDULER_DB_HOST (127.0.0.1),
// SCHEDULER_DB_PORT (54329), SCHEDULER_DB_NAME (scheduler), SCHEDULER_DB_USER (DEMO) and
// SCHEDULER_DB_PASSWORD (demo), read as system properties or environment variables. A connection
// is shared by its users, who take its re-entrant lock around their work.
package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import oracle.javatools.db.DBException;

public final class Connections {
    private static final Connections INSTANCE = new Connections();

    private final Map<String, Connection> connections = new HashMap<>();
    private final Map<Connection, ReentrantLock> locks = new ConcurrentHashMap<>();
    private final Map<String, Map<Object, Object>> dictionaries = new ConcurrentHashMap<>();

    private Connections() {
    }

    public static Connections getInstance() {
        return INSTANCE;
    }

    public static String setting(String key, String defaultValue) {
        String v = System.getProperty(key);
        if (v == null || v.isEmpty()) {
            v = System.getenv(key);
        }
        return v == null || v.isEmpty() ? defaultValue : v;
    }

    public static String url() {
        return "jdbc:postgresql://" + setting("SCHEDULER_DB_HOST", "127.0.0.1") + ":" + setting("SCHEDULER_DB_PORT", "54329") + "/"
                + setting("SCHEDULER_DB_NAME", "scheduler");
    }

    public synchronized Connection getConnection(String name) throws DBException {
        Connection c = connections.get(name);
        try {
            if (c == null || c.isClosed()) {
                c = StandInConnection.wrap(DriverManager.getConnection(url(), setting("SCHEDULER_DB_USER", "DEMO"),
                        setting("SCHEDULER_DB_PASSWORD", "demo")));
                connections.put(name, c);
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return c;
    }

    /** Takes the connection's lock, waiting up to a minute; the same thread may take it again. */
    public boolean lock(Connection connection) {
        if (connection == null) {
            return false;
        }
        try {
            return locks.computeIfAbsent(connection, c -> new ReentrantLock()).tryLock(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void unlock(Connection connection) {
        ReentrantLock lock = connection == null ? null : locks.get(connection);
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    /** The map every object of the connection shares. */
    public Map<Object, Object> getDictionary(String connectionName) {
        return dictionaries.computeIfAbsent(String.valueOf(connectionName), n -> Collections.synchronizedMap(new HashMap<>()));
    }
}
