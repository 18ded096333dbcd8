/*
 * Drives the job dialogs, the job editor and the job viewer through the plugin, and checks each
 * result in all_scheduler_jobs. A program, schedule, job class and credential are created once
 * before the tests so the dialogs have objects to choose. Each test then makes its own job in one
 * of three ways: through one of the six kinds of the New dialog, by Create Like or Edit on a node,
 * or directly with DBMS_SCHEDULER before editing it in the job editor or the viewer's grid. After
 * OK, the row is read back through job, which also renders start_date as text so that times
 * compare as strings.
 */
package oracle.dbtools.scheduler.job;

import static oracle.dbtools.scheduler.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.navigator.DatabaseNavigator;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.dialogs.job.Messages;
import oracle.dbtools.scheduler.editors.job.JobEditor;
import oracle.dbtools.scheduler.oviewer.job.JobEditorUtil;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

/**
 * Jobs from the example host: New in each of the create dialog's six kinds, Create Like, Edit,
 * the job editor, inline edits in the job's viewer and Drop.
 */
public class JobTest {
    /**
     * New and Create Like both open a dialog under this title.
     */
    private static final String CREATE = Messages.getString("JobCreateAction.77");

    @BeforeClass
    public static void load() throws Exception {
        loadPlugin();
        sql("BEGIN DBMS_SCHEDULER.CREATE_PROGRAM(program_name => 'JT_PROG', program_type => 'PLSQL_BLOCK',"
                + " program_action => 'begin null; end;', enabled => TRUE); END;");
        sql("BEGIN DBMS_SCHEDULER.CREATE_SCHEDULE(schedule_name => 'JT_SCHED', repeat_interval => 'FREQ=WEEKLY'); END;");
        sql("BEGIN DBMS_SCHEDULER.CREATE_JOB_CLASS(job_class_name => 'JT_CLASS'); END;");
        sql("BEGIN DBMS_SCHEDULER.CREATE_CREDENTIAL(credential_name => 'JT_CRED', username => 'scott', password => 'tiger'); END;");
    }

    /**
     * Builds the quoted owner-qualified form that the combo boxes list; for user DEMO, JT_PROG
     * becomes "DEMO"."JT_PROG".
     */
    private static String q(String name) {
        return "\"" + user() + "\".\"" + name + "\"";
    }

    /**
     * Gives null when no such job exists, which dropWithForceRemovesTheJob relies on. START_TEXT
     * renders the start date to the second, without a time zone, so it compares with typed text.
     */
    private static Map<String, String> job(String name) throws Exception {
        return row("SELECT j.*, TO_CHAR(start_date, 'YYYY-MM-DD HH24:MI:SS') AS start_text FROM all_scheduler_jobs j"
                + " WHERE owner = :O AND job_name = :N", "O", user(), "N", name);
    }

    /**
     * schedule is a ready PL/SQL argument fragment such as repeat_interval => 'FREQ=DAILY'. It is
     * spliced in before a fixed 'old' comment, which the grid-edit tests check survives.
     */
    private static void inlineJob(String name, String schedule) throws Exception {
        sql("BEGIN DBMS_SCHEDULER.CREATE_JOB(job_name => '" + name + "', job_type => 'PLSQL_BLOCK', job_action => 'begin null; end;', "
                + schedule + ", comments => 'old'); END;");
    }

    /** Opens New on the jobs folder and shows the tab of the given kind. */
    private static Dialog newJob(String tab) throws Exception {
        menu(folder("SCHJOB"), SchedulerArb.getString("SCHEDULER_GE_ACTION_CREATE_JOB"));
        Dialog d = dialog(CREATE);
        // Each kind of job is a tab of one dialog, found by the component name JOB_CREATE_TAB_
        // plus the kind. Selecting it through its parent tabbed pane picks which kind the dialog
        // creates.
        JPanel panel = find(d, "JOB_CREATE_TAB_" + tab, JPanel.class);
        onEdt(() -> ((JTabbedPane) panel.getParent()).setSelectedComponent(panel));
        return d;
    }

