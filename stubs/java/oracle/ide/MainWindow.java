// Host stand-in: the IDE's main frame; remembers the view the user last worked in.
package oracle.ide;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import oracle.ide.view.View;

public class MainWindow extends JFrame {
    private View lastActiveView;
    private final JTabbedPane documents = new JTabbedPane();

    MainWindow() {
        super("Scheduler");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /** The editor area: one tab per open document. */
    public JTabbedPane getDocuments() {
        return documents;
    }

    public void addDocument(String title, Component document) {
        documents.addTab(title, document);
        documents.setSelectedComponent(document);
    }

    public View getLastActiveView() {
        return lastActiveView;
    }

    public void setLastActiveView(View view) {
        lastActiveView = view;
    }
}
