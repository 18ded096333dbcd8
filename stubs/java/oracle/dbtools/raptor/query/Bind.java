// Host stand-in: a named bind of a query and its value; neither is kept, since the grid takes its
// binds from setQuery.
package oracle.dbtools.raptor.query;

public class Bind {
    public Bind(String name, String type, String mode, String value, String prompt) {
    }
}
