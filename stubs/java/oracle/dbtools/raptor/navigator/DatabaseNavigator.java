// Host stand-in: the connection navigator: a tree of the folders that plug-ins declare in
// navigator XML, each listing its objects from its query. Right click shows the node's XML menu;
// double click opens an object in the editors that accept it. Format read here:
//   <navigator bundle="bundle for labels and icon paths">
//     <folder label="KEY" icon="KEY">                       (a folder of folders)
//       <folder type="SCHJOB" label="KEY" icon="KEY" nodeicon="KEY">
//         <query>SELECT owner, name ...</query>           (columns OWNER and NAME)
//       </folder>
//     </folder>
//   </navigator>
package oracle.dbtools.raptor.navigator;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.editor.EditorManager;
import oracle.javatools.db.DBException;

public class DatabaseNavigator extends JTree {
    private static final List<Element> definitions = new CopyOnWriteArrayList<>();
    private static final Map<String, Icon> nodeIcons = new HashMap<>();

    private final String connectionName;
    private final String user;
    private final DefaultTreeModel model;

    public static synchronized void register(Document doc) {
        Element root = doc.getDocumentElement();
        ResourceBundle bundle = root.getAttribute("bundle").isEmpty() ? null : ResourceBundle.getBundle(root.getAttribute("bundle"));
        resolve(root, bundle);
        NodeList folders = root.getChildNodes();
        for (int i = 0; i < folders.getLength(); i++) {
            if (folders.item(i) instanceof Element) {
                definitions.add((Element) folders.item(i));
            }
        }
    }

