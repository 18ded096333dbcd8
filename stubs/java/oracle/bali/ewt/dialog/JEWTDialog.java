// Host stand-in: the IDE's standard modal dialog: a content component above OK / Cancel / Help.
package oracle.bali.ewt.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class JEWTDialog extends JDialog {
    public static final int BUTTON_OK = 1;
    public static final int BUTTON_CANCEL = 2;
    public static final int BUTTON_HELP = 4;

    private final JButton okButton = new JButton("OK");
    private final JButton cancelButton = new JButton("Cancel");
    private final JButton helpButton = new JButton("Help");
    private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private boolean ok;

    public JEWTDialog(Frame parent, String title) {
        super(parent, title, true);
        getContentPane().setLayout(new BorderLayout());
        okButton.setName("OK");
        cancelButton.setName("Cancel");
        helpButton.setName("Help");
        okButton.addActionListener(e -> {
            ok = true;
            setVisible(false);
        });
        cancelButton.addActionListener(e -> {
            ok = false;
            setVisible(false);
        });
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        setButtonMask(BUTTON_OK | BUTTON_CANCEL);
    }

    public void setContent(Component content) {
        getContentPane().add(content, BorderLayout.CENTER);
    }

    public void setButtonMask(int mask) {
        buttons.removeAll();
        if ((mask & BUTTON_OK) != 0) {
            buttons.add(okButton);
        }
        if ((mask & BUTTON_CANCEL) != 0) {
            buttons.add(cancelButton);
        }
        if ((mask & BUTTON_HELP) != 0) {
            buttons.add(helpButton);
        }
    }

    public void setOKButtonEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
    }

    public void setPreferredSize(int width, int height) {
        setPreferredSize(new Dimension(width, height));
    }

    /** Shows the dialog modally; true when the user closed it with OK. */
    public boolean runDialog() {
        ok = false;
        if (!isDisplayable()) {
            addNotify();
        }
        // A size the caller asked for grows to what the content needs before the window is sized
        // once (a second resize right after the first is sometimes lost).
        Dimension natural = getLayout().preferredLayoutSize(this);
        Dimension asked = getPreferredSize();
        setPreferredSize(Math.max(asked.width, natural.width), Math.max(asked.height, natural.height));
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
        dispose();
        return ok;
    }
}
