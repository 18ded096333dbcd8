// Host stand-in: a date and time field with arrows, shown in a given format.
package oracle.bali.ewt.dateEditor;

import java.awt.BorderLayout;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class DateEditor extends JPanel {
    private final SpinnerDateModel model = new SpinnerDateModel();
    private final JSpinner spinner = new JSpinner(model);
    private final Calendar calendar;

    public DateEditor(Timestamp value, Calendar calendar, SimpleDateFormat format) {
        super(new BorderLayout());
        this.calendar = (Calendar) calendar.clone();
        spinner.setEditor(new JSpinner.DateEditor(spinner, format.toPattern()));
        spinner.setName("DateEditor");
        if (value != null) {
            model.setValue(new Date(value.getTime()));
        }
        add(spinner, BorderLayout.CENTER);
    }

    public Calendar getCalendar() {
        Calendar c = (Calendar) calendar.clone();
        c.setTime(model.getDate());
        return c;
    }

    public void setCalendar(Calendar c) {
        setDate(c.getTime());
    }

    public Date getDate() {
        return model.getDate();
    }

    public void setDate(Date date) {
        model.setValue(date == null ? new Date() : date);
    }
}
