/*
 * Exercises the plugin's program screens against a live connection and checks results in
 * ALL_SCHEDULER_PROGRAMS and ALL_SCHEDULER_PROGRAM_ARGS. Tests create fixture programs with
 * DBMS_SCHEDULER blocks and drive the New, Create Like and Edit dialogs and the program editor
 * through components found by name. Rows are read back through program and argumentNames, which
 * look in the current user's schema. The program type is picked by tab index in
 * programTypeTabbedPane, and each type's argument panel holds its own argumentTable. Swing access
 * goes through onEdt, and waitForTasks lets background loads finish before a read.
 */
package oracle.dbtools.scheduler.program;

import static oracle.dbtools.scheduler.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.navigator.DatabaseNavigator;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanel;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelController;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelModel;
import oracle.ide.editor.EditorManager;

/**
 * Programs from the example host: New and Create Like on the programs folder, the program editor
 * (view, Edit, Refresh), disable and drop.
 */
public class ProgramTest {

    @BeforeClass
    public static void load() throws Exception {
        loadPlugin();
    }

    /**
     * Opens New from the SCHPROGRAM folder's menu and returns the create dialog, which starts on
     * the PL/SQL block type.
     */
    private static Dialog openNew() throws Exception {
        menu(folder("SCHPROGRAM"), SchedulerArb.getString("SCHEDULER_GE_ACTION_CREATE_PROGRAM"));
        return dialog(SchedulerArb.getString("PROGRAMCREATEDIALOG_TITLE"));
    }

    /**
     * Index 1 selects stored procedure and index 2 executable, as used below; waiting afterwards
     * lets any work the switch starts finish before fields are filled.
     */
    private static void programType(Container root, int tab) throws Exception {
        JTabbedPane tabs = find(root, "programTypeTabbedPane", JTabbedPane.class);
        onEdt(() -> tabs.setSelectedIndex(tab));
        waitForTasks();
    }

    /**
     * Looks inside the named panel first, because every argument panel holds a table named
     * argumentTable.
     */
    private static JTable arguments(Container root, String panel) throws Exception {
        return find(find(root, panel, Container.class), "argumentTable", JTable.class);
    }

    /**
     * Returns the stored argument names in argument position order, so list equality also checks
     * order.
     */
    private static List<String> argumentNames(String program) throws Exception {
        List<String> names = new ArrayList<>();
        for (Map<String, String> r : rows("SELECT argument_name FROM all_scheduler_program_args WHERE owner = :O AND program_name = :P"
                + " ORDER BY argument_position", "O", user(), "P", program)) {
            names.add(r.get("ARGUMENT_NAME"));
        }
        return names;
    }

    private static Map<String, String> program(String name) throws Exception {
        return row("SELECT * FROM all_scheduler_programs WHERE owner = :O AND program_name = :P", "O", user(), "P", name);
    }

    /**
     * Lists the program folder through a new navigator; labels read as owner.name.
     */
    private static List<String> folderList() throws Exception {
        DatabaseNavigator navigator = onEdt(() -> new DatabaseNavigator(CONNECTION));
        List<String> names = new ArrayList<>();
        for (ObjectNode n : navigator.list(navigator.getFolder("SCHPROGRAM"))) {
            names.add(n.getShortLabel());
        }
        return names;
    }

    /** Opens the program in its editor; returns the editor's tab. */
    private static Container editor(String name) throws Exception {
        // Opens the node in the current user's schema and waits for two rounds of background work
        // before returning tab 0.
        JTabbedPane document = onEdt(() -> EditorManager.getEditorManager().openEditor(new ViewerNode(node("SCHPROGRAM", user(), name))));
        waitForTasks();
        waitForTasks();
        return (Container) onEdt(() -> document.getComponentAt(0));
    }

