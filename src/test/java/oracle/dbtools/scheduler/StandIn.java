package oracle.dbtools.scheduler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import example.ExampleHost;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.editor.EditorManager;

/**
 * Test helper: the plug-in loaded by the example host on the database stand-in, SQL on its
 * connection, and a user's hand on the dialogs (found by title, components found by name).
 */
public final class StandIn {
    public static final String CONNECTION = ExampleHost.CONNECTION;
    private static boolean loaded;

    private StandIn() {
    }

    public static synchronized void loadPlugin() throws Exception {
        if (!loaded) {
            ExampleHost.loadPlugin();
            onEdt(() -> {
                ExampleHost.showWindow();
                return null;
            });
            loaded = true;
        }
    }

    public static Connection connection() throws Exception {
        return Connections.getInstance().getConnection(CONNECTION);
    }

    public static String user() {
        return Connections.setting("SCHEDULER_DB_USER", "DEMO");
    }

    /** Runs a statement or an anonymous block on the plug-in's connection. */
    public static void sql(String statement) throws Exception {
        Connection c = connection();
        Connections.getInstance().lock(c);
        try {
            DBUtil db = DBUtil.getInstance(c);
            db.setRaiseError(true);
            db.execute(statement, null);
        } finally {
            Connections.getInstance().unlock(c);
        }
    }

