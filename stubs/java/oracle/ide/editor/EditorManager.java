// Host stand-in: keeps the registered editor addins and opens a node as a document whose tabs are
// the editors that accept it, highest weight first.
package oracle.ide.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controls.Toolbar;
import oracle.ide.model.Node;
import oracle.ide.util.MenuSpec;

public class EditorManager {
    private static final EditorManager INSTANCE = new EditorManager();

    private final List<EditorAddin> addins = new ArrayList<>();
    private final ContextMenu contextMenu = new ContextMenu();
    private Editor currentEditor;

    public static EditorManager getEditorManager() {
        return INSTANCE;
    }

    public synchronized void registerDynamic(EditorAddin addin) {
        for (EditorAddin a : addins) {
            if (a.getClass() == addin.getClass()) {
                return;
            }
        }
        addins.add(addin);
    }

    public Editor getCurrentEditor() {
        return currentEditor;
    }

    public ContextMenu getContextMenu() {
        return contextMenu;
    }

    /** The addins that accept the node, highest weight first. */
    public synchronized List<EditorAddin> findAddins(Node node) {
        List<EditorAddin> found = new ArrayList<>();
        for (EditorAddin a : addins) {
            float w;
            try {
                w = a.getEditorWeight(node);
            } catch (RuntimeException e) {
                w = Float.NaN;
            }
            if (!Float.isNaN(w)) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparingDouble((EditorAddin a) -> -a.getEditorWeight(node)));
        return found;
    }

    /**
     * Opens the node as a document in the main window: one tab per accepting editor, each editor
     * created, given its context and opened when its tab is first shown. Returns the document.
     */
    public JTabbedPane openEditor(Node node) {
        List<EditorAddin> found = findAddins(node);
        JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
        for (EditorAddin addin : found) {
            MenuSpec spec = addin.getMenuSpecification();
            String title = spec != null && spec.getName() != null ? spec.getName() : addin.getEditorClass().getSimpleName();
            tabs.addTab(title, new EditorSlot(addin, node));
        }
        if (found.isEmpty()) {
            tabs.addTab(node.getShortLabel(), new JLabel("No editor for " + node.getShortLabel()));
        }
        tabs.addChangeListener(e -> showSlot(tabs));
        Ide.getMainWindow().addDocument(node.getShortLabel(), tabs);
        showSlot(tabs);
        return tabs;
    }

    private void showSlot(JTabbedPane tabs) {
        Component c = tabs.getSelectedComponent();
        if (c instanceof EditorSlot) {
            Editor editor = ((EditorSlot) c).showEditor();
            if (editor != null) {
                currentEditor = editor;
                Ide.getMainWindow().setLastActiveView(editor);
                editor.editorShown();
                editor.activate();
            }
        }
    }

    /** The place of one editor in a document; the editor is built the first time it is shown. */
    public static class EditorSlot extends JPanel {
        private final EditorAddin addin;
        private final Node node;
        private Editor editor;

        EditorSlot(EditorAddin addin, Node node) {
            super(new BorderLayout());
            this.addin = addin;
            this.node = node;
        }

        public Editor getEditor() {
            return editor;
        }

        Editor showEditor() {
            if (editor == null) {
                try {
                    editor = (Editor) addin.getEditorClass().getDeclaredConstructor().newInstance();
                    editor.setContext(new Context(editor, node));
                    editor.open();
                    Toolbar toolbar = editor.getToolbar();
                    Component gui = editor.getGUI();
                    if (toolbar != null && toolbar.getParent() == null && !isInside(toolbar, gui)) {
                        add(toolbar, BorderLayout.NORTH);
                    }
                    add(gui, BorderLayout.CENTER);
                    revalidate();
                } catch (Exception | LinkageError e) {
                    Logger.getLogger(EditorManager.class.getName()).log(Level.SEVERE, "cannot open editor", e);
                    add(new JLabel(String.valueOf(e)), BorderLayout.CENTER);
                }
            }
            return editor;
        }

        private static boolean isInside(Component c, Component container) {
            for (Component p = c; p != null; p = p.getParent()) {
                if (p == container) {
                    return true;
                }
            }
            return false;
        }
    }
}
