package oracle.dbtools.scheduler.panels;

import java.sql.Connection;

import oracle.dbtools.scheduler.oviewer.DateTimeEditPopupPanel;

/**
 * The date and time editor shown by the timestamp editor dialog. It is the grid's popup date
 * editor used as a plain panel.
 */
public class DateTimeEditPanel extends DateTimeEditPopupPanel {

    public DateTimeEditPanel(Object datetime, boolean canChange, Connection con) {
        super(datetime, canChange, con);
    }
}
