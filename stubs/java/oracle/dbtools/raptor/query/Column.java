// Host stand-in: how a query column is shown: its id, result column name, editability,
// renderer and editor class names, and whether it is hidden.
package oracle.dbtools.raptor.query;

public class Column {
    private String id;
    private String name;
    private boolean editable;
    private boolean hidden;
    private String cellRenderer;
    private String cellEditor;
    private String popupEditor;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getCellRenderer() {
        return cellRenderer;
    }

    public void setCellRenderer(String cellRenderer) {
        this.cellRenderer = cellRenderer;
    }

    public String getCellEditor() {
        return cellEditor;
    }

    public void setCellEditor(String cellEditor) {
        this.cellEditor = cellEditor;
    }

    public String getPopupEditor() {
        return popupEditor;
    }

    public void setPopupEditor(String popupEditor) {
        this.popupEditor = popupEditor;
    }
}
