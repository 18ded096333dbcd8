/*
 * GUI tests of the scheduler plug-in's schedule support, each driving dialogs, the repeat interval
 * editor, the timestamp editor or the object viewer's grid, then reading the stored schedule back
 * with SQL. The plug-in is loaded once before any test runs. Fixtures are created directly through
 * DBMS_SCHEDULER by calendar or inline SQL, and results are checked through schedule, which
 * queries all_scheduler_schedules for the current user. Every test uses its own schedule name, so
 * tests do not read each other's rows. Swing state is read or changed through onEdt rather than
 * directly from the test thread.
 */
package oracle.dbtools.scheduler.schedule;

import static oracle.dbtools.scheduler.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.navigator.DatabaseNavigator;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.common.repeatinterval.FreqClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalEditPanel;
import oracle.ide.editor.EditorManager;

/**
 * Schedules from the example host: the create dialog with the repeat interval and timestamp
 * editors, create like, edit, the viewer grid with its popups, drop.
 */
public class ScheduleTest {
    /**
     * The create, create like and update actions all open a dialog found under this one title.
     */
    private static final String CREATE = SchedulerArb.getString("SCHEDULECREATEDIALOG_TITLE");
    /**
     * Oracle format mask with a 24-hour clock, so START_DATE comes back as plain text that can be
     * compared with the strings the tests type.
     */
    private static final String TS = "YYYY-MM-DD HH24:MI:SS";

    @BeforeClass
    public static void load() throws Exception {
        // Runs once for the class, so every test sees the same loaded plug-in.
        loadPlugin();
    }

    private static void calendar(String name, String interval, String comments) throws Exception {
        // The statement is built by concatenation, so callers pass values without single quotes;
        // the start date is fixed, which is what the create like test expects to see copied.
        sql("BEGIN DBMS_SCHEDULER.CREATE_SCHEDULE(schedule_name => '" + name + "', start_date => TIMESTAMP '2026-03-02 08:30:00', "
                + "repeat_interval => '" + interval + "', comments => '" + comments + "'); END;");
    }

    private static Map<String, String> schedule(String name) throws Exception {
        // Owner and name are bound by name through O and N, and the asserts read the returned map
        // with upper-case column keys such as SCHEDULE_TYPE.
        return row("SELECT schedule_type, repeat_interval, TO_CHAR(start_date, '" + TS + "') AS start_date, comments, event_condition, "
                + "event_queue_owner, event_queue_name FROM all_scheduler_schedules WHERE owner = :O AND schedule_name = :N", "O", user(), "N", name);
    }

    private static boolean selected(AbstractButton b) throws Exception {
        return onEdt(() -> b.isSelected());
    }

    private static Object selectedItem(JComboBox<?> c) throws Exception {
        return onEdt(() -> c.getSelectedItem());
    }

    /** The component a dialog row's prompt labels. */
    private static Container control(Container root, String prompt) throws Exception {
        // Matches the label text exactly and casts whatever the label points to through
        // getLabelFor, so a prompt whose label has no labelled component yields null.
        return (Container) first(root, JLabel.class, l -> prompt.equals(l.getText())).getLabelFor();
    }

