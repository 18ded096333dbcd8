// Host stand-in: a query with its columns and binds.
package oracle.dbtools.raptor.query;

import java.util.ArrayList;
import java.util.List;

public class Query {
    private String sql;
    private List<Column> cols = new ArrayList<>();
    private List<Bind> binds = new ArrayList<>();
    private List<String> skipCols = new ArrayList<>();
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
        this.binds = binds;
    }

    public void setSkipCols(List<String> skipCols) {
        this.skipCols = skipCols;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }
}
