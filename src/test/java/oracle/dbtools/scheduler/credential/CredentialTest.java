/*
 * Drives the credential screens and checks each result in all_scheduler_credentials, joined to the
 * stored passwords so password changes are visible. create() makes fixtures, each with the same
 * username and password plus any extra named parameters. Tests then use New, Create Like, Edit and
 * Drop from the navigator, the credential editor tab, or its grid, and read the row back with
 * credential(). Actions that start editor work are followed by waitForTasks before asserting.
 */
package oracle.dbtools.scheduler.credential;

import static oracle.dbtools.scheduler.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.navigator.DatabaseNavigator;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.scheduler.SchedulerArb;

/**
 * Credentials from the example host: New on the folder, Create Like and Edit on a credential, the
 * credential editor (Edit, Refresh), inline edits in its object viewer, drop.
 */
public class CredentialTest {
    /**
     * New, Create Like and the generic Edit form are all found by this title. The editor's own
     * Edit button opens a dialog with the update title instead.
     */
    private static final String CREATE_TITLE = SchedulerArb.getString("CREDENTIALCREATEDIALOG_TITLE");

    @BeforeClass
    public static void load() throws Exception {
        loadPlugin();
    }

    private static Map<String, String> credential(String name) throws Exception {
        // The join on owner and credential_name adds the PASSWORD column. The drop test expects
        // null once the credential is gone.
        return row("SELECT c.*, p.password FROM all_scheduler_credentials c"
                + " JOIN dbms_scheduler.credential_passwords_ p USING (owner, credential_name)"
                + " WHERE owner = :O AND credential_name = :N", "O", user(), "N", name);
    }

    private static void create(String name, String extra) throws Exception {
        // extra is pasted after the password, so it must start with a comma, as in ", comments =>
        // 'kept'", or be "" for none.
        sql("BEGIN DBMS_SCHEDULER.CREATE_CREDENTIAL(credential_name => '" + name + "', username => 'scott',"
                + " password => 'tiger'" + extra + "); END;");
    }

    /** Types a value into the value cell of a grid row, as a user does, and commits. */
    private static void editAndCommit(JTabbedPane doc, EditableResultSetTable grid, int row, String value) throws Exception {
        onEdt(() -> {
            // Column 1 holds the values. The typed text reaches the table model at
            // stopCellEditing, and Commit Changes is then pressed in the document's selected tab.
            grid.editCellAt(row, 1);
            JTextComponent field = search((Container) grid.getEditorComponent(), JTextComponent.class, c -> true);
            field.setText(value);
            grid.getCellEditor().stopCellEditing();
        });
        press((Container) doc.getSelectedComponent(), "Commit Changes");
        waitForTasks();
    }

    @Test
    public void newMakesCredentialsThatTheFolderLists() throws Exception {
        menu(folder("SCHCREDENTIAL"), SchedulerArb.getString("SCHEDULER_GE_ACTION_CREATE_CREDENTIAL"));
        Dialog d = dialog(CREATE_TITLE);
        type(d, "nameTextField", "CRED_NEW1");
        type(d, "userNameTextField", "scott");
        type(d, "passwordPasswordField", "tiger");
        type(d, "descriptionTextField", "first");
        click(d, "OK");
        awaitClosed(d);

        // The second credential has a Windows domain and no description. The first leaves its
        // domain null.
        menu(folder("SCHCREDENTIAL"), SchedulerArb.getString("SCHEDULER_GE_ACTION_CREATE_CREDENTIAL"));
        d = dialog(CREATE_TITLE);
        type(d, "nameTextField", "CRED_NEW2");
        type(d, "userNameTextField", "winuser");
        type(d, "passwordPasswordField", "secret");
        type(d, "windowsDomainTextField", "CORP");
        click(d, "OK");
        awaitClosed(d);

        Map<String, String> r = credential("CRED_NEW1");
        assertEquals("scott", r.get("USERNAME"));
        assertEquals("tiger", r.get("PASSWORD"));
        assertEquals("first", r.get("COMMENTS"));
        assertNull(r.get("WINDOWS_DOMAIN"));
        r = credential("CRED_NEW2");
        assertEquals("winuser", r.get("USERNAME"));
        assertEquals("secret", r.get("PASSWORD"));
        assertEquals("CORP", r.get("WINDOWS_DOMAIN"));

        // A new navigator on the same connection lists the folder. Labels take the form
        // OWNER.NAME.
        DatabaseNavigator navigator = onEdt(() -> new DatabaseNavigator(CONNECTION));
        List<String> names = new ArrayList<>();
        for (ObjectNode n : navigator.list(navigator.getFolder("SCHCREDENTIAL"))) {
            names.add(n.getShortLabel());
        }
        assertTrue(names.toString(), names.contains(user() + ".CRED_NEW1") && names.contains(user() + ".CRED_NEW2"));
    }

