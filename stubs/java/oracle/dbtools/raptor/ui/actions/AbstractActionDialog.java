// Host stand-in: an action that shows a modal dialog with an edit pane and the SQL it will run,
// and runs that SQL on OK (an error is shown and the dialog stays open).
package oracle.dbtools.raptor.ui.actions;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Node;

public abstract class AbstractActionDialog {
    private Context context = new Context();
    private String args;
    private DBObject dbObject;
    private Map<String, String> queries;
    private boolean sqlEditingEnabled = true;
    private JDialog dialog;
    private JTextArea sqlArea;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public String getArgs() {
        return args;
    }

    /** The named queries of this action (from its menu item). */
    public void setQueries(Map<String, String> queries) {
        this.queries = queries;
    }

    public void setDBObject(DBObject dbObject) {
        this.dbObject = dbObject;
    }

    /** The object the action is for: set explicitly, else the context's object or node. */
    public DBObject getDBObject() {
        if (dbObject != null) {
            return dbObject;
        }
        Object p = context.getProperty("ObjectAction.DBOBJECT");
        if (p instanceof DBObject) {
            return (DBObject) p;
        }
        Node node = context.getNode();
        if (node instanceof ViewerNode) {
            return ((ViewerNode) node).getDBObject();
        }
        if (node instanceof DatabaseNode) {
            return ((DatabaseNode) node).getDBObject();
        }
        return null;
    }

    public String getObjectName() {
        return getDBObject().getObjectName();
    }

    public String getDBObjectSchemaName() {
        return getDBObject().getSchemaName();
    }

    protected void setSqlEditingEnabled(boolean enabled) {
        sqlEditingEnabled = enabled;
    }

    protected String getTitle() {
        return getClass().getSimpleName();
    }

    protected String getEditPaneTitle() {
        return UiResources.getString("PROPERTIES_TAB");
    }

    /** The named query of this action; queries declared on menu items for this class are found too. */
    protected String getQuery(Connection connection, String name) {
        Map<String, String> q = queries != null ? queries : XMLBasedObjectAction.getQueries(getClass());
        return q == null ? null : q.get(name);
    }

    public boolean isEnabled(Context context) {
        return true;
    }

    protected abstract JComponent createEditPane(Connection connection);

    protected abstract String getSQL();

    protected void onCommandComplete() {
    }

    /** Shows the dialog and waits until the user closes it. */
    public void launch() {
        DBObject obj = getDBObject();
        Connection connection = obj == null ? null : obj.getConnection();
        JComponent pane = createEditPane(connection);
        dialog = new JDialog(Ide.getMainWindow(), getTitle(), true);
        dialog.setName(getClass().getSimpleName());
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(getEditPaneTitle(), pane);
        sqlArea = new JTextArea(12, 60);
        sqlArea.setName("SQL");
        sqlArea.setEditable(sqlEditingEnabled);
        tabs.addTab(UiResources.getString("SQL_TAB"), new JScrollPane(sqlArea));
        tabs.addChangeListener(e -> {
            if (tabs.getSelectedIndex() == 1) {
                sqlArea.setText(getSQL());
            }
        });
        JButton ok = new JButton("Apply");
        ok.setName("OK");
        JButton cancel = new JButton("Cancel");
        cancel.setName("Cancel");
        ok.addActionListener(e -> {
            String sql = sqlEditingEnabled && tabs.getSelectedIndex() == 1 ? sqlArea.getText() : getSQL();
            if (run(connection, sql)) {
                dialog.setVisible(false);
                onCommandComplete();
            }
        });
        cancel.addActionListener(e -> dialog.setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(tabs, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(Ide.getMainWindow());
        dialog.setVisible(true);
        dialog.dispose();
    }

    /** Runs the statement; on failure shows the error and returns false. */
    private boolean run(Connection connection, String sql) {
        if (sql == null || sql.trim().isEmpty()) {
            SQLErrorDialog.showErrorDialog(null, Ide.getMainWindow(), getTitle(), new SQLException("No statement to run"));
            return false;
        }
        Connections.getInstance().lock(connection);
        try (CallableStatement s = connection.prepareCall(sql)) {
            s.execute();
            return true;
        } catch (SQLException e) {
            SQLErrorDialog.showErrorDialog(getDBObject().getConnectionName(), Ide.getMainWindow(), getTitle(), e);
            return false;
        } finally {
            Connections.getInstance().unlock(connection);
        }
    }
}
