/*
 * Drives the plugin's job class screens against a live connection and checks each outcome by
 * reading ALL_SCHEDULER_JOB_CLASSES back. Tests make fixture classes with DBMS_SCHEDULER blocks
 * through sql. They then open menus, dialogs and editor documents with the statically imported
 * helpers, type or choose into components found by name, and compare the stored row with what was
 * entered. Swing components are read and changed inside onEdt, and waitForTasks lets background
 * work finish before the database or the screen is read. The jobClass lookup reads only owner SYS.
 */
package oracle.dbtools.scheduler.jobclass;

import static oracle.dbtools.scheduler.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.navigator.DatabaseNavigator;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanel;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelController;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelModel;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanelModel.LoggingLevel;

/**
 * Job classes from the example host: New on the folder, Create Like and Edit on a job class, the
 * job class editor (Edit, Refresh), inline edits in its object viewer, drop.
 */
public class JobClassTest {
    /**
     * Title of the New dialog, the Create Like dialog and the dialog opened by the Edit menu item
     * on a node; only the editor's own Edit button opens a dialog under the update title.
     */
    private static final String CREATE_TITLE = SchedulerArb.getString("JOBCLASSCREATEDIALOG_TITLE");

    /**
     * Runs once for the class, so the plugin is loaded before any test opens a menu or dialog.
     */
    @BeforeClass
    public static void load() throws Exception {
        loadPlugin();
    }

    /**
     * Returns the SYS row as column name to string value, with the name bound as :N; the drop test
     * expects null when no row matches.
     */
    private static Map<String, String> jobClass(String name) throws Exception {
        return row("SELECT * FROM all_scheduler_job_classes WHERE owner = 'SYS' AND job_class_name = :N", "N", name);
    }

    /**
     * Fixture class whose values later tests read back: logging_level 256 shows as FULL,
     * log_history 7, LOW_GROUP, reporting_svc and the comment 'before'. The name is spliced into
     * the block, so callers pass plain identifiers.
     */
    private static void create(String name) throws Exception {
        sql("BEGIN DBMS_SCHEDULER.CREATE_JOB_CLASS(job_class_name => '" + name + "', resource_consumer_group => 'LOW_GROUP',"
                + " service => 'reporting_svc', logging_level => 256, log_history => 7, comments => 'before'); END;");
    }

    /**
     * Returns the raw selected item, so logging levels compare as LoggingLevel values and groups
     * and services as strings.
     */
    private static Object selected(Container root, String name) throws Exception {
        JComboBox<?> c = find(root, name, JComboBox.class);
        return onEdt(() -> c.getSelectedItem());
    }

    /** Chooses an item in the combo of a grid row's value cell, as a user does, and commits. */
    private static void chooseAndCommit(JTabbedPane doc, EditableResultSetTable grid, int row, Object item) throws Exception {
        // Column 1 is the value column; stopping the cell editor pushes the choice into the grid
        // before Commit Changes is pressed on the document's selected tab.
        onEdt(() -> {
            grid.editCellAt(row, 1);
            search((Container) grid.getEditorComponent(), JComboBox.class, c -> true).setSelectedItem(item);
            grid.getCellEditor().stopCellEditing();
        });
        press((Container) doc.getSelectedComponent(), "Commit Changes");
        // Waiting here lets callers read the database right after the call.
        waitForTasks();
    }

    /** Types into the text of a grid row's value cell and commits. */
    private static void typeAndCommit(JTabbedPane doc, EditableResultSetTable grid, int row, String value) throws Exception {
        // Unlike chooseAndCommit it does not wait afterwards, so a caller either waits for tasks
        // or, when the commit fails, answers the error dialog first.
        onEdt(() -> {
            grid.editCellAt(row, 1);
            search((Container) grid.getEditorComponent(), JTextComponent.class, c -> true).setText(value);
            grid.getCellEditor().stopCellEditing();
        });
        press((Container) doc.getSelectedComponent(), "Commit Changes");
    }