    @Test
    public void newMakesAProgramOfEachType() throws Exception {
        Dialog d = openNew();
        type(d, "nameTextField", "PT_BLOCK");
        type(d, "descriptionTextField", "a block");
        // No type tab is chosen, so the block on the default tab is stored as PLSQL_BLOCK.
        type(d, "plsqlBlockTextArea", "BEGIN NULL; END;");
        ok(d);
        Map<String, String> p = program("PT_BLOCK");
        assertEquals("PLSQL_BLOCK", p.get("PROGRAM_TYPE"));
        assertEquals("BEGIN NULL; END;", p.get("PROGRAM_ACTION"));
        assertEquals("a block", p.get("COMMENTS"));

        d = openNew();
        type(d, "nameTextField", "PT_PROC");
        programType(d, 1);
        choose(d, "storedProcedureSchemaComboBox", user());
        waitForTasks();
        // Choosing PURGE_LOG and then LOAD_SALES checks that the argument table follows the last
        // choice: two rows, stored as P_REGION and P_DAYS in that order.
        choose(d, "storedProcedureNameComboBox", "PURGE_LOG");
        waitForTasks();
        choose(d, "storedProcedureNameComboBox", "LOAD_SALES");
        waitForTasks();
        JTable procArgs = arguments(d, "storedProcedureArgumentPanel");
        assertEquals(2, (int) onEdt(() -> procArgs.getRowCount()));
        ok(d);
        p = program("PT_PROC");
        assertEquals("STORED_PROCEDURE", p.get("PROGRAM_TYPE"));
        // The action is stored with its schema, as owner.LOAD_SALES.
        assertEquals(user() + ".LOAD_SALES", p.get("PROGRAM_ACTION"));
        assertEquals("2", p.get("NUMBER_OF_ARGUMENTS"));
        assertEquals(List.of("P_REGION", "P_DAYS"), argumentNames("PT_PROC"));

        d = openNew();
        type(d, "nameTextField", "PT_EXE");
        programType(d, 2);
        type(d, "executableTextField", "/bin/echo");
        click(find(d, "exeProgramArgumentPanel", Container.class), "addButton");
        JTable table = arguments(d, "exeProgramArgumentPanel");
        // Cell 0,0 of the added row is the argument name; the lowercase msg is stored as MSG.
        onEdt(() -> table.setValueAt("msg", 0, 0));
        // Ticking the box makes ENABLED read TRUE.
        click(d, "enabledCheckBox");
        ok(d);
        p = program("PT_EXE");
        assertEquals("EXECUTABLE", p.get("PROGRAM_TYPE"));
        assertEquals("/bin/echo", p.get("PROGRAM_ACTION"));
        assertEquals(List.of("MSG"), argumentNames("PT_EXE"));
        assertEquals("TRUE", p.get("ENABLED"));

        // All three programs must appear in the folder, whatever else it lists.
        assertTrue(folderList().containsAll(List.of(user() + ".PT_BLOCK", user() + ".PT_PROC", user() + ".PT_EXE")));
    }

    @Test
    public void aNameWithADoubleQuoteIsRefused() throws Exception {
        Dialog d = openNew();
        // A name containing a double quote is flagged at once through the field's tooltip.
        type(d, "nameTextField", "PT\"Q");
        type(d, "plsqlBlockTextArea", "BEGIN NULL; END;");
        JTextComponent name = find(d, "nameTextField", JTextComponent.class);
        assertEquals(SchedulerArb.getString("VALIDATION_CANNOT_CONTAIN_DOUBLE_QUOTE"), onEdt(() -> name.getToolTipText()));
        int shown = SQLErrorDialog.getShownMessages().size();
        // OK shows exactly one error dialog and leaves the create dialog open; after Cancel, no
        // program name matches PT%Q.
        click(d, "OK");
        answer("OK");
        assertEquals(shown + 1, SQLErrorDialog.getShownMessages().size());
        assertTrue(onEdt(() -> d.isShowing()));
        click(d, "Cancel");
        awaitClosed(d);
        assertNull(row("SELECT program_name FROM all_scheduler_programs WHERE program_name LIKE 'PT%Q'"));
    }

    @Test
    public void createLikePrefillsFromTheSource() throws Exception {
        // The source is an executable with one argument, FMT, whose default value is given but not
        // checked below.
        sql("BEGIN DBMS_SCHEDULER.CREATE_PROGRAM(program_name => 'PT_SRC', program_type => 'EXECUTABLE', program_action => '/bin/date',"
                + " number_of_arguments => 1, comments => 'source'); DBMS_SCHEDULER.DEFINE_PROGRAM_ARGUMENT(program_name => 'PT_SRC',"
                + " argument_position => 1, argument_name => 'FMT', argument_type => 'VARCHAR2', default_value => '+%F'); END;");
        menu(node("SCHPROGRAM", user(), "PT_SRC").getDBObject(), SchedulerArb.getString("PROGRAMCREATELIKEDIALOG_TITLE"));
        Dialog d = dialog(SchedulerArb.getString("PROGRAMCREATELIKEDIALOG_TITLE"));
        // Unlike the job class test, this Create Like dialog has its own title; the name starts
        // empty while the action, comment and argument are copied.
        assertEquals("", text(d, "nameTextField"));
        assertEquals("source", text(d, "descriptionTextField"));
        assertEquals("/bin/date", text(d, "executableTextField"));
        JTable table = arguments(d, "exeProgramArgumentPanel");
        assertEquals("FMT", onEdt(() -> table.getValueAt(0, 0)));
        type(d, "nameTextField", "PT_COPY");
        ok(d);
        Map<String, String> p = program("PT_COPY");
        assertEquals("/bin/date", p.get("PROGRAM_ACTION"));
        assertEquals("source", p.get("COMMENTS"));
        assertEquals(List.of("FMT"), argumentNames("PT_COPY"));
    }