    @Test
    public void aNameWithADoubleQuoteIsRefused() throws Exception {
        menu(folder("SCHCREDENTIAL"), SchedulerArb.getString("SCHEDULER_GE_ACTION_CREATE_CREDENTIAL"));
        Dialog d = dialog(CREATE_TITLE);
        JButton ok = find(d, "OK", JButton.class);
        type(d, "nameTextField", "CRED\"Q");
        type(d, "userNameTextField", "scott");
        type(d, "passwordPasswordField", "tiger");
        // OK stays disabled while the name holds a double quote, even with username and password
        // filled in. Correcting the name enables it, and Cancel then stores nothing; the LIKE
        // 'CRED%Q' pattern covers both names.
        assertFalse(onEdt(() -> ok.isEnabled()));
        type(d, "nameTextField", "CRED_Q");
        assertTrue(onEdt(() -> ok.isEnabled()));
        click(d, "Cancel");
        awaitClosed(d);
        assertNull(row("SELECT credential_name FROM all_scheduler_credentials WHERE credential_name LIKE 'CRED%Q'"));
    }

    @Test
    public void createLikePrefillsFromTheSourceAndTakesANewName() throws Exception {
        create("CRED_SRC", ", windows_domain => 'CORP', comments => 'copied'");
        menu(node("SCHCREDENTIAL", user(), "CRED_SRC").getDBObject(), SchedulerArb.getString("CREDENTIALCREATELIKEDIALOG_TITLE"));
        Dialog d = dialog(CREATE_TITLE);
        // The name starts blank and the other fields are copied, but the password is not
        // prefilled. It is typed anew, and the source's stored password is unchanged afterwards.
        assertEquals("", text(d, "nameTextField"));
        assertEquals("scott", text(d, "userNameTextField"));
        assertEquals("CORP", text(d, "windowsDomainTextField"));
        assertEquals("copied", text(d, "descriptionTextField"));
        type(d, "nameTextField", "CRED_COPY");
        type(d, "passwordPasswordField", "lion");
        click(d, "OK");
        awaitClosed(d);
        Map<String, String> r = credential("CRED_COPY");
        assertEquals("scott", r.get("USERNAME"));
        assertEquals("lion", r.get("PASSWORD"));
        assertEquals("CORP", r.get("WINDOWS_DOMAIN"));
        assertEquals("copied", r.get("COMMENTS"));
        assertEquals("tiger", credential("CRED_SRC").get("PASSWORD"));
    }

