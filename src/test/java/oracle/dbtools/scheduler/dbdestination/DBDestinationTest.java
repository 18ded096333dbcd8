/*
 * Drives the database-destination dialogs through the plugin's menus and checks each result in the
 * scheduler's dictionary view. Each test either uses New on the destinations folder, or first
 * makes a destination with DBMS_SCHEDULER and then opens a menu on its node. It then fills the
 * dialog found by its title, presses OK, waits for the dialog to close and reads the row back
 * through destination. The plugin is loaded once before any test runs, and the menu, dialog,
 * typing and SQL helpers come from the static import.
 */
package oracle.dbtools.scheduler.dbdestination;

import static oracle.dbtools.scheduler.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.dbtools.raptor.navigator.DatabaseNavigator;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.scheduler.SchedulerArb;

/**
 * Database destinations from the example host: New on the folder, Create Like and Edit on a
 * destination, drop.
 */
public class DBDestinationTest {
    /**
     * New, Create Like and Edit all open a dialog under this same title, so every test finds its
     * dialog by it.
     */
    private static final String TITLE = SchedulerArb.getString("DB_DESTINATION_CREATE_TITLE");

    @BeforeClass
    public static void load() throws Exception {
        // Runs once for the whole class rather than per test; every test below relies on it having
        // run first.
        loadPlugin();
    }

    /**
     * Reads the current user's row through bind variables; dropRemovesADestination expects null
     * when no row matches.
     */
    private static Map<String, String> destination(String name) throws Exception {
        return row("SELECT * FROM all_scheduler_db_dests WHERE owner = :O AND destination_name = :N", "O", user(), "N", name);
    }

    /**
     * Makes a destination directly on the server, without the dialogs, so Create Like, Edit and
     * Drop have something to act on. The name and comments are spliced into the PL/SQL literally,
     * so they must not contain a single quote. The agent is fixed to AGENT_HOST1, which the Create
     * Like and Edit tests then expect to see kept.
     */
    private static void create(String name, String comments) throws Exception {
        sql("BEGIN DBMS_SCHEDULER.CREATE_DATABASE_DESTINATION(destination_name => '" + name + "', agent => 'AGENT_HOST1',"
                + " tns_name => 'src.example.com:1521/orcl', comments => '" + comments + "'); END;");
    }

    @Test
    public void newMakesADestinationThatTheFolderLists() throws Exception {
        // New is opened on the folder node, not on a destination node.
        menu(folder("SCHDBDESTINATION"), SchedulerArb.getString("SCHEDULER_GE_ACTION_CREATE_DBDESTINATION"));
        Dialog d = dialog(TITLE);
        type(d, "destination_name", "DD_NEW");
        type(d, "connect_info", "db1.example.com:1521/orcl");
        choose(d, "agent", "AGENT_HOST2");
        // One click is expected to yield ENABLED = TRUE, so the box starts unchecked in a
        // new-destination dialog.
        click(d, "enabled");
        type(d, "comments", "first");
        click(d, "OK");
        // The row is read only after the dialog has closed, so the check does not race the work
        // that OK starts.
        awaitClosed(d);
        Map<String, String> r = destination("DD_NEW");
        assertEquals("db1.example.com:1521/orcl", r.get("CONNECT_INFO"));
        assertEquals("AGENT_HOST2", r.get("AGENT"));
        assertEquals("TRUE", r.get("ENABLED"));
        assertEquals("first", r.get("COMMENTS"));

        // A fresh navigator checks that the folder's listing, not only the dictionary, includes
        // the new destination, shown as OWNER.NAME.
        DatabaseNavigator navigator = onEdt(() -> new DatabaseNavigator(CONNECTION));
        List<String> names = new ArrayList<>();
        for (ObjectNode n : navigator.list(navigator.getFolder("SCHDBDESTINATION"))) {
            names.add(n.getShortLabel());
        }
        // The list serves as the failure message, so a miss shows what was listed.
        assertTrue(names.toString(), names.contains(user() + ".DD_NEW"));
    }

    @Test
    public void createLikePrefillsFromTheSource() throws Exception {
        create("DD_SRC", "copied");
        // Create Like is offered on the destination's database object under its own menu label,
        // yet it opens the create dialog.
        menu(node("SCHDBDESTINATION", user(), "DD_SRC").getDBObject(), SchedulerArb.getString("DB_DESTINATION_CREATE_LIKE_TITLE"));
        Dialog d = dialog(TITLE);
        // The name starts blank so the copy needs a fresh one, while connect info, comments and
        // agent are copied from DD_SRC.
        assertEquals("", text(d, "destination_name"));
        assertEquals("src.example.com:1521/orcl", text(d, "connect_info"));
        assertEquals("copied", text(d, "comments"));
        JComboBox<?> agent = find(d, "agent", JComboBox.class);
        assertEquals("AGENT_HOST1", onEdt(() -> agent.getSelectedItem()));
        type(d, "destination_name", "DD_COPY");
        click(d, "enabled");
        click(d, "OK");
        awaitClosed(d);
        Map<String, String> r = destination("DD_COPY");
        assertEquals("src.example.com:1521/orcl", r.get("CONNECT_INFO"));
        assertEquals("AGENT_HOST1", r.get("AGENT"));
        assertEquals("copied", r.get("COMMENTS"));
    }

    @Test
    public void editDisablesAndChangesComments() throws Exception {
        create("DD_EDIT", "old");
        menu(node("SCHDBDESTINATION", user(), "DD_EDIT").getDBObject(), SchedulerArb.getString("DB_DESTINATION_UPDATE_TITLE"));
        Dialog d = dialog(TITLE);
        // Edit must not let the name change, so the name field is checked as not editable.
        JTextComponent name = find(d, "destination_name", JTextComponent.class);
        assertFalse(onEdt(() -> name.isEditable()));
        JCheckBox enabled = find(d, "enabled", JCheckBox.class);
        // The box reflects the destination's current state; it is checked here, so one click
        // disables it.
        assertTrue(onEdt(() -> enabled.isSelected()));
        click(d, "enabled");
        type(d, "comments", "new");
        click(d, "OK");
        awaitClosed(d);
        Map<String, String> r = destination("DD_EDIT");
        assertEquals("FALSE", r.get("ENABLED"));
        assertEquals("new", r.get("COMMENTS"));
        // The agent was not touched, so it must survive the update unchanged.
        assertEquals("AGENT_HOST1", r.get("AGENT"));
    }

    @Test
    public void dropRemovesADestination() throws Exception {
        create("DD_GONE", "bye");
        menu(node("SCHDBDESTINATION", user(), "DD_GONE").getDBObject(), SchedulerArb.getString("SCHDBDESTINATION_POPUP_DROP"));
        // Confirms the drop prompt; after that the row must be gone.
        answer("Yes");
        assertNull(destination("DD_GONE"));
    }
}