    @Test
    public void theEditorShowsEditsAndRefreshesAProgram() throws Exception {
        sql("BEGIN DBMS_SCHEDULER.CREATE_PROGRAM(program_name => 'PT_ED', program_type => 'EXECUTABLE', program_action => '/bin/ls',"
                + " number_of_arguments => 1, comments => 'before'); DBMS_SCHEDULER.DEFINE_PROGRAM_ARGUMENT(program_name => 'PT_ED',"
                + " argument_position => 1, argument_name => 'DIR', argument_type => 'VARCHAR2'); END;");
        sql("BEGIN DBMS_SCHEDULER.CREATE_PROGRAM(program_name => 'PT_ED_SP', program_type => 'STORED_PROCEDURE',"
                + " program_action => '" + user() + ".LOAD_SALES', number_of_arguments => 0); END;");
        sql("BEGIN DBMS_SCHEDULER.CREATE_PROGRAM(program_name => 'PT_ED_BL', program_type => 'PLSQL_BLOCK',"
                + " program_action => 'BEGIN NULL; END;'); END;");
        // Blocks and stored procedures open in the editor too; a procedure in the user's own
        // schema shows its bare name, LOAD_SALES.
        assertEquals("BEGIN NULL; END;", text(editor("PT_ED_BL"), "plsqlBlockTextArea"));
        Container sp = editor("PT_ED_SP");
        assertEquals("PT_ED_SP", text(sp, "nameTextField"));
        assertEquals("LOAD_SALES", text(sp, "storedProcedureNameTextField"));

        Container tab = editor("PT_ED");
        assertEquals("PT_ED", text(tab, "nameTextField"));
        assertEquals("before", text(tab, "descriptionTextField"));
        assertEquals("/bin/ls", text(tab, "executableTextField"));
        JTable table = arguments(tab, "exeProgramArgumentPanel");
        assertEquals("DIR", onEdt(() -> table.getValueAt(0, 0)));

        // Renaming argument 0 to PATH in the update dialog must reach both the database and the
        // editor's table, which is read again through the same table object once the tasks finish.
        click(tab, "ProgramEditorToolbarEdit");
        Dialog d = dialog(SchedulerArb.getString("PROGRAMUPDATEDIALOG_TITLE"));
        type(d, "descriptionTextField", "after");
        JTable edited = arguments(d, "exeProgramArgumentPanel");
        onEdt(() -> edited.setValueAt("PATH", 0, 0));
        ok(d);
        waitForTasks();
        assertEquals("after", text(tab, "descriptionTextField"));
        assertEquals("PATH", onEdt(() -> table.getValueAt(0, 0)));
        assertEquals("after", program("PT_ED").get("COMMENTS"));
        assertEquals(List.of("PATH"), argumentNames("PT_ED"));

        // A change made outside the plugin appears in the editor only after Refresh.
        sql("BEGIN DBMS_SCHEDULER.SET_ATTRIBUTE(name => 'PT_ED', attribute => 'COMMENTS', value => 'elsewhere'); END;");
        click(tab, "ProgramEditorToolbarRefresh");
        waitForTasks();
        assertEquals("elsewhere", text(tab, "descriptionTextField"));
    }