    private static String selectedTab(Dialog d) throws Exception {
        JPanel panel = find(d, "JOB_CREATE_TAB_BASIC", JPanel.class);
        // Reaches the tabbed pane through the BASIC panel's parent and reports the selected tab's
        // name, so the kind that Create Like chose can be checked.
        return onEdt(() -> ((JTabbedPane) panel.getParent()).getSelectedComponent().getName());
    }

    /** Types into the field that follows the label (for fields that have no name). */
    private static void typeAfter(Container root, String label, String text) throws Exception {
        JTextField field = onEdt(() -> {
            // The label must be showing, because several tabs can carry the same label text. The
            // field is the first text field inside the component right after the label in the same
            // parent.
            JLabel l = search(root, JLabel.class, x -> label.equals(x.getText()) && x.isShowing());
            Container parent = l.getParent();
            for (int i = 0; i < parent.getComponentCount() - 1; i++) {
                if (parent.getComponent(i) == l) {
                    return textField(parent.getComponent(i + 1));
                }
            }
            // Null when the label is its parent's last child or no text field follows it.
            return null;
        });
        onEdt(() -> field.setText(text));
    }

    /**
     * Depth-first search that returns the first JTextField at or under c, or null.
     */
    private static JTextField textField(Component c) {
        if (c instanceof JTextField) {
            return (JTextField) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JTextField f = textField(child);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Checks the navigator's listing, not only the dictionary, using the listed names as the
     * failure message.
     */
    private static void assertListed(String name) throws Exception {
        DatabaseNavigator navigator = onEdt(() -> new DatabaseNavigator(CONNECTION));
        List<String> names = new ArrayList<>();
        for (ObjectNode n : navigator.list(navigator.getFolder("SCHJOB"))) {
            names.add(n.getShortLabel());
        }
        assertTrue(names.toString(), names.contains(user() + "." + name));
    }

    @Test
    public void newMakesAJobWithItsOwnActionAndSchedule() throws Exception {
        Dialog d = newJob("BASIC");
        type(d, "name", "JT_BASIC");
        type(d, "job_action", "begin null; end;");
        // The start date field takes a quoted literal.
        type(d, "start_date", "'2026-12-24 09:00:00'");
        // The repeat interval field has no component name, so it is found by its label.
        typeAfter(d, Messages.getString("JobCreateAction.47"), "FREQ=DAILY;INTERVAL=2");
        choose(d, "job_class", "JT_CLASS");
        choose(d, "credential_name", q("JT_CRED"));
        // The quote in the comment must come back exactly as typed.
        type(d, "comments", "it's basic");
        click(d, "enabled");
        ok(d);
        Map<String, String> j = job("JT_BASIC");
        assertEquals("PLSQL_BLOCK", j.get("JOB_TYPE"));
        assertEquals("begin null; end;", j.get("JOB_ACTION"));
        assertEquals("2026-12-24 09:00:00", j.get("START_TEXT"));
        assertEquals("FREQ=DAILY;INTERVAL=2", j.get("REPEAT_INTERVAL"));
        assertEquals("JT_CLASS", j.get("JOB_CLASS"));
        assertEquals("JT_CRED", j.get("CREDENTIAL_NAME"));
        assertEquals("it's basic", j.get("COMMENTS"));
        assertEquals("TRUE", j.get("ENABLED"));
        // AUTO_DROP reads TRUE without its box being touched, while
        // newMakesAJobOfAProgramOnASchedule clicks it once to get FALSE.
        assertEquals("TRUE", j.get("AUTO_DROP"));
        assertListed("JT_BASIC");
    }

    @Test
    public void newMakesAJobOfAProgramOnASchedule() throws Exception {
        Dialog d = newJob("PROG_AND_SCHEDULE");
        type(d, "name", "JT_PS");
        choose(d, "program_name", q("JT_PROG"));
        choose(d, "schedule_name", q("JT_SCHED"));
        choose(d, "job_style", "LIGHTWEIGHT");
        click(d, "auto_drop");
        ok(d);
        Map<String, String> j = job("JT_PS");
        assertEquals("JT_PROG", j.get("PROGRAM_NAME"));
        assertEquals("JT_SCHED", j.get("SCHEDULE_NAME"));
        assertEquals("LIGHTWEIGHT", j.get("JOB_STYLE"));
        assertEquals("FALSE", j.get("AUTO_DROP"));
        // No class was chosen, so the default job class applies.
        assertEquals("DEFAULT_JOB_CLASS", j.get("JOB_CLASS"));
        assertListed("JT_PS");
    }

    @Test
    public void newMakesAJobOfAProgramWithItsOwnSchedule() throws Exception {
        Dialog d = newJob("PROG_AND_INLINE_SCHEDULE");
        type(d, "name", "JT_PIS");
        choose(d, "program_name", q("JT_PROG"));
        type(d, "start_date", "'2026-12-25 06:30:00'");
        typeAfter(d, Messages.getString("JobCreateAction.47"), "FREQ=HOURLY");
        ok(d);
        Map<String, String> j = job("JT_PIS");
        assertEquals("JT_PROG", j.get("PROGRAM_NAME"));
        assertEquals("2026-12-25 06:30:00", j.get("START_TEXT"));
        assertEquals("FREQ=HOURLY", j.get("REPEAT_INTERVAL"));
        // With an inline schedule, SCHEDULE_NAME reads back as null.
        assertNull(j.get("SCHEDULE_NAME"));
        assertListed("JT_PIS");
    }

    @Test
    public void newMakesAJobWithItsOwnActionOnASchedule() throws Exception {
        Dialog d = newJob("INLINE_PROG_AND_SCHEDULE");
        type(d, "name", "JT_IPS");
        choose(d, "schedule_name", q("JT_SCHED"));
        choose(d, "job_type", "STORED_PROCEDURE");
        type(d, "job_action", "LOAD_SALES");
        type(d, "number_of_arguments", "2");
        ok(d);
        Map<String, String> j = job("JT_IPS");
        assertEquals("STORED_PROCEDURE", j.get("JOB_TYPE"));
        assertEquals("LOAD_SALES", j.get("JOB_ACTION"));
        assertEquals("2", j.get("NUMBER_OF_ARGUMENTS"));
        assertEquals("JT_SCHED", j.get("SCHEDULE_NAME"));
        assertListed("JT_IPS");
    }

    @Test
    public void newMakesAJobWithItsOwnActionOnAnEvent() throws Exception {
        Dialog d = newJob("INLINE_PROG_AND_EVENT");
        type(d, "name", "JT_IPE");
        type(d, "job_action", "begin null; end;");
        type(d, "event_condition", "tab.user_data.amount > 100");
        // The queue is given owner-qualified but read back by its bare name.
        type(d, "queue_spec", q("ORDERS_Q"));
        ok(d);
        Map<String, String> j = job("JT_IPE");
        assertEquals("tab.user_data.amount > 100", j.get("EVENT_CONDITION"));
        assertEquals("ORDERS_Q", j.get("EVENT_QUEUE_NAME"));
        // An event condition makes the schedule type EVENT.
        assertEquals("EVENT", j.get("SCHEDULE_TYPE"));
        assertListed("JT_IPE");
    }

    @Test
    public void newMakesAJobOfAProgramOnAnEvent() throws Exception {
        Dialog d = newJob("PROG_AND_EVENT");
        type(d, "name", "JT_PE");
        choose(d, "program_name", q("JT_PROG"));
        type(d, "event_condition", "tab.user_data.kind = 'NEW'");
        type(d, "queue_spec", q("EVENTS_Q"));
        type(d, "end_date", "'2027-01-31 23:00:00'");
        ok(d);
        Map<String, String> j = job("JT_PE");
        assertEquals("JT_PROG", j.get("PROGRAM_NAME"));
        assertEquals("tab.user_data.kind = 'NEW'", j.get("EVENT_CONDITION"));
        assertEquals("EVENTS_Q", j.get("EVENT_QUEUE_NAME"));
        // Only checks that an end date was stored, not its exact value.
        assertNotNull(j.get("END_DATE"));
        assertListed("JT_PE");
    }

    @Test
    public void anErrorFromTheServerIsShownAndTheDialogStaysOpen() throws Exception {
        // A job of this name exists beforehand, so the server must refuse the create.
        inlineJob("JT_TAKEN", "repeat_interval => 'FREQ=DAILY'");
        Dialog d = newJob("BASIC");
        type(d, "name", "JT_TAKEN");
        type(d, "job_action", "begin null; end;");
        // Counts the earlier messages, so only the message this click raises, at index shown, is
        // inspected.
        int shown = SQLErrorDialog.getShownMessages().size();
        click(d, "OK");
        // Dismisses the error dialog; the create dialog must then still be showing, and Cancel
        // closes it.
        answer("OK");
        List<String> messages = SQLErrorDialog.getShownMessages();
        assertTrue(messages.toString(), messages.size() > shown && messages.get(shown).contains("ORA-27477"));
        assertTrue(onEdt(() -> d.isShowing()));
        click(d, "Cancel");
        awaitClosed(d);
    }

    /** Create Like on a job: checks the tab the dialog opens on, names the copy, applies it. */
    private static Map<String, String> createLike(String source, String tab, String copy) throws Exception {
        // Create Like opens the same create dialog, on the tab that matches the source's kind.
        menu(node("SCHJOB", user(), source).getDBObject(), SchedulerArb.getString("JOBCREATELIKEDIALOG_TITLE"));
        Dialog d = dialog(CREATE);
        assertEquals(tab, selectedTab(d));
        type(d, "name", copy);
        ok(d);
        return job(copy);
    }

    @Test
    public void createLikeOfAJobWithItsOwnScheduleKeepsTheSchedule() throws Exception {
        sql("BEGIN DBMS_SCHEDULER.CREATE_JOB(job_name => 'JT_SRC', job_type => 'PLSQL_BLOCK', job_action => 'begin null; end;',"
                + " start_date => TIMESTAMP '2026-11-01 08:00:00', repeat_interval => 'FREQ=MONTHLY;BYMONTHDAY=1', comments => 'src'); END;");
        // A job with its own action and repeat interval opens on BASIC; start date, interval,
        // action and comments carry over.
        Map<String, String> j = createLike("JT_SRC", "JOB_CREATE_TAB_BASIC", "JT_COPY");
        assertEquals("FREQ=MONTHLY;BYMONTHDAY=1", j.get("REPEAT_INTERVAL"));
        assertEquals("2026-11-01 08:00:00", j.get("START_TEXT"));
        assertEquals("begin null; end;", j.get("JOB_ACTION"));
        assertEquals("src", j.get("COMMENTS"));
    }

    @Test
    public void createLikeOfAJobWithItsOwnActionOnAScheduleKeepsTheSchedule() throws Exception {
        inlineJob("JT_SRC2", "schedule_name => 'JT_SCHED'");
        // A job with its own action on a named schedule opens on INLINE_PROG_AND_SCHEDULE and
        // keeps the schedule.
        assertEquals("JT_SCHED", createLike("JT_SRC2", "JOB_CREATE_TAB_INLINE_PROG_AND_SCHEDULE", "JT_COPY2").get("SCHEDULE_NAME"));
    }

    @Test
    public void createLikeOfAProgramJobWithoutAStartDateKeepsTheProgram() throws Exception {
        sql("BEGIN DBMS_SCHEDULER.CREATE_JOB(job_name => 'JT_SRC3', program_name => 'JT_PROG', repeat_interval => 'FREQ=DAILY'); END;");
        // A program job with a repeat interval but no start date opens on
        // PROG_AND_INLINE_SCHEDULE.
        Map<String, String> j = createLike("JT_SRC3", "JOB_CREATE_TAB_PROG_AND_INLINE_SCHEDULE", "JT_COPY3");
        assertEquals("JT_PROG", j.get("PROGRAM_NAME"));
        assertEquals("FREQ=DAILY", j.get("REPEAT_INTERVAL"));
    }

    @Test
    public void commentsWithAQuoteAreStoredAsTypedFromTheEditFormAndTheGrid() throws Exception {
        inlineJob("JT_EDIT", "repeat_interval => 'FREQ=DAILY'");
        menu(node("SCHJOB", user(), "JT_EDIT").getDBObject(), SchedulerArb.getString("JOBUPDATEDIALOG_TITLE"));
        // Edit opens under the title JOBCREATEDIALOG_TITLE from SchedulerArb, not the title held
        // in CREATE.
        Dialog d = dialog(SchedulerArb.getString("JOBCREATEDIALOG_TITLE"));
        type(d, "comments", "it's mine");
        ok(d);
        Map<String, String> j = job("JT_EDIT");
        assertEquals("it's mine", j.get("COMMENTS"));
        assertEquals("FREQ=DAILY", j.get("REPEAT_INTERVAL"));
        // Edits the comment again through the viewer's grid, this time with two quotes, to check
        // that the grid's commit stores them as typed.
        edit(grid("JT_EDIT", SchedulerArb.getString("JOB_CREATE_TAB_BASIC_TITLE")), "COMMENTS", "it's 'yours'");
        assertEquals("it's 'yours'", job("JT_EDIT").get("COMMENTS"));
    }

    private static Editor show(JTabbedPane document, String title) throws Exception {
        // Selects the document's tab by title, waits for its tasks, and then returns the editor
        // that the manager reports as current.
        onEdt(() -> document.setSelectedIndex(document.indexOfTab(title)));
        waitForTasks();
        return onEdt(() -> EditorManager.getEditorManager().getCurrentEditor());
    }

    private static String field(JobEditor editor, String name) throws Exception {
        // Reads a private text field of the editor's private m_Gui panel by reflection;
        // getDeclaredField throws if either field name does not match a declaration.
        java.lang.reflect.Field gui = JobEditor.class.getDeclaredField("m_Gui");
        gui.setAccessible(true);
        Object panel = gui.get(editor);
        java.lang.reflect.Field f = panel.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // Only the text read itself runs on the Swing thread.
        return onEdt(() -> ((JTextField) f.get(panel)).getText());
    }

    @Test
    public void theJobEditorShowsTheJobAndLeavesTheConnectionFree() throws Exception {
        sql("BEGIN DBMS_SCHEDULER.CREATE_DATABASE_DESTINATION(destination_name => 'JT_DEST', agent => 'AGENT_HOST1',"
                + " tns_name => 'db9.example.com:1521/orcl'); END;");
        sql("BEGIN DBMS_SCHEDULER.CREATE_JOB(job_name => 'JT_VIEW', job_type => 'EXECUTABLE', job_action => '/bin/true',"
                + " credential_name => 'JT_CRED', destination_name => 'JT_DEST'); END;");
        // The job runs an executable on a database destination with a credential, so the editor
        // has destination and credential fields to show.
        JTabbedPane document = document("SCHJOB", user(), "JT_VIEW");
        JobEditor editor = (JobEditor) show(document, "JobEditor");
        assertEquals("JT_VIEW", field(editor, "m_jobNameValue"));
        assertEquals(user(), field(editor, "m_schemaNameValue"));
        assertEquals("EXECUTABLE", field(editor, "m_jobTypeNameValue"));
        assertEquals("JT_DEST", field(editor, "m_destinationNameValue"));
        assertEquals("JT_CRED", field(editor, "m_credentialNameValue"));

        // Another thread (the next task, the Swing thread) gets the connection at once.
        Connection c = connection();
        // Locks and unlocks the connection on another thread; this must return true within 10
        // seconds of opening the editor.
        CompletableFuture<Boolean> other = CompletableFuture.supplyAsync(() -> {
            boolean locked = Connections.getInstance().lock(c);
            Connections.getInstance().unlock(c);
            return locked;
        });
        assertTrue(other.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void theJobEditorClosesItsStatement() throws Exception {
        sql("BEGIN DBMS_SCHEDULER.CREATE_JOB(job_name => 'JT_OPENED', job_type => 'PLSQL_BLOCK', job_action => 'BEGIN NULL; END;'); END;");
        // Opens the editor six times, so that its query runs six times.
        for (int i = 0; i < 6; i++) {
            show(document("SCHJOB", user(), "JT_OPENED"), "JobEditor");
        }
        // The driver reuses the query of a closed statement, and from its fifth run keeps it
        // prepared in the session; a statement left open is never reused.
        assertNotNull(row("SELECT name FROM pg_prepared_statements WHERE statement LIKE 'SELECT job_name, owner, state, job_type%'"));
    }

    /** The viewer's grid of the job, after checking that it shows the one tab of the job's kind. */
    private static EditableResultSetTable grid(String name, String tab) throws Exception {
        // The Details tab holds the XML-based viewer.
        XMLBasedEditor viewer = (XMLBasedEditor) show(document("SCHJOB", user(), name), "Details");
        // Finds the tabbed pane that has the expected tab title; the job's kind must make it the
        // pane's only tab.
        JTabbedPane tabs = onEdt(() -> search((Container) viewer.getGUI(), JTabbedPane.class, t -> t.indexOfTab(tab) >= 0));
        assertNotNull(tab, tabs);
        assertEquals(1, (int) onEdt(tabs::getTabCount));
        // The first grid of the viewer is taken as the property grid to edit.
        return viewer.getGrids().get(0);
    }

    /** Edits the VALUE cell of the property's row through the cell's own editor, then commits. */
    private static void edit(EditableResultSetTable grid, String property, Object value) throws Exception {
        onEdt(() -> {
            // If several rows match, the last one wins; if none matches, the assertion fails with
            // the property as its message.
            int row = -1;
            for (int r = 0; r < grid.getRowCount(); r++) {
                if (property.equals(grid.getModel().getValueAt(r, 0))) {
                    row = r;
                }
            }
            assertTrue(property, row >= 0);
            // The VALUE column is looked up by header, so column order does not matter.
            assertTrue(grid.editCellAt(row, grid.getColumnModel().getColumnIndex("VALUE")));
            // The cell editor is a container whose first child is the real control: a combo box
            // for choice values, otherwise a text field.
            JComponent editor = (JComponent) ((Container) grid.getEditorComponent()).getComponent(0);
            if (editor instanceof JComboBox) {
                ((JComboBox<?>) editor).setSelectedItem(value);
            } else {
                ((JTextField) editor).setText((String) value);
            }
            // Stopping the edit moves the value into the grid; Commit below sends it to the
            // server.
            grid.getCellEditor().stopCellEditing();
        });
        // The Commit button sits in the container three parents above the grid.
        Container toolbar = onEdt(() -> grid.getParent().getParent().getParent());
        click(toolbar, "Commit");
        waitForTasks();
    }

    @Test
    public void anInlineEditOfTheRepeatIntervalCommitsIt() throws Exception {
        inlineJob("JT_GRID", "start_date => TIMESTAMP '2026-10-10 10:00:00', repeat_interval => 'FREQ=DAILY'");
        EditableResultSetTable grid = grid("JT_GRID", SchedulerArb.getString("JOB_CREATE_TAB_BASIC_TITLE"));
        // Only the interval changes; the start date and the 'old' comments must stay as they were.
        edit(grid, "REPEAT_INTERVAL", "FREQ=DAILY;BYHOUR=7");
        Map<String, String> j = job("JT_GRID");
        assertEquals("FREQ=DAILY;BYHOUR=7", j.get("REPEAT_INTERVAL"));
        assertEquals("2026-10-10 10:00:00", j.get("START_TEXT"));
        assertEquals("old", j.get("COMMENTS"));
    }

    @Test
    public void anInlineEditOfTheEventConditionCommitsItUnderItsName() throws Exception {
        inlineJob("JT_EVT", "event_condition => 'tab.user_data.amount > 1', queue_spec => 'ORDERS_Q'");
        // The doubled quotes in the literal store the condition as tab.user_data.x = 'A'.
        sql("BEGIN DBMS_SCHEDULER.CREATE_JOB(job_name => 'JT_PEVT', program_name => 'JT_PROG',"
                + " event_condition => 'tab.user_data.x = ''A''', queue_spec => 'EVENTS_Q'); END;");
        // Changes only the condition of a job with its own action on an event; the queue must
        // stay.
        edit(grid("JT_EVT", SchedulerArb.getString("JOB_CREATE_TAB_INLINE_PROG_AND_EVENT_TITLE")), "EVENT_CONDITION",
                "tab.user_data.amount > 500");
        Map<String, String> j = job("JT_EVT");
        assertEquals("tab.user_data.amount > 500", j.get("EVENT_CONDITION"));
        assertEquals("ORDERS_Q", j.get("EVENT_QUEUE_NAME"));
        // The other half: a new queue keeps the condition, quotes and all.
        edit(grid("JT_PEVT", SchedulerArb.getString("JOB_CREATE_TAB_PROG_AND_EVENT_TITLE")), "EVENT_QUEUE_NAME", q("ORDERS_Q"));
        j = job("JT_PEVT");
        assertEquals("tab.user_data.x = 'A'", j.get("EVENT_CONDITION"));
        assertEquals("ORDERS_Q", j.get("EVENT_QUEUE_NAME"));
    }

    @Test
    public void choosingNullInTheGridClearsTheCredential() throws Exception {
        sql("BEGIN DBMS_SCHEDULER.CREATE_JOB(job_name => 'JT_CLEAR', program_name => 'JT_PROG', schedule_name => 'JT_SCHED',"
                + " credential_name => 'JT_CRED'); END;");
        // The literal item NULL is chosen, and the credential must then read back as null.
        edit(grid("JT_CLEAR", SchedulerArb.getString("JOB_CREATE_TAB_PROG_AND_SCHEDULE_TITLE")), "CREDENTIAL_NAME", "NULL");
        assertNull(job("JT_CLEAR").get("CREDENTIAL_NAME"));
    }

    @Test
    public void theDatePopupFallsBackToTheNumericFormatWhenTheServerCannotReadTheSessionOne() throws Exception {
        // The server reads no time zone region (TZR) in TO_TIMESTAMP; the format without it works.
        JComponent popup = onEdt(() -> JobEditorUtil.getPopupEditorFor(JobEditorUtil.START_DATE, "2026-12-20 10:00:00", connection(),
                "YYYY-MM-DD HH24:MI:SS TZR"));
        // The popup was built with a format that contains TZR, yet it must still yield the typed
        // time, which shows that the numeric format was used.
        assertEquals("2026-12-20 10:00:00", String.valueOf(onEdt(() -> JobEditorUtil.getValue(popup))).trim());
    }

    @Test
    public void dropWithForceRemovesTheJob() throws Exception {
        inlineJob("JT_DROP", "repeat_interval => 'FREQ=DAILY'");
        // The job is enabled before the drop, so the drop runs on an enabled job.
        sql("BEGIN DBMS_SCHEDULER.ENABLE(name => 'JT_DROP'); END;");
        menu(node("SCHJOB", user(), "JT_DROP").getDBObject(), SchedulerArb.getString("SCHJOB_POPUP_DROP"));
        Dialog d = dialog(Messages.getString("JobDropAction.77"));
        // Ticks both force and defer in the drop dialog before OK.
        click(d, "force");
        click(d, "defer");
        ok(d);
        assertNull(job("JT_DROP"));
    }
}
