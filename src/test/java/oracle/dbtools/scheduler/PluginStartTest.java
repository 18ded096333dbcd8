/*
 * Checks, against a plug-in loaded once for the whole class, that the manifest registers the
 * object menus and an editor for each scheduler object type. It also checks that a schedule
 * created by SQL appears in the navigator and can be dropped from its menu, and that a job's
 * disable and enable menu items change its state in the data dictionary. The menu clicks return at
 * once, so each test waits for a confirmation dialog or for background tasks before it queries the
 * views.
 */
package oracle.dbtools.scheduler;

import static oracle.dbtools.scheduler.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.dbtools.raptor.navigator.DatabaseNavigator;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;

public class PluginStartTest {

    /**
     * Runs once before all tests; loadPlugin loads only on its first call, so other test classes
     * share the same plug-in.
     */
    @BeforeClass
    public static void load() throws Exception {
        loadPlugin();
    }

    /**
     * Builds a node of the given type, owned by the current user and named X, and lists the simple
     * class names of every editor addin found for it.
     */
    private static List<String> editors(String type) {
        List<String> names = new ArrayList<>();
        for (EditorAddin a : EditorManager.getEditorManager().findAddins(new ViewerNode(node(type, user(), "X")))) {
            names.add(a.getClass().getSimpleName());
        }
        return names;
    }

    @Test
    public void manifestRegistersMenusAndEditors() {
        assertFalse(XMLBasedObjectAction.getItems().isEmpty());
        assertTrue(editors("SCHCREDENTIAL").contains("CredentialEditorAddin"));
        assertTrue(editors("SCHJOBCLASS").contains("JobClassEditorAddin"));
        assertTrue(editors("SCHJOB").contains("JobEditorAddin"));
        assertTrue(editors("SCHPROGRAM").contains("ProgramEditorAddin"));
        assertTrue(editors("SCHCHAIN").contains("ChainEditorAddin"));
        // The schedule type maps to the graphical editor addin, not to one named after schedules.
        assertTrue(editors("SCHSCHEDULE").contains("GraphicalEditorAddin"));
    }

    @Test
    public void navigatorListsTheStandInsObjectsAndDropRemovesOne() throws Exception {
        sql("BEGIN DBMS_SCHEDULER.CREATE_SCHEDULE(schedule_name => 'NAV_S1', repeat_interval => 'FREQ=DAILY'); END;");
        // The navigator is built on the Swing thread.
        DatabaseNavigator navigator = onEdt(() -> new DatabaseNavigator(CONNECTION));
        List<String> names = new ArrayList<>();
        for (ObjectNode n : navigator.list(navigator.getFolder("SCHSCHEDULE"))) {
            names.add(n.getShortLabel());
        }
        // Labels are owner-qualified, such as DEMO.NAV_S1 when the user is DEMO; the list serves
        // as the failure message.
        assertTrue(names.toString(), names.contains(user() + ".NAV_S1"));

        // The click returns at once, so answer waits for the confirmation, clicks Yes and waits
        // for it to close before the row check.
        menu(node("SCHSCHEDULE", user(), "NAV_S1").getDBObject(), SchedulerArb.getString("SCHSCHEDULE_POPUP_DROP"));
        answer("Yes");
        // row returns null when the query finds no rows, which means the schedule is gone.
        assertNull(row("SELECT schedule_name FROM all_scheduler_schedules WHERE schedule_name = 'NAV_S1'"));
    }

    @Test
    public void disableAndEnableChangeAJobsState() throws Exception {
        sql("BEGIN DBMS_SCHEDULER.CREATE_JOB(job_name => 'NAV_J1', job_type => 'PLSQL_BLOCK', job_action => 'begin null; end;', enabled => TRUE); END;");
        // The job is dropped with force even when an assertion fails, so a later run can create it
        // again.
        try {
            menu(node("SCHJOB", user(), "NAV_J1").getDBObject(), SchedulerArb.getString("SCHEDULER_POPUP_DISABLE"));
            // Waits for the background tasks the menu action queued; without this wait the query
            // could read the state from before the change.
            waitForTasks();
            // The enabled column holds the text TRUE or FALSE.
            assertEquals("FALSE", row("SELECT enabled FROM all_scheduler_jobs WHERE job_name = 'NAV_J1'").get("ENABLED"));
            menu(node("SCHJOB", user(), "NAV_J1").getDBObject(), SchedulerArb.getString("SCHEDULER_POPUP_ENABLE"));
            waitForTasks();
            assertEquals("TRUE", row("SELECT enabled FROM all_scheduler_jobs WHERE job_name = 'NAV_J1'").get("ENABLED"));
        } finally {
            sql("BEGIN DBMS_SCHEDULER.DROP_JOB(job_name => 'NAV_J1', force => TRUE); END;");
        }
    }
}
