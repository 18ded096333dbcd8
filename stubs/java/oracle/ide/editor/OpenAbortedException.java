// Host stand-in: thrown by an editor that cannot open.
package oracle.ide.editor;

public class OpenAbortedException extends Exception {
}
