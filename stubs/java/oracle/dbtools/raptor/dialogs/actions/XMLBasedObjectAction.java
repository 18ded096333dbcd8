// Host stand-in: the context menus that plug-ins declare in XML, per object type and node kind.
// Format read here:
//   <menus bundle="resource bundle for titles">
//     <item type="SCHJOB" node="folder|object" title="KEY" [minversion="10"]
//           class="an AbstractMenuAction or AbstractActionDialog" [args="..."]>
//       <query name="...">SQL</query>...          (named queries the dialog's getQuery returns)
//     </item>
//     <item type="SCHJOB" node="object" title="KEY" confirm="KEY" [dialogtitle="KEY"]>
//       <sql>statement with :OBJECT_OWNER, :OBJECT_NAME, :OBJECT_TYPE binds</sql>
//     </item>
//   </menus>
// The confirm text is a pattern whose {0} is OWNER.NAME.
package oracle.dbtools.raptor.dialogs.actions;

import java.net.URL;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.ui.actions.AbstractActionDialog;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.javatools.util.Version;

public class XMLBasedObjectAction {
    private static final XMLBasedObjectAction INSTANCE = new XMLBasedObjectAction();
    private static final List<Item> items = new CopyOnWriteArrayList<>();
    private static final List<Consumer<DBObject>> listeners = new CopyOnWriteArrayList<>();

    private List<ItemAction> lastMenu = new ArrayList<>();

    public static XMLBasedObjectAction getInstance() {
        return INSTANCE;
    }

    /** One declared menu item. */
    public static final class Item {
        public final String type;
        public final boolean folder;
        public final String title;
        public final String className;
        public final String args;
        public final String sql;
        public final String confirm;
        public final String dialogTitle;
        public final String minVersion;
        public final Map<String, String> queries;

        Item(Element e, ResourceBundle bundle) {
            type = e.getAttribute("type");
            folder = "folder".equals(e.getAttribute("node"));
            title = text(bundle, e.getAttribute("title"));
            className = e.getAttribute("class").isEmpty() ? null : e.getAttribute("class");
            args = e.getAttribute("args").isEmpty() ? null : e.getAttribute("args");
            confirm = e.getAttribute("confirm").isEmpty() ? null : text(bundle, e.getAttribute("confirm"));
            dialogTitle = text(bundle, e.getAttribute("dialogtitle").isEmpty() ? e.getAttribute("title") : e.getAttribute("dialogtitle"));
            minVersion = e.getAttribute("minversion").isEmpty() ? null : e.getAttribute("minversion");
            NodeList s = e.getElementsByTagName("sql");
            sql = s.getLength() == 0 ? null : s.item(0).getTextContent().trim();
            queries = new LinkedHashMap<>();
            NodeList q = e.getElementsByTagName("query");
            for (int i = 0; i < q.getLength(); i++) {
                Element qe = (Element) q.item(i);
                queries.put(qe.getAttribute("name"), qe.getTextContent().trim());
            }
        }
    }

