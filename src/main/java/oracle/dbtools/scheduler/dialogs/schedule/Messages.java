package oracle.dbtools.scheduler.dialogs.schedule;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up strings in the message resource bundle.
 *  
 */
public class Messages {
	private static final String BUNDLE_NAME = "oracle.dbtools.scheduler.dialogs.schedule.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * A missing key yields the key between exclamation marks instead of throwing.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
