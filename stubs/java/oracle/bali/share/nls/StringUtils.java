// Host stand-in: mnemonic helpers for labels written with an '&' before the mnemonic letter.
package oracle.bali.share.nls;

public final class StringUtils {
    private StringUtils() {
    }

    public static String stripMnemonic(String label) {
        if (label == null) {
            return null;
        }
        int i = label.indexOf('&');
        return i < 0 || i == label.length() - 1 ? label : label.substring(0, i) + label.substring(i + 1);
    }

    public static int getMnemonicKeyCode(String label) {
        if (label == null) {
            return 0;
        }
        int i = label.indexOf('&');
        return i < 0 || i == label.length() - 1 ? 0 : Character.toUpperCase(label.charAt(i + 1));
    }
}
