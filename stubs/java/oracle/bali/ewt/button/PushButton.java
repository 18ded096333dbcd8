// Host stand-in: the IDE's plain push button.
package oracle.bali.ewt.button;

import javax.swing.JButton;

public class PushButton extends JButton {
    public PushButton() {
        super();
    }
}
