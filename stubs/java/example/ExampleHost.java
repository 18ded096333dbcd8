// Example host: does the host's part for the stand-in IDE. It loads the plug-in's addins from
// META-INF/extension.xml, then shows one window: the navigator of the database stand-in's
// connection beside the editor area.
package example;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

import oracle.dbtools.raptor.navigator.DatabaseNavigator;
import oracle.ide.Addin;
import oracle.ide.Ide;
import oracle.ide.MainWindow;

public final class ExampleHost {
    public static final String CONNECTION = "scheduler";

    private ExampleHost() {
    }

    /** Creates and initialises every addin the manifest lists; returns the ones that loaded. */
    public static List<Addin> loadPlugin() throws Exception {
        List<Addin> loaded = new ArrayList<>();
        URL manifest = ExampleHost.class.getClassLoader().getResource("META-INF/extension.xml");
        NodeList names = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest.openStream())
                .getElementsByTagName("addin");
        for (int i = 0; i < names.getLength(); i++) {
            String name = names.item(i).getTextContent().trim();
            try {
                Addin addin = (Addin) Class.forName(name).getDeclaredConstructor().newInstance();
                addin.initialize();
                loaded.add(addin);
            } catch (Exception | LinkageError e) {
                Logger.getLogger(ExampleHost.class.getName()).log(Level.SEVERE, "cannot load addin " + name, e);
            }
        }
        return loaded;
    }

    /** Builds the main window on the connection and shows it. */
    public static MainWindow showWindow() throws Exception {
        MainWindow window = Ide.getMainWindow();
        DatabaseNavigator navigator = new DatabaseNavigator(CONNECTION);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(navigator), window.getDocuments());
        split.setDividerLocation(280);
        window.getContentPane().add(split, BorderLayout.CENTER);
        window.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        window.setSize(new Dimension(1200, 800));
        window.setLocationRelativeTo(null);
        window.setVisible(true);
        return window;
    }

    public static void main(String[] args) throws Exception {
        loadPlugin();
        SwingUtilities.invokeAndWait(() -> {
            try {
                showWindow();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
