// Driver stand-in: the server's DATE value.
package oracle.sql;

import java.sql.Date;

public class DATE {
    private final java.util.Date value;

    public DATE(java.util.Date value) {
        this.value = value;
    }

    public Date dateValue() {
        return new Date(value.getTime());
    }
}
