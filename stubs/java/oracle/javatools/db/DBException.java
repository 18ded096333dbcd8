// Host stand-in: a database failure reported by the IDE's connection layer.
package oracle.javatools.db;

public class DBException extends Exception {
    public DBException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
