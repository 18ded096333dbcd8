// Host stand-in: a grid of a query's rows whose cells the user edits in place, with the
// plug-in's renderers, editors and "..." popup editors; commit hands the changed rows to the
// registered updater and reloads.
package oracle.dbtools.raptor.controls.grid;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.IActionUpdater;
import oracle.dbtools.raptor.controls.celleditor.ICellEditor;
import oracle.dbtools.raptor.controls.celleditor.popups.AbstractPopupCellEditor;
import oracle.dbtools.raptor.controls.cellrenderers.ICellRenderer;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.view.View;
import oracle.javatools.db.DBException;

public class EditableResultSetTable extends JTable {
    protected EditableGridController _controller;
    private final EditableResultSetTableModel model = new EditableResultSetTableModel();
    private final List<IRaptorGridUpdate> updaters = new ArrayList<>();
    private String connectionName;
    private String sql;
    private Map binds = new HashMap<>();

    public EditableResultSetTable(IActionUpdater actionUpdater) {
        super();
        setModel(model);
        setRowHeight(24);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        model.addTableModelListener(e -> {
            if (actionUpdater != null) {
                actionUpdater.updateActions();
            }
        });
    }

    /** Configures the plug-in's columns once the table has made its columns for a new structure. */
    @Override
    public void tableChanged(javax.swing.event.TableModelEvent e) {
        super.tableChanged(e);
        if (model != null && (e == null || e.getFirstRow() == javax.swing.event.TableModelEvent.HEADER_ROW)) {
            configureColumns();
        }
    }

    public void setView(View view) {
    }

    public void setInsertAllowed(boolean allowed) {
    }

    public void setDeleteAllowed(boolean allowed) {
    }

    public void setFilterFieldAllowed(boolean allowed) {
    }

    public void setRefreshAllowed(boolean allowed) {
    }

    public void setEditable(boolean editable) {
        model.setEditable(editable);
    }

    public void canSortColumns(boolean sort) {
        setAutoCreateRowSorter(false);
    }

    public void setQuery(String connectionName, String sql, Object unused, Map binds, Object unused2, List<String> readOnly,
            List<String> editable) {
        this.connectionName = connectionName;
        this.sql = sql;
        this.binds = binds == null ? new HashMap<>() : binds;
    }

    public void registerGridUpdater(IRaptorGridUpdate updater) {
        updaters.add(updater);
    }

    @Override
    public EditableResultSetTableModel getModel() {
        return model;
    }

    public EditableGridController getController() {
        return _controller;
    }

    public boolean isChanged() {
        return model.isChanged();
    }

    private Connection connection() throws DBException {
        return Connections.getInstance().getConnection(connectionName);
    }

    /** Loads the rows. */
    public void open(RaptorEditableGridTaskWrapper task) throws ExecutionException {
        try {
            model.load(connection(), sql, binds);
        } catch (SQLException | DBException e) {
            throw new ExecutionException(e);
        }
    }

    public void refresh() {
        try {
            if (isEditing()) {
                getCellEditor().cancelCellEditing();
            }
            model.load(connection(), sql, binds);
        } catch (SQLException | DBException e) {
            Logger.getLogger(EditableResultSetTable.class.getName()).log(Level.WARNING, e.getMessage(), e);
        }
    }

    public void closeModel() {
    }

    /** Hands the changed rows to the updaters; reloads when all succeeded. Returns the failures. */
    public int commit() {
        if (isEditing()) {
            getCellEditor().stopCellEditing();
        }
        List<RaptorGridRowModel> changed = model.getChangedRows();
        if (changed.isEmpty()) {
            return 0;
        }
        int failures = 0;
        List<String> messages = new ArrayList<>();
        for (IRaptorGridUpdate u : updaters) {
            try {
                failures += u.updateRows(connectionName, changed, () -> {
                }, messages);
            } catch (SQLException e) {
                SQLErrorDialog.showErrorDialog(connectionName, Ide.getMainWindow(), "Commit", e);
                failures++;
            } catch (DBException | ExecutionException e) {
                Logger.getLogger(EditableResultSetTable.class.getName()).log(Level.WARNING, e.getMessage(), e);
                failures++;
            }
        }
        if (failures == 0) {
            refresh();
        }
        return failures;
    }

