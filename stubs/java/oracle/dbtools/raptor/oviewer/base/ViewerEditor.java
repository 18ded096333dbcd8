// Host stand-in: an editor for a database object: a toolbar above the plug-in's viewer UI,
// filled when opened.
package oracle.dbtools.raptor.oviewer.base;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;

public abstract class ViewerEditor extends Editor {
    private Toolbar toolbar;
    private JPanel gui;

    protected abstract JComponent createViewerUI();

    protected abstract void updateContent(boolean refresh);

    protected void cleanUp() {
    }

    protected void whenDbNodeChanged() {
        updateContent(true);
    }

    public Object getPrintable() {
        return null;
    }

    @Override
    public Toolbar getToolbar() {
        if (toolbar == null) {
            toolbar = new Toolbar();
        }
        return toolbar;
    }

    @Override
    public Component getGUI() {
        if (gui == null) {
            gui = new JPanel(new BorderLayout());
            JComponent ui = createViewerUI();
            gui.add(getToolbar(), BorderLayout.NORTH);
            if (ui != null) {
                gui.add(ui, BorderLayout.CENTER);
            }
        }
        return gui;
    }

    @Override
    public void open() {
        getGUI();
        updateContent(false);
    }

    @Override
    public void close() {
        cleanUp();
    }
}
