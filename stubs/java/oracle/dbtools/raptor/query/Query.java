// Host stand-in: a query with its columns (its binds and skipped columns are not kept).
package oracle.dbtools.raptor.query;

import java.util.ArrayList;
import java.util.List;

public class Query {
    private String sql;
    private List<Column> cols = new ArrayList<>();
    private String minVersion;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public List<Column> getCols() {
        return cols;
    }

    public void setCols(List<Column> cols) {
        this.cols = cols;
    }

    public void setBinds(List<Bind> binds) {
    }

    public void setSkipCols(List<String> skipCols) {
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }
}