    public void rollback() {
        refresh();
    }

    private void configureColumns() {
        List<TableColumn> hidden = new ArrayList<>();
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            TableColumn tc = getColumnModel().getColumn(i);
            Column c = model.getColumn(model.getColumnName(tc.getModelIndex()));
            if (c == null) {
                continue;
            }
            if (c.isHidden()) {
                hidden.add(tc);
                continue;
            }
            if (c.getCellRenderer() != null) {
                tc.setCellRenderer(new PluginRenderer((ICellRenderer) instance(c.getCellRenderer())));
            }
            if (c.getCellEditor() != null || c.getPopupEditor() != null) {
                tc.setCellEditor(new PluginEditor(c.getCellEditor() == null ? null : (ICellEditor) instance(c.getCellEditor()),
                        c.getPopupEditor()));
            }
        }
        for (TableColumn tc : hidden) {
            removeColumn(tc);
        }
    }

    private static Object instance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        super.setValueAt(value, row, column);
        int modelColumn = convertColumnIndexToModel(column);
        for (IRaptorGridUpdate u : updaters) {
            if (u instanceof IRaptorGridCellUpdated) {
                ((IRaptorGridCellUpdated) u).cellUpdated(connectionName, model.getRowModel(row), row, modelColumn, value);
            }
        }
    }

    /** Draws a cell with the plug-in's renderer. */
    private static final class PluginRenderer implements TableCellRenderer {
        private final ICellRenderer renderer;
        private final DefaultTableCellRenderer fallback = new DefaultTableCellRenderer();

        PluginRenderer(ICellRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = renderer.getComponent(table, value, isSelected, hasFocus, row, column);
            return c != null ? c : fallback.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    /** Edits a cell with the plug-in's editor, and its popup editor behind a "..." button. */
    private final class PluginEditor extends AbstractCellEditor implements TableCellEditor {
        private final ICellEditor editor;
        private final String popupClass;
        private Object popupValue;
        private boolean fromPopup;
        private JComponent component;

        PluginEditor(ICellEditor editor, String popupClass) {
            this.editor = editor;
            this.popupClass = popupClass;
        }

        @Override
        public boolean isCellEditable(EventObject e) {
            return !(e instanceof java.awt.event.MouseEvent) || ((java.awt.event.MouseEvent) e).getClickCount() >= 2;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            fromPopup = false;
            JPanel panel = new JPanel(new BorderLayout());
            component = editor == null ? new javax.swing.JTextField(value == null ? "" : value.toString()) : editor.getComponent(table, value, row, column);
            panel.add(component, BorderLayout.CENTER);
            if (popupClass != null) {
                JButton more = new JButton("...");
                more.setName("popup");
                more.setMargin(new java.awt.Insets(0, 2, 0, 2));
                more.addActionListener(e -> popup(value, row, table.getColumnName(column)));
                panel.add(more, BorderLayout.EAST);
            }
            return panel;
        }

        private void popup(Object value, int row, String columnName) {
            try {
                AbstractPopupCellEditor p = (AbstractPopupCellEditor) instance(popupClass);
                p.setConnection(connection());
                p.setRowData(model.getRowModel(row));
                p.setValue(value);
                JEWTDialog dialog = new JEWTDialog(Ide.getMainWindow(), columnName);
                dialog.setName("PopupEditor");
                p.setPopupDialog(dialog);
                dialog.setContent(p.getComponent());
                if (dialog.runDialog()) {
                    String error = p.validateValue();
                    if (error != null) {
                        javax.swing.JOptionPane.showMessageDialog(Ide.getMainWindow(), error);
                        cancelCellEditing();
                        return;
                    }
                    popupValue = p.isNULL() ? null : p.getValue();
                    fromPopup = true;
                    p.dismissPopupEditor();
                    stopCellEditing();
                } else {
                    cancelCellEditing();
                }
            } catch (DBException e) {
                cancelCellEditing();
            }
        }

        @Override
        public Object getCellEditorValue() {
            if (fromPopup) {
                return popupValue;
            }
            if (editor != null) {
                return editor.getValue();
            }
            return ((javax.swing.JTextField) component).getText();
        }
    }
}
