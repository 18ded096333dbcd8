// Host stand-in: how the IDE reads URLs of one scheme.
package oracle.ide.net;

public class URLFileSystemHelper {
}