    /** The rows of a query, each a map of upper-case column name to text. */
    public static List<Map<String, String>> rows(String query, Object... binds) throws Exception {
        Map<String, Object> b = new HashMap<>();
        for (int i = 0; i + 1 < binds.length; i += 2) {
            b.put((String) binds[i], binds[i + 1]);
        }
        Connection c = connection();
        Connections.getInstance().lock(c);
        try {
            DBUtil db = DBUtil.getInstance(c);
            db.setRaiseError(true);
            ResultSetWrapper rs = db.executeQuery(query, b);
            try {
                List<Map<String, String>> list = new ArrayList<>();
                ResultSet r = rs.getResultSet();
                ResultSetMetaData md = r.getMetaData();
                while (r.next()) {
                    Map<String, String> row = new HashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i).toUpperCase(), r.getString(i));
                    }
                    list.add(row);
                }
                return list;
            } finally {
                rs.close();
            }
        } finally {
            Connections.getInstance().unlock(c);
        }
    }

    /** The single row a query returns, or null. */
    public static Map<String, String> row(String query, Object... binds) throws Exception {
        List<Map<String, String>> list = rows(query, binds);
        return list.isEmpty() ? null : list.get(0);
    }

    public static DBObject folder(String type) {
        return new ObjectFolder(CONNECTION, type, user(), type, null).getDBObject();
    }

    public static ObjectNode node(String type, String owner, String name) {
        return new ObjectNode(CONNECTION, type, owner, name, null);
    }

    /** Clicks the menu item with the given title in the object's menu; returns at once. */
    public static void menu(DBObject object, String title) throws Exception {
        JMenuItem item = onEdt(() -> {
            JPopupMenu m = XMLBasedObjectAction.getInstance().getMenu(object);
            for (Component c : m.getComponents()) {
                if (c instanceof JMenuItem && title.equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
            throw new AssertionError("no menu item " + title + " for " + object);
        });
        SwingUtilities.invokeLater(item::doClick);
    }

    public static <T> T onEdt(Callable<T> work) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = work.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    public static void onEdt(Runnable work) throws Exception {
        SwingUtilities.invokeAndWait(work);
    }

    /** Waits for a showing dialog whose title is the given one. */
    public static Dialog dialog(String title) throws Exception {
        return awaitWindow(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle()), "dialog " + title);
    }

    public static Dialog awaitWindow(Predicate<Window> test, String what) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Window found = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && test.test(w)) {
                        return w;
                    }
                }
                return null;
            });
            if (found != null) {
                waitForTasks();
                return (Dialog) found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + what + " showed");
    }

    /** Waits until the window is gone. */
    public static void awaitClosed(Window w) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (!onEdt(w::isShowing)) {
                waitForTasks();
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("window still showing: " + w);
    }

    /** Waits for the queued background tasks, then for the Swing events they queued. */
    public static void waitForTasks() throws Exception {
        RaptorTaskManager.getInstance().waitForIdle();
        onEdt(() -> {
        });
    }

    /** The named component inside a container. */
    public static <T extends Component> T find(Container root, String name, Class<T> type) throws Exception {
        return first(root, type, c -> name.equals(c.getName()));
    }

    /** The first component of the type inside a container that passes the test. */
    public static <T extends Component> T first(Container root, Class<T> type, Predicate<T> test) throws Exception {
        T found = onEdt(() -> search(root, type, test));
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " found");
        }
        return found;
    }

    /** The first component of the type inside a container that passes the test, or null; on the Swing thread. */
    public static <T extends Component> T search(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T t = search((Container) c, type, test);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Types text into the named field, as a user does (the field's key listeners hear it). */
    public static void type(Container root, String name, String text) throws Exception {
        JTextComponent field = find(root, name, JTextComponent.class);
        onEdt(() -> {
            field.requestFocusInWindow();
            field.setText(text);
            field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                    java.awt.event.KeyEvent.VK_UNDEFINED, java.awt.event.KeyEvent.CHAR_UNDEFINED));
        });
    }

    /** The text of the named field. */
    public static String text(Container root, String name) throws Exception {
        JTextComponent c = find(root, name, JTextComponent.class);
        return onEdt(() -> c.getText());
    }

    /** Presses the OK button of an action dialog and waits until it closes. */
    public static void ok(Dialog d) throws Exception {
        click(d, "OK");
        awaitClosed(d);
    }

    /** Presses the button whose action or text has the given name (a toolbar button); returns at once. */
    public static void press(Container root, String name) throws Exception {
        AbstractButton b = first(root, AbstractButton.class, x -> x.getAction() != null && name.equals(x.getAction().getValue(Action.NAME))
                || name.equals(x.getText()));
        SwingUtilities.invokeLater(b::doClick);
        Thread.sleep(200);
    }

    /** Opens the object as a document, as a double click in the navigator does; tab 0 is its first editor. */
    public static JTabbedPane document(String type, String owner, String name) throws Exception {
        JTabbedPane doc = onEdt(() -> EditorManager.getEditorManager().openEditor(new ViewerNode(node(type, owner, name))));
        waitForTasks();
        return doc;
    }

    /** Shows the object viewer's tab of an open document and returns its first grid. */
    public static EditableResultSetTable grid(JTabbedPane doc) throws Exception {
        onEdt(() -> doc.setSelectedIndex(doc.indexOfTab("Details")));
        waitForTasks();
        return onEdt(() -> ((XMLBasedEditor) ((EditorManager.EditorSlot) doc.getSelectedComponent()).getEditor()).getGrids().get(0));
    }

    public static void choose(Container root, String name, Object item) throws Exception {
        JComboBox<?> combo = find(root, name, JComboBox.class);
        onEdt(() -> combo.setSelectedItem(item));
    }

    public static void click(Container root, String name) throws Exception {
        AbstractButton b = find(root, name, AbstractButton.class);
        SwingUtilities.invokeLater(b::doClick);
        Thread.sleep(200);
    }

    /** Answers the showing confirmation (an option pane) with the button whose text is given. */
    public static void answer(String buttonText) throws Exception {
        Predicate<AbstractButton> answer = b -> buttonText.equals(b.getText());
        Dialog d = awaitWindow(w -> w instanceof Dialog && search((Container) w, Container.class, c -> "OptionPane.buttonArea".equals(c.getName())) != null
                || w instanceof Dialog && search((Container) w, AbstractButton.class, answer) != null && ((Dialog) w).isModal(), "confirmation");
        AbstractButton b = onEdt(() -> search(d, AbstractButton.class, answer));
        SwingUtilities.invokeLater(b::doClick);
        awaitClosed(d);
    }
}
