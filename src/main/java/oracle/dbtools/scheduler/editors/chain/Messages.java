package oracle.dbtools.scheduler.editors.chain;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up strings in the chain editor's message resource bundle.
 */
public class Messages {
	private static final String BUNDLE_NAME = "oracle.dbtools.scheduler.editors.chain.messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once when the class initializes.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * A missing key yields the key between exclamation marks, such as "!ChainGraphViewer.0!",
	 * instead of throwing.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
