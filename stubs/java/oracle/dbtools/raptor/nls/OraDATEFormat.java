// Host stand-in: the session's DATE format model.
package oracle.dbtools.raptor.nls;

import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

import oracle.i18n.text.OraSimpleDateFormat;
import oracle.sql.DATE;

public class OraDATEFormat extends OraSimpleDateFormat {
    public OraDATEFormat(String pattern, Locale locale) {
        super(pattern, locale);
    }

    /** The text read with this format model, or null when it does not match. */
    public DATE parseDATE(String text, ParsePosition pos) {
        Object d = parseObject(text, pos);
        return d instanceof Date ? new DATE((Date) d) : null;
    }
}
