/*
 * Turns the rows of a name/value grid into a map from name to value. Each value cell is stored
 * under the text of the name cell, or under defaultNames taken at the row's index. Alongside the
 * map, it records whether each name's value is blank. When defaultNames is given, it also records
 * whether each default name was filled from a row. Both records are returned only as copies.
 */
package oracle.dbtools.scheduler.oviewer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;

/**
 * 
 * RowModel converts edit data model to SQL parametrized data model
 */
public class RowModel extends java.util.HashMap <String, Object> {
    
    
    /**
     * Kept as passed in; later changes to the grid do not update the map.
     */
    List <RaptorGridRowModel> rows;
    // map of changes
    Map<String, Boolean> changes = new HashMap<String, Boolean>();

    Map<String, Boolean> isNull = new HashMap<String, Boolean>();
    
    int nameColumn;
    int valueColumn;
    
    public RowModel(List<RaptorGridRowModel> rows, int nameColumn, int valueColumn, String[] defaultNames) 
    {
        this(rows, nameColumn, valueColumn, defaultNames, null);
    }
    
    public RowModel(List<RaptorGridRowModel> rows, int nameColumn, int valueColumn, String[] defaultNames, boolean[] needQuote ) 
    {
        this.rows = rows;
        this.nameColumn = nameColumn;
        this.valueColumn = valueColumn;

        if (rows != null) {
            Iterator<RaptorGridRowModel> it = rows.iterator();

            while (it.hasNext()) {
                RaptorGridRowModel r = it.next();
                // needQuote and defaultNames are indexed by the row index, so each must be longer
                // than the largest index.
                boolean isQuote = needQuote == null ? false : needQuote[r.getRowIndex()];

                String name;
                if (defaultNames == null)
                    name = ((RaptorGridCell) r.getRow().get(nameColumn)).getCellData().toString();
                else
                    name = defaultNames[r.getRowIndex()];

                Object value = ((RaptorGridCell) r.getRow().get(valueColumn)).getCellData();
                // Doubles single quotes and turns the value into a String; for example, it's
                // becomes it''s.
                if (isQuote && value != null)
                    value = value.toString().replaceAll("\'", "\'\'");

                // If two rows share a name, the later row overwrites the earlier value and blank
                // flag.
                put(name, value);

                // Whitespace-only strings count as blank, as does null; any other non-null object
                // never does.
                boolean blank = false;
                if (value instanceof String)
                    blank = ((String) value).trim().length() == 0;
                else
                    blank = value == null;

                isNull.put(name, blank);
            }

            if (defaultNames != null)
            {
                for (String k : defaultNames)
                {
                    // True only when some row supplied that default name; a default name with no
                    // row gets false.
                    changes.put( k, keySet().contains(k)  );
                }
            }
        }
    }
    
    /**
     * Returns a copy, so callers cannot change the recorded flags.
     */
    public Map getChanges()
    {
        return new HashMap<String, Boolean>(changes);
    }

    public Map getIsNull()
    {
        return new HashMap<String, Boolean>(isNull);
    }
}