    /** Replaces label and icon keys by their bundle values, and records each type's node icon. */
    private static void resolve(Element e, ResourceBundle bundle) {
        for (String attr : new String[] { "label", "icon", "nodeicon" }) {
            if (e.hasAttribute(attr)) {
                e.setAttribute(attr, text(bundle, e.getAttribute(attr)));
            }
        }
        if (e.hasAttribute("type") && e.hasAttribute("nodeicon")) {
            nodeIcons.put(e.getAttribute("type"), icon(e.getAttribute("nodeicon")));
        }
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                resolve((Element) children.item(i), bundle);
            }
        }
    }

    private static String text(ResourceBundle bundle, String key) {
        try {
            return bundle == null ? key : bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    private static Icon icon(String path) {
        URL url = path == null || path.isEmpty() ? null : DatabaseNavigator.class.getResource(path.startsWith("/") ? path : "/" + path);
        return url == null ? null : new ImageIcon(url);
    }

    /** The icon the navigator gives objects of the type. */
    public static Icon iconFor(String type) {
        return nodeIcons.get(type);
    }

    public DatabaseNavigator(String connectionName) throws DBException {
        this.connectionName = connectionName;
        this.user = currentUser(Connections.getInstance().getConnection(connectionName));
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(connectionName + " (" + user + ")");
        for (Element def : definitions) {
            root.add(folderNode(def));
        }
        model = new DefaultTreeModel(root, true);
        setModel(model);
        setName("Navigator");
        setShowsRootHandles(true);
        expandRow(0);
        setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
                    boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                Object o = ((DefaultMutableTreeNode) value).getUserObject();
                if (o instanceof DatabaseNode) {
                    setText(((DatabaseNode) o).getShortLabel());
                    if (((DatabaseNode) o).getIcon() != null) {
                        setIcon(((DatabaseNode) o).getIcon());
                    }
                }
                return this;
            }
        });
        addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
                if (n.getUserObject() instanceof ObjectFolder && ((ObjectFolder) n.getUserObject()).getDBObject().getObjectType() != null) {
                    load(n);
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (e.getClickCount() == 2 && path != null) {
                    Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                    if (o instanceof ObjectNode) {
                        open((ObjectNode) o);
                    }
                }
            }
        });
        XMLBasedObjectAction.addActionListener(this::refresh);
    }

    private static String currentUser(Connection c) {
        ResultSetWrapper rs = DBUtil.getInstance(c).executeQuery("SELECT USER FROM DUAL", null);
        try {
            return rs != null && rs.getResultSet().next() ? rs.getResultSet().getString(1) : null;
        } catch (SQLException e) {
            return null;
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    private DefaultMutableTreeNode folderNode(Element def) {
        String type = def.hasAttribute("type") ? def.getAttribute("type") : null;
        ObjectFolder folder = new ObjectFolder(connectionName, type, user, def.getAttribute("label"), icon(def.getAttribute("icon")));
        DefaultMutableTreeNode n = new DefaultMutableTreeNode(folder, true);
        n.setUserObject(folder);
        if (type == null) {
            NodeList children = def.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i) instanceof Element && "folder".equals(((Element) children.item(i)).getTagName())) {
                    n.add(folderNode((Element) children.item(i)));
                }
            }
        } else {
            folderDefs.put(folder, def);
            n.add(new DefaultMutableTreeNode("...", false));
        }
        return n;
    }

    private final Map<ObjectFolder, Element> folderDefs = new HashMap<>();

    /** The objects a folder's query lists now. */
    public List<ObjectNode> list(ObjectFolder folder) {
        List<ObjectNode> nodes = new ArrayList<>();
        Element def = folderDefs.get(folder);
        NodeList q = def == null ? null : def.getElementsByTagName("query");
        if (q == null || q.getLength() == 0) {
            return nodes;
        }
        String type = folder.getDBObject().getObjectType();
        try {
            Connection c = Connections.getInstance().getConnection(connectionName);
            Connections.getInstance().lock(c);
            try {
                ResultSetWrapper rs = DBUtil.getInstance(c).executeQuery(q.item(0).getTextContent(), null);
                if (rs != null) {
                    try {
                        ResultSet r = rs.getResultSet();
                        while (r.next()) {
                            nodes.add(new ObjectNode(connectionName, type, r.getString("OWNER"), r.getString("NAME"), iconFor(type)));
                        }
                    } finally {
                        rs.close();
                    }
                }
            } finally {
                Connections.getInstance().unlock(c);
            }
        } catch (DBException | SQLException e) {
            java.util.logging.Logger.getLogger(DatabaseNavigator.class.getName()).warning(e.getMessage());
        }
        return nodes;
    }

    private void load(DefaultMutableTreeNode n) {
        n.removeAllChildren();
        for (ObjectNode o : list((ObjectFolder) n.getUserObject())) {
            n.add(new DefaultMutableTreeNode(o, false));
        }
        model.nodeStructureChanged(n);
    }

    /** The folders of the tree, by object type. */
    public ObjectFolder getFolder(String type) {
        for (ObjectFolder f : folderDefs.keySet()) {
            if (type.equals(f.getDBObject().getObjectType())) {
                return f;
            }
        }
        return null;
    }

    /** Reloads the expanded folder of the object's type, once the tasks queued so far have run. */
    public void refresh(DBObject changed) {
        RaptorTaskManager.getInstance().waitForIdle();
        SwingUtilities.invokeLater(() -> {
            java.util.Enumeration<?> e = ((DefaultMutableTreeNode) model.getRoot()).breadthFirstEnumeration();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
                if (n.getUserObject() instanceof ObjectFolder
                        && changed.getObjectType() != null && changed.getObjectType().equals(((ObjectFolder) n.getUserObject()).getDBObject().getObjectType())
                        && isExpanded(new TreePath(n.getPath()))) {
                    load(n);
                }
            }
        });
    }

    /** Opens the object in the editors that accept it. */
    public void open(ObjectNode node) {
        EditorManager.getEditorManager().openEditor(new ViewerNode(node));
    }

    private void popup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        TreePath path = getPathForLocation(e.getX(), e.getY());
        if (path == null) {
            return;
        }
        setSelectionPath(path);
        Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        if (o instanceof DatabaseNode && ((DatabaseNode) o).getDBObject().getObjectType() != null) {
            DBObject obj = ((DatabaseNode) o).getDBObject();
            JPopupMenu menu = XMLBasedObjectAction.getInstance().getMenu(obj);
            XMLBasedObjectAction.getInstance().checkActionVersions(obj, false);
            if (menu.getComponentCount() > 0) {
                menu.show(this, e.getX(), e.getY());
            }
        }
    }
}
