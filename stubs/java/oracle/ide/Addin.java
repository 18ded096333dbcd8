// Host stand-in: an extension the IDE creates from the manifest and initialises.
package oracle.ide;

public interface Addin {
    void initialize();
}
