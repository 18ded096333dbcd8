// Host stand-in: the national language settings of a connection.
package oracle.dbtools.raptor.nls;

import java.sql.Connection;

public abstract class NLSProvider {
    public static NLSProvider getProvider(Connection connection) {
        return new OracleNLSProvider();
    }
}
