// Host stand-in: the session's date and timestamp format models. Both use
// YYYY-MM-DD HH24:MI:SS, which the server's and the database stand-in's TO_TIMESTAMP both read.
package oracle.dbtools.raptor.nls;

import java.util.Locale;

public class OracleNLSProvider extends NLSProvider {
    public static final String TIMESTAMP_FORMAT = "YYYY-MM-DD HH24:MI:SS";

    /** A new format each call: callers change its pattern. */
    public OraTIMESTAMPFormat getOraTIMESTAMPFormat() {
        return new OraTIMESTAMPFormat(TIMESTAMP_FORMAT, Locale.ENGLISH);
    }

    public OraDATEFormat getOraDATEFormat() {
        return new OraDATEFormat(TIMESTAMP_FORMAT, Locale.ENGLISH);
    }
}