    private static String text(ResourceBundle bundle, String key) {
        if (bundle == null || key == null || key.isEmpty()) {
            return key;
        }
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static void registerContextMenus(URL url) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.openStream());
            String bundleName = doc.getDocumentElement().getAttribute("bundle");
            ResourceBundle bundle = bundleName.isEmpty() ? null : ResourceBundle.getBundle(bundleName);
            NodeList list = doc.getDocumentElement().getElementsByTagName("item");
            for (int i = 0; i < list.getLength(); i++) {
                items.add(new Item((Element) list.item(i), bundle));
            }
        } catch (Exception e) {
            Logger.getLogger(XMLBasedObjectAction.class.getName()).log(Level.SEVERE, "cannot read menus " + url, e);
        }
    }

    public static List<Item> getItems() {
        return new ArrayList<>(items);
    }

    /** The named queries declared on the menu items that open the class. */
    public static Map<String, String> getQueries(Class<?> actionClass) {
        Map<String, String> found = new HashMap<>();
        for (Item item : items) {
            if (actionClass.getName().equals(item.className)) {
                found.putAll(item.queries);
            }
        }
        return found;
    }

    /** Hears every menu item after it ran, with the object it ran for. */
    public static void addActionListener(Consumer<DBObject> listener) {
        listeners.add(listener);
    }

    /** The items of the object's type, for a folder when it has no name, else for the object. */
    public JPopupMenu getMenu(DBObject object) {
        JPopupMenu menu = new JPopupMenu();
        List<ItemAction> built = new ArrayList<>();
        boolean folder = object.getObjectName() == null;
        for (Item item : items) {
            if (item.type.equals(object.getObjectType()) && item.folder == folder) {
                ItemAction action = new ItemAction(item, object);
                built.add(action);
                JMenuItem mi = new JMenuItem(action);
                mi.setName(item.title);
                menu.add(mi);
            }
        }
        lastMenu = built;
        return menu;
    }

    /** Disables the items of the last menu that need a newer server than the object's. */
    public void checkActionVersions(DBObject object, boolean hide) {
        String v = object.getDBVersion();
        for (ItemAction a : lastMenu) {
            boolean ok = a.item.minVersion == null || v == null || new Version(v).compareTo(new Version(a.item.minVersion)) >= 0;
            a.setEnabled(ok);
        }
    }

    /** The IDE action of one menu item for one object. */
    public static final class ItemAction extends IdeAction {
        final Item item;
        final DBObject object;

        ItemAction(Item item, DBObject object) {
            super(Ide.findOrCreateCmdID("XMLBasedObjectAction." + item.type + "." + item.title), null, null);
            this.item = item;
            this.object = object;
            putValue(NAME, item.title);
            addController(new Controller() {
                @Override
                public boolean handleEvent(IdeAction action, Context context) {
                    run(context);
                    return true;
                }

                @Override
                public boolean update(IdeAction action, Context context) {
                    return true;
                }
            });
        }

        void run(Context eventContext) {
            Context context = new Context(Ide.getMainWindow().getLastActiveView(), (Node) object.getElement());
            context.setProperty("ObjectAction.DBOBJECT", object);
            if (eventContext != null) {
                context.setEvent(eventContext.getEvent());
            }
            try {
                if (item.className != null) {
                    Object action = Class.forName(item.className).getDeclaredConstructor().newInstance();
                    if (action instanceof AbstractMenuAction) {
                        AbstractMenuAction a = (AbstractMenuAction) action;
                        a.setContext(context);
                        a.setArgs(item.args);
                        a.launch();
                    } else if (action instanceof AbstractActionDialog) {
                        AbstractActionDialog a = (AbstractActionDialog) action;
                        a.setContext(context);
                        a.setArgs(item.args);
                        a.setQueries(item.queries);
                        if (a.isEnabled(context)) {
                            a.launch();
                        }
                    }
                } else if (item.sql != null) {
                    runSql();
                }
            } catch (Exception e) {
                Logger.getLogger(XMLBasedObjectAction.class.getName()).log(Level.SEVERE, item.title, e);
            }
            for (Consumer<DBObject> l : listeners) {
                l.accept(object);
            }
        }

        private void runSql() {
            String qualified = object.getSchemaName() + "." + object.getObjectName();
            if (item.confirm != null) {
                int answer = JOptionPane.showConfirmDialog(Ide.getMainWindow(), MessageFormat.format(item.confirm, qualified),
                        item.dialogTitle, JOptionPane.YES_NO_OPTION);
                if (answer != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            Map<String, Object> binds = new HashMap<>();
            binds.put("OBJECT_OWNER", object.getSchemaName());
            binds.put("OBJECT_NAME", object.getObjectName());
            binds.put("OBJECT_TYPE", object.getObjectType());
            Connection c = object.getConnection();
            Connections.getInstance().lock(c);
            try {
                DBUtil db = DBUtil.getInstance(c);
                db.setRaiseError(true);
                db.execute(item.sql, binds);
            } catch (DBUtil.DBRuntimeException e) {
                SQLErrorDialog.showErrorDialog(object.getConnectionName(), Ide.getMainWindow(), item.dialogTitle,
                        (java.sql.SQLException) e.getCause());
            } finally {
                Connections.getInstance().unlock(c);
            }
        }
    }
}
