// Host stand-in: a plug-in's larger editor for a grid cell, shown in a dialog from the cell's "..." button.
package oracle.dbtools.raptor.controls.celleditor.popups;

import java.sql.Connection;

import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;

public abstract class AbstractPopupCellEditor extends JPanel {
    protected Connection _con;
    private RaptorGridRowModel rowData;

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public boolean isNULL() {
        return getValue() == null;
    }

    public String validateValue() {
        return null;
    }

    public abstract JComponent getDefaultComponent();

    public JComponent getComponent() {
        return this;
    }

    public void dismissPopupEditor() {
    }

    public String getHelpTopicId() {
        return null;
    }

    public void setPopupDialog(JEWTDialog dialog) {
    }

    public void setRowData(RaptorGridRowModel rowData) {
        this.rowData = rowData;
    }

    public RaptorGridRowModel getRowData() {
        return rowData;
    }

    public void setConnection(Connection connection) {
        _con = connection;
    }

    public Connection getConnection() {
        return _con;
    }
}
