// Driver stand-in: formats and parses dates with the server's format models
// (YYYY, MM, MON, MONTH, DD, DY, HH24, HH12, MI, SS, FF, AM, ...), through java.text.SimpleDateFormat.
package oracle.i18n.text;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OraSimpleDateFormat extends Format {
    private String pattern;
    private final Locale locale;
    private Calendar calendar;

    public OraSimpleDateFormat(String pattern, Locale locale) {
        this.locale = locale;
        this.calendar = Calendar.getInstance(locale);
        applyPattern(pattern);
    }

    public void applyPattern(String pattern) {
        this.pattern = pattern;
    }

    public String toPattern() {
        return pattern;
    }

    public Locale getLocale() {
        return locale;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /** The java.text pattern that formats like this format model. */
    public String toJavaPattern() {
        StringBuilder out = new StringBuilder();
        String p = pattern;
        int i = 0;
        String[][] map = { { "SYYYY", "yyyy" }, { "YYYY", "yyyy" }, { "RRRR", "yyyy" }, { "MONTH", "MMMM" }, { "HH24", "HH" },
                { "HH12", "hh" }, { "A.M.", "a" }, { "P.M.", "a" }, { "MON", "MMM" }, { "DDD", "DDD" }, { "DAY", "EEEE" },
                { "FF9", "SSS" }, { "FF6", "SSS" }, { "FF3", "SSS" }, { "FF", "SSS" }, { "TZR", "z" }, { "TZH", "X" },
                { "YY", "yy" }, { "RR", "yy" }, { "MM", "MM" }, { "DD", "dd" }, { "DY", "EEE" }, { "HH", "hh" },
                { "MI", "mm" }, { "SS", "ss" }, { "AM", "a" }, { "PM", "a" }, { "X", "." } };
        outer:
        while (i < p.length()) {
            char c = p.charAt(i);
            if (c == '"') {
                int end = p.indexOf('"', i + 1);
                end = end < 0 ? p.length() : end;
                out.append('\'').append(p, i + 1, end).append('\'');
                i = end + 1;
                continue;
            }
            for (String[] m : map) {
                if (p.regionMatches(true, i, m[0], 0, m[0].length())) {
                    out.append(m[1]);
                    i += m[0].length();
                    continue outer;
                }
            }
            if (Character.isLetter(c)) {
                out.append('\'').append(c).append('\'');
            } else {
                out.append(c);
            }
            i++;
        }
        return out.toString();
    }

    private SimpleDateFormat javaFormat() {
        SimpleDateFormat f = new SimpleDateFormat(toJavaPattern(), locale);
        f.setTimeZone(calendar.getTimeZone());
        f.setLenient(false);
        return f;
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj instanceof Calendar) {
            obj = ((Calendar) obj).getTime();
        }
        String text = javaFormat().format(obj);
        return toAppendTo.append(pattern.toUpperCase().contains("MON") ? text.toUpperCase(locale) : text);
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return javaFormat().parse(source, pos);
    }

    @Override
    public Object clone() {
        OraSimpleDateFormat copy = (OraSimpleDateFormat) super.clone();
        copy.calendar = (Calendar) calendar.clone();
        return copy;
    }
}