    @Test
    public void newMakesAJobClassThatTheFolderLists() throws Exception {
        // New is opened from the SCHJOBCLASS folder's menu, and the dialog is then found by its
        // title.
        menu(folder("SCHJOBCLASS"), SchedulerArb.getString("SCHEDULER_GE_ACTION_CREATE_JOB_CLASS"));
        Dialog d = dialog(CREATE_TITLE);
        type(d, "nameTextField", "JC_NEW");
        type(d, "descriptionTextField", "nightly");
        choose(d, "loggingLevelComboBox", LoggingLevel.RUNS);
        JSpinner days = find(d, "logRetentionPeriodSpinner", JSpinner.class);
        // The spinner is set directly on the event thread, and 30 is read back as the LOG_HISTORY
        // string "30".
        onEdt(() -> days.setValue(30));
        choose(d, "resourceConsumerGroupComboBox", "BATCH_GROUP");
        choose(d, "serviceNameComboBox", "scheduler_svc");
        click(d, "OK");
        awaitClosed(d);
        Map<String, String> r = jobClass("JC_NEW");
        assertEquals("RUNS", r.get("LOGGING_LEVEL"));
        assertEquals("30", r.get("LOG_HISTORY"));
        assertEquals("BATCH_GROUP", r.get("RESOURCE_CONSUMER_GROUP"));
        assertEquals("scheduler_svc", r.get("SERVICE"));
        assertEquals("nightly", r.get("COMMENTS"));

        // Lists the folder through a new navigator on the same connection; labels read as
        // owner.name, so SYS.JC_NEW is expected.
        DatabaseNavigator navigator = onEdt(() -> new DatabaseNavigator(CONNECTION));
        List<String> names = new ArrayList<>();
        for (ObjectNode n : navigator.list(navigator.getFolder("SCHJOBCLASS"))) {
            names.add(n.getShortLabel());
        }
        assertTrue(names.toString(), names.contains("SYS.JC_NEW"));
    }

    @Test
    public void aCommentWithAQuoteIsStoredAsTyped() throws Exception {
        menu(folder("SCHJOBCLASS"), SchedulerArb.getString("SCHEDULER_GE_ACTION_CREATE_JOB_CLASS"));
        Dialog d = dialog(CREATE_TITLE);
        type(d, "nameTextField", "JC_QUOTE");
        // The apostrophe must reach the database as typed, first through the dialog and then
        // through row 5 of the grid, which holds the comments.
        type(d, "descriptionTextField", "team's class");
        click(d, "OK");
        awaitClosed(d);
        assertEquals("team's class", jobClass("JC_QUOTE").get("COMMENTS"));

        JTabbedPane doc = document("SCHJOBCLASS", "SYS", "JC_QUOTE");
        typeAndCommit(doc, grid(doc), 5, "grid's class");
        // typeAndCommit does not wait, so the test waits here before reading the row.
        waitForTasks();
        assertEquals("grid's class", jobClass("JC_QUOTE").get("COMMENTS"));
    }

    @Test
    public void createLikePrefillsFromTheSourceAndTakesANewName() throws Exception {
        create("JC_SRC");
        // Create Like starts from the source node's database object and opens a dialog under the
        // create title.
        menu(node("SCHJOBCLASS", "SYS", "JC_SRC").getDBObject(), SchedulerArb.getString("JOBCLASSCREATELIKEDIALOG_TITLE"));
        Dialog d = dialog(CREATE_TITLE);
        // The name starts empty, while the other fields are copied from JC_SRC, including 256
        // shown as LoggingLevel.FULL and 7 in the spinner.
        assertEquals("", text(d, "nameTextField"));
        assertEquals("before", text(d, "descriptionTextField"));
        assertEquals(LoggingLevel.FULL, selected(d, "loggingLevelComboBox"));
        JSpinner days = find(d, "logRetentionPeriodSpinner", JSpinner.class);
        assertEquals(7, onEdt(() -> days.getValue()));
        assertEquals("LOW_GROUP", selected(d, "resourceConsumerGroupComboBox"));
        assertEquals("reporting_svc", selected(d, "serviceNameComboBox"));
        type(d, "nameTextField", "JC_COPY");
        click(d, "OK");
        awaitClosed(d);
        Map<String, String> r = jobClass("JC_COPY");
        assertEquals("FULL", r.get("LOGGING_LEVEL"));
        assertEquals("7", r.get("LOG_HISTORY"));
        assertEquals("LOW_GROUP", r.get("RESOURCE_CONSUMER_GROUP"));
        assertEquals("reporting_svc", r.get("SERVICE"));
        assertEquals("before", r.get("COMMENTS"));
        // The source class must still be there after the copy.
        assertEquals("JC_SRC", jobClass("JC_SRC").get("JOB_CLASS_NAME"));
    }