    private static Container tab(Container root, String title) throws Exception {
        JTabbedPane tabs = first(root, JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
        return onEdt(() -> {
            // Selects the tab before returning its component, so later lookups search only that
            // tab's content.
            tabs.setSelectedIndex(tabs.indexOfTab(title));
            return (Container) tabs.getSelectedComponent();
        });
    }

    /** Opens the repeat interval editor of a dialog's field. */
    private static Dialog intervalEditor(Container dialog) throws Exception {
        AbstractButton edit = first(control(dialog, "Repeat Interval"), AbstractButton.class, b -> true);
        // The editor opens as a modal dialog, so the click is queued with invokeLater instead of
        // run here; dialog then waits for the window titled Repeat Interval.
        javax.swing.SwingUtilities.invokeLater(edit::doClick);
        return dialog("Repeat Interval");
    }

    /** Sets the date editor (a spinner) of a timestamp editor. */
    private static void setDate(Container editor, String text) throws Exception {
        // Finds the spinner by its component name DateEditor, not by its position in the window.
        JSpinner spinner = find(editor, "DateEditor", JSpinner.class);
        // This Java pattern matches the Oracle mask in TS, so a value set here reads back as the
        // same string from START_DATE.
        java.util.Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
        onEdt(() -> spinner.setValue(d));
    }

    private static XMLBasedEditor viewer(String name) throws Exception {
        // Opens the viewer for the schedule's navigator node, then switches to its Details tab,
        // whose slot holds the grid editor.
        JTabbedPane doc = onEdt(() -> EditorManager.getEditorManager().openEditor(new ViewerNode(node("SCHSCHEDULE", user(), name))));
        EditorManager.EditorSlot slot = onEdt(() -> {
            doc.setSelectedIndex(doc.indexOfTab("Details"));
            return (EditorManager.EditorSlot) doc.getSelectedComponent();
        });
        // Waits before handing back the editor, so callers read the grid only after pending tasks
        // finish.
        waitForTasks();
        return (XMLBasedEditor) slot.getEditor();
    }

    /** Opens the "..." popup of the value cell of a viewer row. */
    private static Dialog popup(EditableResultSetTable grid, int row) throws Exception {
        // Column 1 holds the values; the row must be in edit mode before the cell's button named
        // popup can be clicked, and the popup window is then found by its name PopupEditor.
        onEdt(() -> grid.editCellAt(row, 1));
        click(grid, "popup");
        return awaitWindow(w -> "PopupEditor".equals(w.getName()), "popup editor");
    }

    private static void typeCell(EditableResultSetTable grid, int row, String text) throws Exception {
        onEdt(() -> {
            grid.editCellAt(row, 1);
            // While the cell is being edited, the first text field in the grid is its editor;
            // stopCellEditing stores the text in the grid, and nothing reaches the database until
            // commit.
            JTextField f = search(grid, JTextField.class, x -> true);
            f.setText(text);
            grid.getCellEditor().stopCellEditing();
        });
    }

    private static void commit(XMLBasedEditor editor) throws Exception {
        // Every pending grid edit goes to the database with this one Commit click.
        click((Container) editor.getGUI(), "Commit");
        waitForTasks();
    }

    @Test
    public void newCalendarScheduleBuiltInTheEditorsAppearsInTheFolder() throws Exception {
        menu(folder("SCHSCHEDULE"), SchedulerArb.getString("SCHEDULER_GE_ACTION_CREATE_SCHEDULE"));
        Dialog d = dialog(CREATE);
        type(d, "name", "S_WEEKLY");

        Dialog ed = intervalEditor(d);
        // The first combo box in the editor is the frequency chooser.
        JComboBox<?> freq = first(ed, JComboBox.class, c -> true);
        onEdt(() -> freq.setSelectedItem(FreqClause.Frequency.WEEKLY));
        Container byDay = tab(ed, "By Day");
        // Each clause tab is inert until its Include box is pressed; each Add then appends the day
        // chosen just before it, so two presses of Add give two days.
        press(byDay, "Include BYDAY clause");
        press(byDay, "Monday");
        press(byDay, "Add");
        press(byDay, "Friday");
        press(byDay, "Add");
        Container byHour = tab(ed, "By Hour");
        press(byHour, "Include BYHOUR clause");
        JSpinner hour = first(byHour, JSpinner.class, s -> true);
        // Hour 9 becomes BYHOUR=9 in the expected interval.
        onEdt(() -> hour.setValue(9));
        press(byHour, "Add");
        click(ed, "OK");
        awaitClosed(ed);

        // The button named Start Date.edit opens the timestamp editor titled Start Date.
        click(d, "Start Date.edit");
        Dialog ts = dialog("Start Date");
        setDate(ts, "2026-12-24 09:00:00");
        click(ts, "OK");
        awaitClosed(ts);
        // The dialog's field shows the timestamp in quotes, while the stored value checked further
        // down has none.
        assertEquals("'2026-12-24 09:00:00'", text(d, "Start Date"));

        click(d, "OK");
        awaitClosed(d);
        // The dialog's OK creates the schedule, so the row can be read back as soon as the dialog
        // has closed.
        Map<String, String> s = schedule("S_WEEKLY");
        assertEquals("CALENDAR", s.get("SCHEDULE_TYPE"));
        // The editor lists the days in its own (alphabetical) order.
        assertEquals("FREQ=WEEKLY;BYDAY=FRI,MON;BYHOUR=9", s.get("REPEAT_INTERVAL"));
        assertEquals("2026-12-24 09:00:00", s.get("START_DATE"));
        List<String> names = new ArrayList<>();
        // A fresh navigator on the same connection lists the folder, whose short labels have the
        // form owner.name.
        DatabaseNavigator nav = onEdt(() -> new DatabaseNavigator(CONNECTION));
        for (ObjectNode n : nav.list(nav.getFolder("SCHSCHEDULE"))) {
            names.add(n.getShortLabel());
        }
        // The list itself is the failure message, so a failed run shows which labels were found.
        assertTrue(names.toString(), names.contains(user() + ".S_WEEKLY"));
    }

    @Test
    public void newEventScheduleOnAQueue() throws Exception {
        menu(folder("SCHSCHEDULE"), SchedulerArb.getString("SCHEDULER_GE_ACTION_CREATE_SCHEDULE"));
        Dialog d = dialog(CREATE);
        type(d, "name", "S_ORDERS");
        // Switching to Event Schedule brings up the event condition and queue fields used below.
        click(d, "Event Schedule");
        type(d, "Event Condition", "tab.user_data.priority > 5");
        // The queue is chosen in quoted owner.name form, but it is stored as separate owner and
        // name columns, which the check below joins again.
        choose(d, "Queue Spec", "\"" + user() + "\".\"ORDERS_Q\"");
        type(d, "Comments", "on new orders");
        click(d, "OK");
        awaitClosed(d);
        Map<String, String> s = schedule("S_ORDERS");
        assertEquals("EVENT", s.get("SCHEDULE_TYPE"));
        assertEquals("tab.user_data.priority > 5", s.get("EVENT_CONDITION"));
        assertEquals(user() + ".ORDERS_Q", s.get("EVENT_QUEUE_OWNER") + "." + s.get("EVENT_QUEUE_NAME"));
        // An event schedule stores no repeat interval.
        assertNull(s.get("REPEAT_INTERVAL"));
    }

    @Test
    public void createLikePrefillsAndTheEditorReopensTheInterval() throws Exception {
        calendar("S_LIKE", "FREQ=WEEKLY;BYDAY=MON,FRI;BYHOUR=9", "weekly run");
        // Create Like is run from the existing schedule's database object, so the dialog opens
        // prefilled from S_LIKE.
        menu(node("SCHSCHEDULE", user(), "S_LIKE").getDBObject(), SchedulerArb.getString("SCHEDULECREATELIKEDIALOG_TITLE"));
        Dialog d = dialog(CREATE);
        assertEquals("weekly run", text(d, "Comments"));
        assertEquals("'2026-03-02 08:30:00'", text(d, "Start Date"));

        Dialog ed = intervalEditor(d);
        RepeatIntervalEditPanel panel = first(ed, RepeatIntervalEditPanel.class, p -> true);
        assertEquals(FreqClause.Frequency.WEEKLY, selectedItem(first(ed, JComboBox.class, c -> true)));
        // The By Day tab's first check box is expected to be on, because the copied interval has a
        // BYDAY clause.
        assertTrue(selected(first(tab(ed, "By Day"), JCheckBox.class, c -> true)));
        // The editor rebuilds the interval from its controls, so days copied as MON,FRI come back
        // in its own order.
        assertEquals("FREQ=WEEKLY;BYDAY=FRI,MON;BYHOUR=9", onEdt(panel::getRepeatInterval));
        // Cancel leaves the field's copied text as it was, which is why the stored copy keeps
        // MON,FRI in the original order.
        click(ed, "Cancel");
        awaitClosed(ed);

        // Only the name is changed, so the other copied fields reach the new schedule unchanged.
        type(d, "name", "S_LIKE2");
        click(d, "OK");
        awaitClosed(d);
        Map<String, String> copy = schedule("S_LIKE2");
        assertEquals("FREQ=WEEKLY;BYDAY=MON,FRI;BYHOUR=9", copy.get("REPEAT_INTERVAL"));
        assertEquals("2026-03-02 08:30:00", copy.get("START_DATE"));
        assertEquals("weekly run", copy.get("COMMENTS"));
    }

    @Test
    public void byMonthNumbersAreCalendarMonths() throws Exception {
        // The panel is built directly from an interval string, outside any dialog, so its parsing
        // and output can be tested alone.
        RepeatIntervalEditPanel panel = onEdt(() -> new RepeatIntervalEditPanel("FREQ=YEARLY;BYMONTH=1,12", null));
        assertTrue(selected(first(panel, JCheckBox.class, c -> "January".equals(c.getText()))));
        assertFalse(selected(first(panel, JCheckBox.class, c -> "February".equals(c.getText()))));
        // Month numbers 1 and 12 tick January and December, and the panel writes them back as the
        // names JAN and DEC.
        assertEquals("FREQ=YEARLY;BYMONTH=JAN,DEC", onEdt(panel::getRepeatInterval));
    }

    @Test
    public void aByDayWeekNumberIsClampedWhenTheFrequencyBecomesMonthly() throws Exception {
        RepeatIntervalEditPanel panel = onEdt(() -> new RepeatIntervalEditPanel("FREQ=YEARLY", null));
        Container byDay = tab(panel, "By Day");
        press(byDay, "Include BYDAY clause");
        JSpinner week = first(byDay, JSpinner.class, s -> true);
        onEdt(() -> week.setValue(20));
        JComboBox<?> freq = first(panel, JComboBox.class, c -> true);
        onEdt(() -> freq.setSelectedItem(FreqClause.Frequency.MONTHLY));
        press(byDay, "Add");
        // The spinner's week 20 is expected to become 5 once the frequency is monthly, and Monday
        // is the day added when none was chosen.
        assertEquals("FREQ=MONTHLY;BYDAY=5MON", onEdt(panel::getRepeatInterval));
    }

    @Test
    public void editChangesTheComments() throws Exception {
        calendar("S_EDIT", "FREQ=DAILY", "old text");
        menu(node("SCHSCHEDULE", user(), "S_EDIT").getDBObject(), SchedulerArb.getString("SCHEDULEUPDATEDIALOG_TITLE"));
        // The update action's dialog carries the create title too.
        Dialog d = dialog(CREATE);
        assertEquals("old text", text(d, "comments"));
        type(d, "comments", "new text");
        click(d, "OK");
        awaitClosed(d);
        assertEquals("new text", schedule("S_EDIT").get("COMMENTS"));
        // The interval is unchanged, so only the comments were updated.
        assertEquals("FREQ=DAILY", schedule("S_EDIT").get("REPEAT_INTERVAL"));
    }

    @Test
    public void gridPopupsSetTheRepeatIntervalAndTheStartDate() throws Exception {
        calendar("S_GRID", "FREQ=DAILY", "grid");
        XMLBasedEditor editor = viewer("S_GRID");
        EditableResultSetTable grid = editor.getGrids().get(0);
        // The test relies on the Details grid's row order: in a calendar schedule, row 5 holds the
        // repeat interval and row 3 the start date.
        assertEquals("FREQ=DAILY", onEdt(() -> grid.getValueAt(5, 1)));

        Dialog p = popup(grid, 5);
        RepeatIntervalEditPanel panel = first(p, RepeatIntervalEditPanel.class, x -> true);
        JComboBox<?> freq = first(panel, JComboBox.class, c -> true);
        onEdt(() -> freq.setSelectedItem(FreqClause.Frequency.MONTHLY));
        Container byMonthDay = tab(panel, "By Month Day");
        press(byMonthDay, "Include BYMONTHDAY clause");
        // Add with no day chosen gives BYMONTHDAY=1, as the stored interval below shows.
        press(byMonthDay, "Add");
        click(p, "OK");
        awaitClosed(p);

        p = popup(grid, 3);
        setDate(p, "2027-01-15 06:45:00");
        click(p, "OK");
        awaitClosed(p);

        // Both popup edits are committed together by this single commit.
        commit(editor);
        Map<String, String> s = schedule("S_GRID");
        assertEquals("FREQ=MONTHLY;BYMONTHDAY=1", s.get("REPEAT_INTERVAL"));
        assertEquals("2027-01-15 06:45:00", s.get("START_DATE"));
        // After the commit the grid shows the stored values, not just the edits typed into it.
        assertEquals("FREQ=MONTHLY;BYMONTHDAY=1", onEdt(() -> grid.getValueAt(5, 1)));
        assertEquals("2027-01-15 06:45:00", onEdt(() -> grid.getValueAt(3, 1)));
    }

    @Test
    public void gridEditOfTheConditionKeepsTheQueueAndABlankValueIsNull() throws Exception {
        sql("BEGIN DBMS_SCHEDULER.CREATE_EVENT_SCHEDULE(schedule_name => 'S_EVT', event_condition => 'tab.user_data.priority > 5', "
                + "queue_spec => 'EVENTS_Q', comments => 'events'); END;");
        XMLBasedEditor editor = viewer("S_EVT");
        EditableResultSetTable grid = editor.getGrids().get(0);
        // In an event schedule, row 6 holds the event condition and row 8 the comments.
        typeCell(grid, 6, "tab.user_data.priority > 9");
        typeCell(grid, 8, "");
        commit(editor);
        Map<String, String> s = schedule("S_EVT");
        assertEquals("tab.user_data.priority > 9", s.get("EVENT_CONDITION"));
        // The queue was given without an owner when the schedule was created, and the owner is
        // expected to stay the current user after the edit.
        assertEquals(user() + ".EVENTS_Q", s.get("EVENT_QUEUE_OWNER") + "." + s.get("EVENT_QUEUE_NAME"));
        // A blank cell is stored as NULL, not as an empty string.
        assertNull(s.get("COMMENTS"));
    }
}
