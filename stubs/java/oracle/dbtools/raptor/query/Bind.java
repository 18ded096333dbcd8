// Host stand-in: a named bind of a query and its value.
package oracle.dbtools.raptor.query;

public class Bind {
    private final String name;
    private final String value;

    public Bind(String name, String type, String mode, String value, String prompt) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
