// Host stand-in: a document-like element with a URL.
package oracle.ide.model;

import java.net.URL;

public abstract class Node implements Element {
    public URL getURL() {
        return null;
    }

    @Override
    public String toString() {
        return getShortLabel();
    }
}
