// Host stand-in: a choice among the first column of a query's rows (binds by name, may be null).
package oracle.dbtools.raptor.ui.controls;

import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.raptor.models.SQLComboxModel;

public class SqlComboBoxActionControl extends ComboBoxActionControl {
    public SqlComboBoxActionControl(String name, String prompt, Connection connection, String sql, Object binds, String value) {
        super(name, prompt, SQLComboxModel.firstColumn(connection, sql, binds instanceof Map ? (Map) binds : null), value);
    }

    public SqlComboBoxActionControl(String name, String prompt, Connection connection, String sql, String value) {
        this(name, prompt, connection, sql, null, value);
    }

    /** Lets the user type a value that is not in the list. */
    public void enableEditBox() {
        Object selected = combo.getSelectedItem();
        combo.setEditable(true);
        combo.setSelectedItem(selected);
    }
}