    @Test
    public void editInTheGenericFormWritesOnlyWhatChanged() throws Exception {
        // Made with only a logging level and a comment, so service and log history stay null and
        // show whether the form writes fields that were not changed.
        sql("BEGIN DBMS_SCHEDULER.CREATE_JOB_CLASS(job_class_name => 'JC_FORM', logging_level => 64, comments => 'old'); END;");
        menu(node("SCHJOBCLASS", "SYS", "JC_FORM").getDBObject(), SchedulerArb.getString("JOBCLASSUPDATEDIALOG_TITLE"));
        // The Edit menu item on a node opens the generic form, whose components are named after
        // the attributes, under the create title.
        Dialog d = dialog(CREATE_TITLE);
        JTextComponent name = find(d, "name", JTextComponent.class);
        // The name cannot be changed while editing.
        assertFalse(onEdt(() -> name.isEditable()));
        // An unset service is shown as the string "null" in its combo.
        assertEquals("null", selected(d, "service"));
        type(d, "comments", "new");
        choose(d, "resource_consumer_group", "BATCH_GROUP");
        click(d, "OK");
        awaitClosed(d);
        Map<String, String> r = jobClass("JC_FORM");
        assertEquals("new", r.get("COMMENTS"));
        assertEquals("BATCH_GROUP", r.get("RESOURCE_CONSUMER_GROUP"));
        // RUNS comes from the level 64 given at creation, and the null service and log history
        // show that untouched attributes were not written.
        assertEquals("RUNS", r.get("LOGGING_LEVEL"));
        assertNull(r.get("SERVICE"));
        assertNull(r.get("LOG_HISTORY"));
    }

    @Test
    public void theEditorShowsEditsAndRefreshes() throws Exception {
        create("JC_ED");
        JTabbedPane doc = document("SCHJOBCLASS", "SYS", "JC_ED");
        // Tab 0 of the document is the job class editor; its fields are read as text, so levels
        // and numbers compare as strings here.
        Container editor = (Container) doc.getComponentAt(0);
        assertEquals("JC_ED", text(editor, "nameTextField"));
        assertEquals("before", text(editor, "descriptionTextField"));
        assertEquals("FULL", text(editor, "loggingLevelComboBox"));
        assertEquals("7", text(editor, "logRetentionPeriodTextField"));
        assertEquals("LOW_GROUP", text(editor, "resourceConsumerGroupTextField"));
        assertEquals("reporting_svc", text(editor, "serviceNameTextField"));

        // The editor's own Edit button opens the update-titled dialog, unlike the node menu item.
        press(editor, SchedulerArb.getString("JOBCLASSPANEL.EDIT"));
        Dialog d = dialog(SchedulerArb.getString("JOBCLASSUPDATEDIALOG_TITLE"));
        type(d, "descriptionTextField", "after edit");
        click(d, "OK");
        awaitClosed(d);
        waitForTasks();
        // Once the tasks finish, the editor shows the new comment without a Refresh, and the
        // service is left as it was.
        assertEquals("after edit", text(editor, "descriptionTextField"));
        Map<String, String> r = jobClass("JC_ED");
        assertEquals("after edit", r.get("COMMENTS"));
        assertEquals("reporting_svc", r.get("SERVICE"));

        // Changes LOG_HISTORY outside the plugin, so only Refresh can bring 9 into the editor.
        sql("BEGIN DBMS_SCHEDULER.SET_ATTRIBUTE(name => 'JC_ED', attribute => 'LOG_HISTORY', value => 9); END;");
        press(editor, SchedulerArb.getString("JOBCLASSPANEL.REFRESH"));
        waitForTasks();
        assertEquals("9", text(editor, "logRetentionPeriodTextField"));
    }

