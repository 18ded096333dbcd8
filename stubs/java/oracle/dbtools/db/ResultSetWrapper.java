// Host stand-in: a query's result set together with the statement that owns it.
package oracle.dbtools.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ResultSetWrapper {
    private final Statement statement;
    private final ResultSet resultSet;

    public ResultSetWrapper(Statement statement, ResultSet resultSet) {
        this.statement = statement;
        this.resultSet = resultSet;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }

    public void close() {
        try {
            resultSet.close();
            statement.close();
        } catch (SQLException ignored) {
            // already closed
        }
    }
}
