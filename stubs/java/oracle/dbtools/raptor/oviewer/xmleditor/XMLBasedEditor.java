// Host stand-in: the object viewer that plug-ins declare in XML: one tab per query, each a grid
// of the object's rows whose columns may name the plug-in's renderer, editor, popup editor, and
// an updater that saves committed changes. Format read here:
//   <viewers bundle="bundle for tab titles">
//     <viewer type="SCHJOB">
//       <tab title="KEY">
//         <when>SELECT 1 FROM ... WHERE owner = :OBJECT_OWNER AND name = :OBJECT_NAME AND ...</when>
//         <sql>SELECT ... WHERE owner = :OBJECT_OWNER AND name = :OBJECT_NAME</sql>
//         <column name="VALUE" editable="true" renderer="class" editor="class" popup="class"/>
//         <column name="OWNER" hidden="true"/>
//         <updater class="class"/>
//       </tab>
//     </viewer>
//   </viewers>
// The optional <when> query, bound like the tab's query, shows the tab only when it returns a row
// (e.g. one tab per kind of object, each shown for the objects of its kind).
package oracle.dbtools.raptor.oviewer.xmleditor;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.controls.grid.EditableGridController;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate;
import oracle.dbtools.raptor.controls.grid.RaptorEditableGridTaskWrapper;
import oracle.dbtools.raptor.oviewer.base.ViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class XMLBasedEditor extends ViewerEditor {
    public static final int EDIT_DBNODE_CMD_ID = Ide.findOrCreateCmdID("XMLBasedEditor.EDIT_DBNODE");

    private static final Map<String, List<org.w3c.dom.Element>> viewers = new HashMap<>();
    private static final Map<org.w3c.dom.Element, ResourceBundle> bundles = new HashMap<>();

    private final List<EditableResultSetTable> grids = new ArrayList<>();
    private JTabbedPane tabs;

    public static synchronized void register(Document doc) {
        org.w3c.dom.Element root = doc.getDocumentElement();
        ResourceBundle bundle = root.getAttribute("bundle").isEmpty() ? null : ResourceBundle.getBundle(root.getAttribute("bundle"));
        NodeList list = root.getElementsByTagName("viewer");
        for (int i = 0; i < list.getLength(); i++) {
            org.w3c.dom.Element v = (org.w3c.dom.Element) list.item(i);
            viewers.computeIfAbsent(v.getAttribute("type"), t -> new ArrayList<>()).add(v);
            bundles.put(v, bundle);
        }
        EditorManager.getEditorManager().registerDynamic(new Addin());
    }

    /** Offers the viewer for the object types that have one. */
    public static class Addin extends EditorAddin {
        @Override
        public Class getEditorClass() {
            return XMLBasedEditor.class;
        }

        @Override
        public float getEditorWeight(Element element) {
            if (element instanceof ViewerNode && viewers.containsKey(((ViewerNode) element).getDBObject().getObjectType())) {
                return 0f;
            }
            return Float.NaN;
        }

        @Override
        public MenuSpec getMenuSpecification() {
            return new MenuSpec("Details", null, null);
        }
    }

    private DBObject object() {
        return ((ViewerNode) getContext().getNode()).getDBObject();
    }

    public Connection getConnection() {
        return object().getConnection();
    }

    /** The grids of the viewer's tabs, in tab order. */
    public List<EditableResultSetTable> getGrids() {
        return grids;
    }

    @Override
    protected JComponent createViewerUI() {
        tabs = new JTabbedPane();
        DBObject obj = object();
        for (org.w3c.dom.Element viewer : viewers.getOrDefault(obj.getObjectType(), List.of())) {
            NodeList tabList = viewer.getElementsByTagName("tab");
            for (int i = 0; i < tabList.getLength(); i++) {
                org.w3c.dom.Element tab = (org.w3c.dom.Element) tabList.item(i);
                if (!shown(tab, obj)) {
                    continue;
                }
                tabs.addTab(text(bundles.get(viewer), tab.getAttribute("title")), grid(tab, obj));
            }
        }
        return tabs;
    }

    /** True when the tab has no <when> query or its query returns a row. */
    private static boolean shown(org.w3c.dom.Element tab, DBObject obj) {
        NodeList when = tab.getElementsByTagName("when");
        if (when.getLength() == 0) {
            return true;
        }
        Map<String, String> binds = new HashMap<>();
        binds.put("OBJECT_OWNER", obj.getSchemaName());
        binds.put("OBJECT_NAME", obj.getObjectName());
        binds.put("OBJECT_TYPE", obj.getObjectType());
        Connection c = obj.getConnection();
        Connections.getInstance().lock(c);
        try {
            ResultSetWrapper rs = DBUtil.getInstance(c).executeQuery(when.item(0).getTextContent().trim(), binds);
            if (rs == null) {
                return false;
            }
            try {
                return rs.getResultSet().next();
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            Logger.getLogger(XMLBasedEditor.class.getName()).log(Level.WARNING, e.getMessage(), e);
            return false;
        } finally {
            Connections.getInstance().unlock(c);
        }
    }

    private static String text(ResourceBundle bundle, String key) {
        try {
            return bundle == null ? key : bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    private JComponent grid(org.w3c.dom.Element tab, DBObject obj) {
        IdeAction refresh = EditableGridController.REFRESH_ACTION.newLocalAction(this);
        IdeAction commit = EditableGridController.COMMIT_ACTION.newLocalAction(this);
        IdeAction rollback = EditableGridController.ROLLBACK_ACTION.newLocalAction(this);
        EditableResultSetTable[] holder = new EditableResultSetTable[1];
        EditableResultSetTable grid = new EditableResultSetTable(() -> {
            boolean changed = holder[0] != null && holder[0].isChanged();
            commit.setEnabled(changed);
            rollback.setEnabled(changed);
        });
        holder[0] = grid;
        grid.setName("Grid" + grids.size());
        EditableGridController controller = new EditableGridController(grid);
        refresh.addController(controller);
        commit.addController(controller);
        rollback.addController(controller);
        Map<String, String> binds = new HashMap<>();
        binds.put("OBJECT_OWNER", obj.getSchemaName());
        binds.put("OBJECT_NAME", obj.getObjectName());
        binds.put("OBJECT_TYPE", obj.getObjectType());
        String sql = tab.getElementsByTagName("sql").item(0).getTextContent().trim();
        grid.setQuery(obj.getConnectionName(), sql, null, binds, null, null, null);
        Query query = new Query();
        query.setSql(sql);
        List<Column> cols = new ArrayList<>();
        NodeList colList = tab.getElementsByTagName("column");
        for (int i = 0; i < colList.getLength(); i++) {
            org.w3c.dom.Element ce = (org.w3c.dom.Element) colList.item(i);
            Column c = new Column();
            c.setName(ce.getAttribute("name"));
            c.setEditable("true".equals(ce.getAttribute("editable")));
            c.setHidden("true".equals(ce.getAttribute("hidden")));
            c.setCellRenderer(ce.getAttribute("renderer").isEmpty() ? null : ce.getAttribute("renderer"));
            c.setCellEditor(ce.getAttribute("editor").isEmpty() ? null : ce.getAttribute("editor"));
            c.setPopupEditor(ce.getAttribute("popup").isEmpty() ? null : ce.getAttribute("popup"));
            cols.add(c);
        }
        query.setCols(cols);
        grid.getModel().setQueryObject(query);
        NodeList up = tab.getElementsByTagName("updater");
        if (up.getLength() > 0) {
            try {
                grid.registerGridUpdater((IRaptorGridUpdate) Class.forName(((org.w3c.dom.Element) up.item(0)).getAttribute("class"))
                        .getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                Logger.getLogger(XMLBasedEditor.class.getName()).log(Level.SEVERE, "cannot create updater", e);
            }
        } else {
            grid.setEditable(false);
        }
        grids.add(grid);
        Toolbar bar = new Toolbar();
        bar.add(refresh).setName("Refresh");
        bar.add(commit).setName("Commit");
        bar.add(rollback).setName("Rollback");
        commit.setEnabled(false);
        rollback.setEnabled(false);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(bar, BorderLayout.NORTH);
        panel.add(new JScrollPane(grid), BorderLayout.CENTER);
        return panel;
    }

    @Override
    protected void updateContent(boolean refresh) {
        for (EditableResultSetTable grid : grids) {
            try {
                grid.open(new RaptorEditableGridTaskWrapper("Opening", null, false, null, null, null, null));
            } catch (ExecutionException e) {
                Logger.getLogger(XMLBasedEditor.class.getName()).log(Level.WARNING, e.getMessage(), e);
            }
        }
    }
}