    @Test
    public void inlineEditsSetTheLoggingLevelAndTheNullChoiceClearsTheService() throws Exception {
        create("JC_GRID");
        JTabbedPane doc = document("SCHJOBCLASS", "SYS", "JC_GRID");
        EditableResultSetTable grid = grid(doc);
        // Row 1 of the object viewer grid holds the logging level, shown as FULL for the fixture's
        // 256.
        assertEquals("FULL", onEdt(() -> grid.getValueAt(1, 1)));
        chooseAndCommit(doc, grid, 1, "FAILED RUNS");
        assertEquals("FAILED RUNS", jobClass("JC_GRID").get("LOGGING_LEVEL"));
        // Both the database and the grid show FAILED RUNS after the commit.
        assertEquals("FAILED RUNS", onEdt(() -> grid.getValueAt(1, 1)));

        // Row 4 holds the service; picking the "null" item clears SERVICE in the database and in
        // the grid, and the resource consumer group stays LOW_GROUP.
        chooseAndCommit(doc, grid, 4, "null");
        Map<String, String> r = jobClass("JC_GRID");
        assertNull(r.get("SERVICE"));
        assertEquals("LOW_GROUP", r.get("RESOURCE_CONSUMER_GROUP"));
        assertNull(onEdt(() -> grid.getValueAt(4, 1)));
    }

    @Test
    public void aFailedInlineEditIsShownAndKept() throws Exception {
        create("JC_GONE2");
        JTabbedPane doc = document("SCHJOBCLASS", "SYS", "JC_GONE2");
        EditableResultSetTable grid = grid(doc);
        // Dropping the class while its document is open makes the next commit fail.
        sql("BEGIN DBMS_SCHEDULER.DROP_JOB_CLASS(job_class_name => 'JC_GONE2'); END;");
        // Counts the messages already shown, so the checks look only at the one this commit adds.
        int shown = SQLErrorDialog.getShownMessages().size();
        typeAndCommit(doc, grid, 5, "lost");
        // The error dialog must be answered with OK before the assertions run.
        answer("OK");
        List<String> messages = SQLErrorDialog.getShownMessages();
        assertEquals(shown + 1, messages.size());
        assertTrue(messages.get(shown), messages.get(shown).contains("ORA-27476"));
        // The failed edit stays in the grid as an uncommitted change.
        assertTrue(onEdt(() -> grid.isChanged()));
    }

    @Test
    public void newListsKeepThePanelsGroupAndService() throws Exception {
        // Builds a model and an UPDATE panel directly, with no connection, with the group and
        // service set before the panel exists.
        JobClassPropertyPanelModel model = new JobClassPropertyPanelModel();
        model.setResource_consumer_group("LOW_GROUP");
        model.setService("reporting_svc");
        JobClassPropertyPanel panel = onEdt(() -> new JobClassPropertyPanel(PanelType.UPDATE, model, new JobClassPropertyPanelController(model)));
        // Replacing the option lists on the event thread must leave the model's values and the
        // combos' selections as they were when the new lists contain them.
        onEdt(() -> {
            model.setResource_consumer_groupList(Arrays.asList("BATCH_GROUP", "LOW_GROUP"));
            model.setServiceList(Arrays.asList("reporting_svc"));
        });
        assertEquals("LOW_GROUP", model.getResource_consumer_group());
        assertEquals("LOW_GROUP", selected(panel, "resourceConsumerGroupComboBox"));
        assertEquals("reporting_svc", model.getService());
        assertEquals("reporting_svc", selected(panel, "serviceNameComboBox"));
    }

    @Test
    public void aLogHistoryAndLevelClearedInTheModelShowAsUnset() throws Exception {
        JobClassPropertyPanelModel model = new JobClassPropertyPanelModel();
        model.setLog_history(7);
        model.setLogging_level(LoggingLevel.RUNS);
        // A VIEW panel on a model with log history 7 and level RUNS; clearing both to null
        // afterwards shows how unset values render.
        JobClassPropertyPanel panel = onEdt(() -> new JobClassPropertyPanel(PanelType.VIEW, model, new JobClassPropertyPanelController(model)));
        onEdt(() -> {
            model.setLog_history(null);
            model.setLogging_level(null);
        });
        // A null log history renders as "0", and a null level leaves the combo text empty.
        assertEquals("0", text(panel, "logRetentionPeriodTextField"));
        assertEquals("", text(panel, "loggingLevelComboBox"));
    }

    @Test
    public void dropRemovesAJobClass() throws Exception {
        create("JC_GONE");
        // Drop runs from the node's menu and is confirmed with Yes; afterwards no SYS row is left.
        menu(node("SCHJOBCLASS", "SYS", "JC_GONE").getDBObject(), SchedulerArb.getString("SCHJOBCLASS_POPUP_DROP"));
        answer("Yes");
        assertNull(jobClass("JC_GONE"));
    }
}
