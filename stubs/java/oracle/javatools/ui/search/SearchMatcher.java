// Host stand-in: text matchers used by completion lists.
package oracle.javatools.ui.search;

public abstract class SearchMatcher {
    public abstract boolean matches(String text);

    public static SearchMatcher getPrefixMatcher(String prefix, boolean ignoreCase, boolean trim) {
        String p = trim ? prefix.trim() : prefix;
        return new SearchMatcher() {
            @Override
            public boolean matches(String text) {
                return ignoreCase ? text.toLowerCase().startsWith(p.toLowerCase()) : text.startsWith(p);
            }
        };
    }

    public static SearchMatcher getSubstringMatcher(String part, boolean ignoreCase) {
        return new SearchMatcher() {
            @Override
            public boolean matches(String text) {
                return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
            }
        };
    }
}
