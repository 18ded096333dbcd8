// Host stand-in: a resource bundle reader; missing keys read as the key itself, and icon and
// image keys name resource paths.
package oracle.dbtools.raptor.utils;

import java.awt.Image;
import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class MessagesBase {
    private final ResourceBundle bundle;

    protected MessagesBase(String bundleName) {
        bundle = ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), getClass().getClassLoader());
    }

    protected String getStringImpl(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    protected String formatImpl(String key, Object... args) {
        return MessageFormat.format(getStringImpl(key), args);
    }

    protected Integer getIntegerImpl(String key) {
        try {
            return Integer.valueOf(getStringImpl(key).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private URL resource(String key) {
        String path = getStringImpl(key);
        return getClass().getResource(path.startsWith("/") ? path : "/" + path);
    }

    protected Icon getIconImpl(String key) {
        URL url = resource(key);
        return url == null ? null : new ImageIcon(url);
    }

    protected Image getImageImpl(String key) {
        URL url = resource(key);
        return url == null ? null : new ImageIcon(url).getImage();
    }
}
