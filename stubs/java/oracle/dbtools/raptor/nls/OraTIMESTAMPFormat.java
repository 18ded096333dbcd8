// Host stand-in: the session's TIMESTAMP format model.
package oracle.dbtools.raptor.nls;

import java.util.Locale;

import oracle.i18n.text.OraSimpleDateFormat;

public class OraTIMESTAMPFormat extends OraSimpleDateFormat {
    public OraTIMESTAMPFormat(String pattern, Locale locale) {
        super(pattern, locale);
    }
}
