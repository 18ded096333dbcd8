// Host stand-in: sets a button's text and mnemonic from a label with an '&' marker.
package oracle.ide.util;

import javax.swing.AbstractButton;

import oracle.bali.share.nls.StringUtils;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static void resButton(AbstractButton button, String label) {
        button.setText(StringUtils.stripMnemonic(label));
        int key = StringUtils.getMnemonicKeyCode(label);
        if (key != 0) {
            button.setMnemonic(key);
        }
    }
}
