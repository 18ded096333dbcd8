// Host stand-in: a text field that offers completions from a provider in a popup list
// (Ctrl+Space, or a typed character the provider asks to pop up on).
package oracle.javatools.controls.completionfield;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class CompletionTextField extends JTextField {
    private FieldInsightProvider provider;
    private final JPopupMenu popup = new JPopupMenu();

    public CompletionTextField() {
        // The list must not take the keyboard: typing goes on in the field while it shows.
        popup.setFocusable(false);
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE && e.isControlDown()) {
                    e.consume();
                    showInsight();
                }
            }

            @Override
            public void keyTyped(KeyEvent e) {
                if (provider != null && provider.isAutoPopupChar(e.getKeyChar())) {
                    SwingUtilities.invokeLater(CompletionTextField.this::showInsight);
                }
            }
        });
    }

    public void setInsightProvider(FieldInsightProvider provider) {
        this.provider = provider;
    }

    /** Shows the provider's choices at the caret; the one clicked is completed into the text. */
    public void showInsight() {
        int pos = getCaretPosition();
        if (provider == null || !provider.handlesInsight(getDocument(), pos)) {
            return;
        }
        Object[] data = provider.getInsightData(getDocument(), pos);
        if (data == null || data.length == 0) {
            return;
        }
        JList<Object> list = new JList<>(data);
        if (provider.getCellRenderer() != null) {
            list.setCellRenderer(provider.getCellRenderer());
        }
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Object chosen = list.getSelectedValue();
                popup.setVisible(false);
                if (chosen != null) {
                    provider.completeInsight(getDocument(), pos, chosen);
                }
            }
        });
        popup.removeAll();
        popup.add(new JScrollPane(list));
        popup.show(this, 0, getHeight());
    }
}
