// Host stand-in: a dotted version number such as 11.2.0.4.0, compared part by part.
package oracle.javatools.util;

public class Version implements Comparable<Version> {
    private final int[] parts;

    public Version(String text) {
        String[] s = text.trim().split("\\.");
        parts = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            parts[i] = Integer.parseInt(s[i].replaceAll("\\D.*$", "").isEmpty() ? "0" : s[i].replaceAll("\\D.*$", ""));
        }
    }

    public int[] toIntArray() {
        return parts.clone();
    }

    public String toCanonicalString() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            b.append(i == 0 ? "" : ".").append(parts[i]);
        }
        return b.toString();
    }

    @Override
    public int compareTo(Version o) {
        for (int i = 0; i < Math.max(parts.length, o.parts.length); i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < o.parts.length ? o.parts[i] : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }
}