    @Test
    public void editInTheGenericFormWritesOnlyWhatChanged() throws Exception {
        create("CRED_FORM", ", comments => 'kept'");
        menu(node("SCHCREDENTIAL", user(), "CRED_FORM").getDBObject(), SchedulerArb.getString("CREDENTIALUPDATEDIALOG_TITLE"));
        Dialog d = dialog(CREATE_TITLE);
        // The generic form names its fields name and username, unlike the credential dialog. Its
        // password field starts empty, and leaving it empty keeps the stored password and
        // comments.
        JTextComponent name = find(d, "name", JTextComponent.class);
        assertFalse(onEdt(() -> name.isEditable()));
        assertEquals("scott", text(d, "username"));
        assertEquals(0, (int) onEdt(() -> search(d, JPasswordField.class, c -> true).getPassword().length));
        type(d, "username", "adams");
        click(d, "OK");
        awaitClosed(d);
        Map<String, String> r = credential("CRED_FORM");
        assertEquals("adams", r.get("USERNAME"));
        assertEquals("tiger", r.get("PASSWORD"));
        assertEquals("kept", r.get("COMMENTS"));
        assertNull(r.get("WINDOWS_DOMAIN"));
    }

    @Test
    public void theEditorShowsEditsAndRefreshes() throws Exception {
        create("CRED_ED", ", windows_domain => 'CORP', comments => 'before'");
        JTabbedPane doc = document("SCHCREDENTIAL", user(), "CRED_ED");
        Container editor = (Container) doc.getComponentAt(0);
        assertEquals("CRED_ED", text(editor, "nameTextField"));
        assertEquals("scott", text(editor, "userNameTextField"));
        assertEquals("CORP", text(editor, "windowsDomainTextField"));
        assertEquals("before", text(editor, "descriptionTextField"));

        // The panel's Edit button opens the update dialog. After OK and the editor's tasks, the
        // panel shows the new username.
        press(editor, SchedulerArb.getString("CREDENTIALPANEL.EDIT"));
        Dialog d = dialog(SchedulerArb.getString("CREDENTIALUPDATEDIALOG_TITLE"));
        type(d, "userNameTextField", "adams");
        type(d, "windowsDomainTextField", "LAB");
        click(d, "OK");
        awaitClosed(d);
        waitForTasks();
        assertEquals("adams", text(editor, "userNameTextField"));
        Map<String, String> r = credential("CRED_ED");
        assertEquals("adams", r.get("USERNAME"));
        assertEquals("LAB", r.get("WINDOWS_DOMAIN"));
        assertEquals("tiger", r.get("PASSWORD"));

        // The comment is changed outside the UI, so only the Refresh button brings "after" into
        // the panel.
        sql("BEGIN DBMS_SCHEDULER.SET_ATTRIBUTE(name => 'CRED_ED', attribute => 'COMMENTS', value => 'after'); END;");
        press(editor, SchedulerArb.getString("CREDENTIALPANEL.REFRESH"));
        waitForTasks();
        assertEquals("after", text(editor, "descriptionTextField"));
    }

    @Test
    public void anInlineEditOfCommentsCommits() throws Exception {
        create("CRED_GRID", ", comments => 'old'");
        JTabbedPane doc = document("SCHCREDENTIAL", user(), "CRED_GRID");
        EditableResultSetTable grid = grid(doc);
        // Row 5, column 1 of the grid holds the comments. After commit the grid reports no pending
        // change and the password is untouched.
        assertEquals("old", onEdt(() -> grid.getValueAt(5, 1)));
        editAndCommit(doc, grid, 5, "new");
        assertEquals("new", credential("CRED_GRID").get("COMMENTS"));
        assertEquals("new", onEdt(() -> grid.getValueAt(5, 1)));
        assertFalse(onEdt(() -> grid.isChanged()));
        assertEquals("tiger", credential("CRED_GRID").get("PASSWORD"));
    }

    @Test
    public void dropRemovesACredential() throws Exception {
        create("CRED_GONE", "");
        menu(node("SCHCREDENTIAL", user(), "CRED_GONE").getDBObject(), SchedulerArb.getString("SCHCREDENTIAL_POPUP_DROP"));
        // Answers the drop confirmation, after which credential() returns null.
        answer("Yes");
        assertNull(credential("CRED_GONE"));
    }
}
