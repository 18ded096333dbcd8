package oracle.dbtools.scheduler.oviewer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;

/**
 * 
 * ColumnModel converts one edited grid row, whose columns are the properties, to the SQL
 * parametrized data model. It is the column-wise twin of RowModel: names[i] maps to cell i.
 */
public class ColumnModel extends java.util.HashMap <String, Object> {

    Map<String, Boolean> changes = new HashMap<String, Boolean>();

    Map<String, Boolean> isNull = new HashMap<String, Boolean>();

    /**
     * The grid hands over whole changed rows, so every column of the row counts as changed.
     */
    public ColumnModel(RaptorGridRowModel row, String[] names)
    {
        List cells = row.getRow();
        for (int i = 0; i < names.length && i < cells.size(); i++) {
            Object value = ((RaptorGridCell) cells.get(i)).getCellData();
            put(names[i], value);

            boolean blank = false;
            if (value instanceof String)
                blank = ((String) value).trim().length() == 0;
            else
                blank = value == null;

            isNull.put(names[i], blank);
            changes.put(names[i], true);
        }
    }

    public Map getChanges()
    {
        return new HashMap<String, Boolean>(changes);
    }

    public Map getIsNull()
    {
        return new HashMap<String, Boolean>(isNull);
    }
}