    @Test
    public void editingAProgramOfAnotherSchemaKeepsItsOwner() throws Exception {
        // Two programs are named PT_OWN, one in APP and one in the current schema, so an edit
        // written under the wrong owner would show up.
        sql("BEGIN DBMS_SCHEDULER.CREATE_PROGRAM(program_name => 'APP.PT_OWN', program_type => 'PLSQL_BLOCK', program_action => 'BEGIN NULL; END;');"
                + " DBMS_SCHEDULER.CREATE_PROGRAM(program_name => 'PT_OWN', program_type => 'PLSQL_BLOCK', program_action => 'BEGIN NULL; END;'); END;");
        JTabbedPane doc = document("SCHPROGRAM", "APP", "PT_OWN");
        Container tab = (Container) onEdt(() -> doc.getComponentAt(0));
        // The editor opened on APP's node shows APP as the schema.
        assertEquals("APP", text(tab, "schemaTextField"));
        click(tab, "ProgramEditorToolbarEdit");
        Dialog d = dialog(SchedulerArb.getString("PROGRAMUPDATEDIALOG_TITLE"));
        type(d, "descriptionTextField", "edited");
        ok(d);
        assertEquals("edited", row("SELECT comments FROM all_scheduler_programs WHERE owner = :O AND program_name = :P", "O", "APP", "P", "PT_OWN").get("COMMENTS"));
        // The current user's PT_OWN keeps a null comment, so the APP edit reached only APP.
        assertNull(program("PT_OWN").get("COMMENTS"));

        click(editor("PT_OWN"), "ProgramEditorToolbarEdit");
        d = dialog(SchedulerArb.getString("PROGRAMUPDATEDIALOG_TITLE"));
        // Editing the program in the user's own schema shows the current user as its schema.
        assertEquals(user(), text(d, "schemaTextField"));
        type(d, "descriptionTextField", "mine");
        ok(d);
        assertEquals("mine", program("PT_OWN").get("COMMENTS"));
    }

    @Test
    public void editingAddsAndDropsArguments() throws Exception {
        sql("BEGIN DBMS_SCHEDULER.CREATE_PROGRAM(program_name => 'PT_ARGS', program_type => 'EXECUTABLE', program_action => '/bin/cp',"
                + " number_of_arguments => 2); DBMS_SCHEDULER.DEFINE_PROGRAM_ARGUMENT(program_name => 'PT_ARGS', argument_position => 1,"
                + " argument_name => 'SRC', argument_type => 'VARCHAR2'); DBMS_SCHEDULER.DEFINE_PROGRAM_ARGUMENT(program_name => 'PT_ARGS',"
                + " argument_position => 2, argument_name => 'DST', argument_type => 'VARCHAR2'); END;");
        Container tab = editor("PT_ARGS");
        click(tab, "ProgramEditorToolbarEdit");
        Dialog d = dialog(SchedulerArb.getString("PROGRAMUPDATEDIALOG_TITLE"));
        Container panel = find(d, "exeProgramArgumentPanel", Container.class);
        JTable table = arguments(d, "exeProgramArgumentPanel");
        // Deleting selected row 0 removes SRC and leaves DST at row 0; the selection is cleared
        // before Add, and the new row is expected at row 1, where MODE is typed.
        onEdt(() -> table.setRowSelectionInterval(0, 0));
        click(panel, "deleteButton");
        onEdt(() -> table.clearSelection());
        click(panel, "addButton");
        onEdt(() -> table.setValueAt("MODE", 1, 0));
        ok(d);
        waitForTasks();
        // The count stays 2 after one drop and one add, and the names follow the table's order.
        assertEquals("2", program("PT_ARGS").get("NUMBER_OF_ARGUMENTS"));
        assertEquals(List.of("DST", "MODE"), argumentNames("PT_ARGS"));
    }

    @Test
    public void aPanelOpensOnADottedProcedureBeforeTheSchemasLoadAndClearsWithoutAModel() throws Exception {
        // A VIEW panel built straight from a model, with no schema list loaded, must show a dotted
        // procedure action whole in the name field.
        ProgramPropertyPanelModel model = new ProgramPropertyPanelModel();
        model.setProgram_name("PT_SP");
        model.setProgram_type("STORED_PROCEDURE");
        model.setProgram_action("HR.ADD_JOB_HISTORY");
        ProgramPropertyPanel panel = onEdt(() -> new ProgramPropertyPanel(PanelType.VIEW, model, new ProgramPropertyPanelController(model)));
        assertEquals("HR.ADD_JOB_HISTORY", text(panel, "storedProcedureNameTextField"));
        // Setting a null model clears the fields, so the name reads empty.
        onEdt(() -> panel.setModel(null));
        assertEquals("", text(panel, "nameTextField"));
    }

    @Test
    public void dropRemovesAProgram() throws Exception {
        // The program is created enabled, so the drop is checked on an enabled program; confirming
        // with Yes must leave no row.
        sql("BEGIN DBMS_SCHEDULER.CREATE_PROGRAM(program_name => 'PT_GONE', program_type => 'PLSQL_BLOCK', program_action => 'BEGIN NULL; END;',"
                + " enabled => TRUE); END;");
        menu(node("SCHPROGRAM", user(), "PT_GONE").getDBObject(), SchedulerArb.getString("SCHPROGRAM_POPUP_DROP"));
        answer("Yes");
        assertNull(program("PT_GONE"));
    }
}
