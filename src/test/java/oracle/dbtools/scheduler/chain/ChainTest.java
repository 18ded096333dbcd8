/*
 * Drives the scheduler plugin's chain screens and checks each result twice: in the Swing
 * components and in the scheduler dictionary views. Fixtures are built with PL/SQL through sql and
 * chain. Each test then acts through named dialog controls, popup items or synthetic mouse events
 * on the graph control, and reads rows back with chainRow, steps, rules or row. Every read of the
 * graph, a popup or a grid goes through onEdt. Actions that start editor work are followed by
 * waitForTasks before anything is asserted. pick and draw queue their final action with
 * invokeLater, so a modal dialog they open does not block the test thread, which then finds it
 * with dialog.
 */
package oracle.dbtools.scheduler.chain;

import static oracle.dbtools.scheduler.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mxgraph.model.mxGraphModel;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxPoint;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;

import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.editors.chain.ChainEditor;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorArb;
import oracle.ide.editor.EditorManager;

/**
 * Chains from the example host: New, Create Like and Edit on the navigator, the chain editor (graph,
 * details grid, read-only toggle, steps and rules added and deleted through its popup and by drawing
 * an edge), the steps grid of the object viewer, enable/disable and drop.
 */
public class ChainTest {
    /**
     * The New, Create Like and Edit tests all look up their dialog by this one title.
     */
    private static final String CREATE_TITLE = SchedulerArb.getString("CHAINCREATEDIALOG_TITLE");
    /**
     * These titles, unlike CREATE_TITLE, are literals compared as written, so they must match
     * exactly what the step, rule and delete dialogs show.
     */
    private static final String STEP_TITLE = "Create Chain Step";
    private static final String RULE_TITLE = "Create Chain Rule";
    private static final String DELETE_TITLE = "Delete Chain Step or Rule";

    @BeforeClass
    public static void load() throws Exception {
        // The plugin is loaded once per class, before the shared programs and event schedule are
        // created.
        loadPlugin();
        // CH_PROG1 is the program behind every step that chain() defines, CH_PROG2 is picked in
        // the editor, and CH_EVENTS backs the event-step test. The doubled quotes inside the
        // PL/SQL literal leave a single-quoted 'GO' in the event condition.
        sql("BEGIN DBMS_SCHEDULER.CREATE_PROGRAM(program_name => 'CH_PROG1', program_type => 'PLSQL_BLOCK', program_action => 'BEGIN NULL; END;');"
                + " DBMS_SCHEDULER.CREATE_PROGRAM(program_name => 'CH_PROG2', program_type => 'PLSQL_BLOCK', program_action => 'BEGIN NULL; END;');"
                + " DBMS_SCHEDULER.CREATE_EVENT_SCHEDULE(schedule_name => 'CH_EVENTS', event_condition => 'tab.user_data.kind = ''GO''',"
                + " queue_spec => 'EVENTS_Q'); END;");
    }

    // ---- the database stand-in ----

    private static void chain(String name, String... stepsThenRules) throws Exception {
        // Builds one anonymous block from the arguments in the order given. Example: chain("C",
        // "A", "RULE condition => 'TRUE', action => 'START A'") yields CREATE_CHAIN C, then
        // DEFINE_CHAIN_STEP A running CH_PROG1, then DEFINE_CHAIN_RULE(chain_name => 'C',
        // condition => 'TRUE', action => 'START A'). Names are pasted in without escaping, so the
        // argument "\"low\"" becomes step_name => '"low"'.
        StringBuilder b = new StringBuilder("BEGIN DBMS_SCHEDULER.CREATE_CHAIN(chain_name => '" + name + "');");
        for (String s : stepsThenRules) {
            // substring(5) drops the five-character "RULE " prefix and keeps the rest as named
            // parameters.
            b.append(' ').append(s.startsWith("RULE ")
                    ? "DBMS_SCHEDULER.DEFINE_CHAIN_RULE(chain_name => '" + name + "', " + s.substring(5) + ");"
                    : "DBMS_SCHEDULER.DEFINE_CHAIN_STEP(chain_name => '" + name + "', step_name => '" + s + "', program_name => 'CH_PROG1');");
        }
        // Everything is sent in a single sql call, so the chain and all its steps and rules are
        // made by one block.
        sql(b.append(" END;").toString());
    }

    private static Map<String, String> chainRow(String name) throws Exception {
        // The drop test asserts null from this after a drop, so callers read a null result as "no
        // such chain".
        return row("SELECT * FROM all_scheduler_chains WHERE owner = :O AND chain_name = :N", "O", user(), "N", name);
    }

    private static List<String> steps(String chain) throws Exception {
        List<String> names = new ArrayList<>();
        // Ordering by step_name lets tests compare against fixed lists whatever order the steps
        // were created in.
        for (Map<String, String> r : rows("SELECT step_name FROM all_scheduler_chain_steps WHERE owner = :O AND chain_name = :N ORDER BY step_name",
                "O", user(), "N", chain)) {
            names.add(r.get("STEP_NAME"));
        }
        return names;
    }

    private static List<Map<String, String>> rules(String chain) throws Exception {
        // Ordered by rule_name, which the delete test relies on when it reads get(0) as the
        // remaining rule.
        return rows("SELECT rule_name, condition, action, comments FROM all_scheduler_chain_rules WHERE owner = :O AND chain_name = :N"
                + " ORDER BY rule_name", "O", user(), "N", chain);
    }

    // ---- the chain editor ----

    private static ChainEditor open(String chain) throws Exception {
        JTabbedPane doc = document("SCHCHAIN", user(), chain);
        // The chain editor sits in the document's first tab. waitForTasks runs before returning,
        // so callers meet the editor after the work it queued on opening.
        ChainEditor editor = onEdt(() -> (ChainEditor) ((EditorManager.EditorSlot) doc.getComponentAt(0)).getEditor());
        waitForTasks();
        return editor;
    }

    private static mxGraph graph(ChainEditor e) {
        return e.getChainGraphViewer().getGraph();
    }

    private static Component control(ChainEditor e) {
        // The graph control is the component every synthetic mouse event is dispatched to.
        return e.getChainGraphViewer().getGraphComponent().getGraphControl();
    }

    private static String label(ChainEditor e, Object cell) {
        // String.valueOf turns a null cell value into the text "null" instead of throwing.
        return String.valueOf(graph(e).getModel().getValue(cell));
    }

    /** The labels of the graph's nodes, sorted. */
    private static List<String> nodes(ChainEditor e) throws Exception {
        return onEdt(() -> {
            List<String> l = new ArrayList<>();
            // BEGIN and END are ordinary vertices here, listed beside the steps. Sorting hides the
            // order in which cells were added.
            for (Object v : graph(e).getChildVertices(graph(e).getDefaultParent())) {
                l.add(label(e, v));
            }
            Collections.sort(l);
            return l;
        });
    }

    /** The graph's edges as "SOURCE->TARGET", sorted. */
    private static List<String> edges(ChainEditor e) throws Exception {
        return onEdt(() -> {
            List<String> l = new ArrayList<>();
            mxGraphModel m = (mxGraphModel) graph(e).getModel();
            for (Object edge : graph(e).getChildEdges(graph(e).getDefaultParent())) {
                // getTerminal with true gives the source and with false the target, so each entry
                // reads "SOURCE->TARGET" by label.
                l.add(label(e, m.getTerminal(edge, true)) + "->" + label(e, m.getTerminal(edge, false)));
            }
            Collections.sort(l);
            return l;
        });
    }

    private static Object vertex(ChainEditor e, String label) throws Exception {
        return onEdt(() -> {
            // Returns the first vertex whose label matches and throws an AssertionError when none
            // does.
            for (Object v : graph(e).getChildVertices(graph(e).getDefaultParent())) {
                if (label.equals(label(e, v))) {
                    return v;
                }
            }
            throw new AssertionError("no node " + label);
        });
    }

    private static Object edge(ChainEditor e, String from, String to) throws Exception {
        return onEdt(() -> {
            mxGraphModel m = (mxGraphModel) graph(e).getModel();
            for (Object edge : graph(e).getChildEdges(graph(e).getDefaultParent())) {
                // Matches direction as well as ends: edge(e, "KEEP", "GONE") does not find a
                // GONE->KEEP edge.
                if (from.equals(label(e, m.getTerminal(edge, true))) && to.equals(label(e, m.getTerminal(edge, false)))) {
                    return edge;
                }
            }
            throw new AssertionError("no edge " + from + "->" + to);
        });
    }

    /** Where the cell is drawn on the graph control: a node's centre, an edge's middle. */
    private static Point at(ChainEditor e, Object cell) throws Exception {
        return onEdt(() -> {
            // For an edge, takes the midpoint of its first and last absolute points. For example,
            // (10,20) and (50,60) give (30,40). Points between them are not used. For a node,
            // takes its centre, truncated to int.
            mxCellState s = graph(e).getView().getState(cell);
            if (graph(e).getModel().isEdge(cell)) {
                mxPoint a = s.getAbsolutePoint(0);
                mxPoint b = s.getAbsolutePoint(s.getAbsolutePointCount() - 1);
                return new Point((int) ((a.getX() + b.getX()) / 2), (int) ((a.getY() + b.getY()) / 2));
            }
            return new Point((int) s.getCenterX(), (int) s.getCenterY());
        });
    }

    /** A point of the graph control where no cell is. */
    private static Point empty(ChainEditor e) throws Exception {
        return onEdt(() -> {
            mxGraphComponent c = e.getChainGraphViewer().getGraphComponent();
            // Probes the row y = 3 at x = 2, 9, 16, … up to 394, and returns the first point where
            // getCellAt reports no cell.
            for (int x = 2; x < 400; x += 7) {
                if (c.getCellAt(x, 3) == null) {
                    return new Point(x, 3);
                }
            }
            throw new AssertionError("no empty place");
        });
    }

    private static MouseEvent mouse(ChainEditor e, int id, Point p, int modifiers, int clicks, boolean popup, int button) {
        // The event's source is the graph control and its time is the current clock. Callers
        // supply id, modifiers, click count, popup flag and button.
        return new MouseEvent(control(e), id, System.currentTimeMillis(), modifiers, p.x, p.y, clicks, popup, button);
    }

    /** Right-clicks the graph at the point and returns the popup that shows. */
    private static JPopupMenu popup(ChainEditor e, Point p) throws Exception {
        // A single MOUSE_PRESSED with the popup-trigger flag and button 3 stands in for a right
        // click.
        onEdt(() -> control(e).dispatchEvent(mouse(e, MouseEvent.MOUSE_PRESSED, p, InputEvent.BUTTON3_DOWN_MASK, 1, true, MouseEvent.BUTTON3)));
        return onEdt(() -> {
            // Returns the first showing JPopupMenu found in any window. pick hides its menu before
            // acting, so a later popup call does not find the previous menu.
            for (Window w : Window.getWindows()) {
                JPopupMenu m = search(w, JPopupMenu.class, Component::isShowing);
                if (m != null) {
                    return m;
                }
            }
            throw new AssertionError("no popup showed");
        });
    }

    private static List<String> items(JPopupMenu m) throws Exception {
        return onEdt(() -> {
            List<String> l = new ArrayList<>();
            // Only JMenuItem children are collected, in menu order, so separators and other
            // components are left out.
            for (Component c : m.getComponents()) {
                if (c instanceof JMenuItem) {
                    l.add(((JMenuItem) c).getText());
                }
            }
            return l;
        });
    }

    /** Picks the popup's item; a dialog it opens shows while this returns. */
    private static void pick(JPopupMenu m, String text) throws Exception {
        JMenuItem item = onEdt(() -> {
            // The menu is hidden before its item is found and clicked.
            m.setVisible(false);
            for (Component c : m.getComponents()) {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
            throw new AssertionError("no item " + text + " in " + items(m));
        });
        // doClick is queued rather than run inside onEdt. A modal dialog opened by the item blocks
        // the call that shows it, and the test thread must stay free to find that dialog.
        SwingUtilities.invokeLater(item::doClick);
    }

    private static void toggleReadOnly(ChainEditor e) throws Exception {
        // One button, named ChainEditorToolbarEdit, switches both ways. The read-only test clicks
        // it twice and sees the mode flip back.
        click((Container) onEdt(() -> e.getGUI()), "ChainEditorToolbarEdit");
        waitForTasks();
    }

    private static void doubleClick(ChainEditor e, Object cell) throws Exception {
        Point p = at(e, cell);
        onEdt(() -> {
            // A press and release, both with click count 2, at the cell's position. The tests use
            // this to open the details grid for a node or an edge.
            control(e).dispatchEvent(mouse(e, MouseEvent.MOUSE_PRESSED, p, InputEvent.BUTTON1_DOWN_MASK, 2, false, MouseEvent.BUTTON1));
            control(e).dispatchEvent(mouse(e, MouseEvent.MOUSE_RELEASED, p, 0, 2, false, MouseEvent.BUTTON1));
        });
        waitForTasks();
    }

    /** Drags from one node to another as a user draws an edge; a dialog it opens shows while this returns. */
    private static void draw(ChainEditor e, String from, String to) throws Exception {
        // Both positions are computed before queueing, so the queued events carry fixed points.
        Point a = at(e, vertex(e, from));
        Point b = at(e, vertex(e, to));
        // The whole gesture runs in one queued task: a move, a press on the source, four drags,
        // and a release on the target. Example: a = (0,0) and b = (100,40) give drags at (25,10),
        // (50,20), (75,30) and (100,40). The last drag lands exactly on b, and integer division
        // truncates the others.
        SwingUtilities.invokeLater(() -> {
            control(e).dispatchEvent(mouse(e, MouseEvent.MOUSE_MOVED, a, 0, 0, false, MouseEvent.NOBUTTON));
            control(e).dispatchEvent(mouse(e, MouseEvent.MOUSE_PRESSED, a, InputEvent.BUTTON1_DOWN_MASK, 1, false, MouseEvent.BUTTON1));
            for (int i = 1; i <= 4; i++) {
                Point p = new Point(a.x + (b.x - a.x) * i / 4, a.y + (b.y - a.y) * i / 4);
                control(e).dispatchEvent(mouse(e, MouseEvent.MOUSE_DRAGGED, p, InputEvent.BUTTON1_DOWN_MASK, 0, false, MouseEvent.NOBUTTON));
            }
            control(e).dispatchEvent(mouse(e, MouseEvent.MOUSE_RELEASED, b, 0, 1, false, MouseEvent.BUTTON1));
        });
    }

    private static void addStep(ChainEditor e, String name, String program) throws Exception {
        // The program is passed as OWNER.NAME. The tests call this with user() + ".CH_PROG1", the
        // form the Program combo offers.
        pick(popup(e, empty(e)), "Create Chain Step");
        Dialog d = dialog(STEP_TITLE);
        type(d, "Step Name", name);
        choose(d, "Program", program);
        click(d, "OK");
        awaitClosed(d);
        waitForTasks();
    }

    private static void addRule(ChainEditor e, String condition, String action) throws Exception {
        pick(popup(e, empty(e)), "Create Rule");
        Dialog d = dialog(RULE_TITLE);
        // A null condition leaves the dialog's own default, which the new-chain test shows is
        // TRUE.
        if (condition != null) {
            type(d, "Condition", condition);
        }
        type(d, "Action", action);
        click(d, "OK");
        awaitClosed(d);
        waitForTasks();
    }

    /** The details grid under the graph, or null when none shows. */
    private static EditableResultSetTable details(ChainEditor e) throws Exception {
        return onEdt(() -> {
            // The viewer's GUI is a split pane whose bottom holds the details. An accept-all
            // predicate returns the first grid found there.
            JSplitPane split = (JSplitPane) e.getChainGraphViewer().getGui();
            Component bottom = split.getBottomComponent();
            return bottom == null ? null : search((Container) bottom, EditableResultSetTable.class, c -> true);
        });
    }

    // ---- New, Create Like, Edit ----

    @Test
    public void newMakesAnEnabledChainWithComments() throws Exception {
        menu(folder("SCHCHAIN"), SchedulerArb.getString("SCHEDULER_GE_ACTION_CREATE_CHAIN"));
        Dialog d = dialog(CREATE_TITLE);
        type(d, "name", "CH_NEW");
        type(d, "comments", "made by New");
        // One click turns enabled on. The assertion of TRUE shows the New dialog starts with it
        // cleared.
        click(d, "enabled");
        click(d, "OK");
        awaitClosed(d);
        Map<String, String> r = chainRow("CH_NEW");
        assertEquals("made by New", r.get("COMMENTS"));
        assertEquals("TRUE", r.get("ENABLED"));
    }

    @Test
    public void createLikeStartsFromTheSourceWithABlankName() throws Exception {
        // The source is enabled and commented. The copy is expected to inherit both without the
        // enabled box being touched, while its name starts blank.
        sql("BEGIN DBMS_SCHEDULER.CREATE_CHAIN(chain_name => 'CH_SRC', comments => 'source'); DBMS_SCHEDULER.ENABLE(name => 'CH_SRC'); END;");
        menu(node("SCHCHAIN", user(), "CH_SRC").getDBObject(), SchedulerArb.getString("CHAINCREATELIKEDIALOG_TITLE"));
        Dialog d = dialog(CREATE_TITLE);
        assertEquals("", text(d, "name"));
        assertEquals("source", text(d, "comments"));
        type(d, "name", "CH_COPY");
        click(d, "OK");
        awaitClosed(d);
        Map<String, String> r = chainRow("CH_COPY");
        assertEquals("source", r.get("COMMENTS"));
        assertEquals("TRUE", r.get("ENABLED"));
    }

    @Test
    public void editKeepsTheNameAndChangesCommentsAndEnabled() throws Exception {
        sql("BEGIN DBMS_SCHEDULER.CREATE_CHAIN(chain_name => 'CH_EDIT', comments => 'old'); DBMS_SCHEDULER.ENABLE(name => 'CH_EDIT'); END;");
        menu(node("SCHCHAIN", user(), "CH_EDIT").getDBObject(), SchedulerArb.getString("CHAINUPDATEDIALOG_TITLE"));
        Dialog d = dialog(CREATE_TITLE);
        JTextComponent name = find(d, "name", JTextComponent.class);
        // In Edit the name field is read-only. The enabled box starts checked from the stored
        // chain, so one click stores FALSE.
        assertFalse(onEdt(() -> name.isEditable()));
        JCheckBox enabled = find(d, "enabled", JCheckBox.class);
        assertTrue(onEdt(() -> enabled.isSelected()));
        type(d, "comments", "new");
        click(d, "enabled");
        click(d, "OK");
        awaitClosed(d);
        Map<String, String> r = chainRow("CH_EDIT");
        assertEquals("new", r.get("COMMENTS"));
        assertEquals("FALSE", r.get("ENABLED"));
    }

    @Test
    public void dropRemovesAChain() throws Exception {
        chain("CH_FLAGS");
        menu(node("SCHCHAIN", user(), "CH_FLAGS").getDBObject(), SchedulerArb.getString("SCHCHAIN_POPUP_DROP"));
        // Answers the drop confirmation. After it, chainRow returns null.
        answer("Yes");
        assertNull(chainRow("CH_FLAGS"));
    }

    // ---- the chain editor ----

    @Test
    public void theEditorShowsStepsAndRulesAsAGraph() throws Exception {
        // The first rule's TRUE condition draws an edge from BEGIN, and "A SUCCEEDED" draws one
        // from A. START "B", quoted, still ends at node B, and the END action draws an edge to the
        // END node.
        chain("CH_GRAPH", "A", "B", "RULE condition => 'TRUE', action => 'START A'",
                "RULE condition => 'A SUCCEEDED', action => 'START \"B\"'", "RULE condition => 'B COMPLETED', action => 'END'");
        ChainEditor e = open("CH_GRAPH");
        assertEquals(Arrays.asList("A", "B", "BEGIN", "END"), nodes(e));
        assertEquals(Arrays.asList("A->B", "B->END", "BEGIN->A"), edges(e));
    }

    @Test
    public void aRuleStartsALowerCaseStepFromBegin() throws Exception {
        // The step is made with a quoted lower-case name, yet the expected edge reads BEGIN->LOW.
        chain("CH_LOWER", "\"low\"", "RULE condition => 'TRUE', action => 'START \"low\"'");
        assertEquals(Arrays.asList("BEGIN->LOW"), edges(open("CH_LOWER")));
    }

    @Test
    public void aChainMadeThroughNewGetsStepsAndRulesInTheEditor() throws Exception {
        menu(folder("SCHCHAIN"), SchedulerArb.getString("SCHEDULER_GE_ACTION_CREATE_CHAIN"));
        Dialog d = dialog(CREATE_TITLE);
        type(d, "name", "CH_BUILT");
        click(d, "OK");
        awaitClosed(d);
        ChainEditor e = open("CH_BUILT");
        // A freshly made chain shows only BEGIN. The editor opens read-only, so it is switched to
        // write before anything is added.
        assertEquals(Arrays.asList("BEGIN"), nodes(e));
        toggleReadOnly(e);
        assertTrue(e.isEditable());

        addStep(e, "STEP1", user() + ".CH_PROG1");
        addStep(e, "STEP2", user() + ".CH_PROG2");
        assertEquals(Arrays.asList("BEGIN", "STEP1", "STEP2"), nodes(e));

        // The popup's rule dialog starts as a start rule.
        pick(popup(e, empty(e)), "Create Rule");
        Dialog rule = dialog(RULE_TITLE);
        assertEquals("TRUE", text(rule, "Condition"));
        type(rule, "Action", "START STEP1");
        click(rule, "OK");
        awaitClosed(rule);
        waitForTasks();

        // Drawing STEP1 to STEP2 opens the rule dialog prefilled with "STEP1 COMPLETED" and a
        // START of the quoted target. The test overrides the condition before OK.
        draw(e, "STEP1", "STEP2");
        Dialog drawn = dialog(RULE_TITLE);
        assertEquals("STEP1 COMPLETED", text(drawn, "Condition"));
        assertEquals("START \"STEP2\"", text(drawn, "Action"));
        type(drawn, "Condition", "STEP1 SUCCEEDED");
        click(drawn, "OK");
        awaitClosed(drawn);
        waitForTasks();

        addRule(e, "STEP2 SUCCEEDED", "END");
        // END appears only once a rule with the END action exists.
        assertEquals(Arrays.asList("BEGIN", "END", "STEP1", "STEP2"), nodes(e));
        assertEquals(Arrays.asList("BEGIN->STEP1", "STEP1->STEP2", "STEP2->END"), edges(e));

        assertEquals(Arrays.asList("STEP1", "STEP2"), steps("CH_BUILT"));
        // The stored program_name holds the bare name even though the combo was given OWNER.NAME.
        assertEquals("CH_PROG2", row("SELECT program_name FROM all_scheduler_chain_steps WHERE chain_name = 'CH_BUILT' AND step_name = 'STEP2'")
                .get("PROGRAM_NAME"));
        List<String> stored = new ArrayList<>();
        for (Map<String, String> r : rules("CH_BUILT")) {
            stored.add(r.get("CONDITION") + " / " + r.get("ACTION"));
        }
        // Rules are compared as "CONDITION / ACTION" strings, sorted, so their stored names and
        // order do not matter.
        Collections.sort(stored);
        assertEquals(Arrays.asList("STEP1 SUCCEEDED / START \"STEP2\"", "STEP2 SUCCEEDED / END", "TRUE / START STEP1"), stored);
    }

    @Test
    public void anEventStepWaitsForItsEventSchedule() throws Exception {
        chain("CH_EVENT", "FIRST");
        ChainEditor e = open("CH_EVENT");
        toggleReadOnly(e);
        pick(popup(e, empty(e)), "Create Chain Step");
        Dialog d = dialog(STEP_TITLE);
        JComboBox<?> program = find(d, "Program", JComboBox.class);
        JComboBox<?> schedules = find(d, "SCHEDULES", JComboBox.class);
        // The schedule combo stays disabled until ISEVENT is checked, and checking it disables the
        // program combo.
        assertFalse(onEdt(() -> schedules.isEnabled()));
        click(d, "ISEVENT");
        assertTrue(onEdt(() -> schedules.isEnabled()));
        assertFalse(onEdt(() -> program.isEnabled()));
        type(d, "Step Name", "WAIT_GO");
        choose(d, "SCHEDULES", user() + ".CH_EVENTS");
        click(d, "OK");
        awaitClosed(d);
        waitForTasks();
        assertEquals(Arrays.asList("BEGIN", "FIRST", "WAIT_GO"), nodes(e));
        Map<String, String> r = row("SELECT step_type, event_schedule_name FROM all_scheduler_chain_steps WHERE chain_name = 'CH_EVENT'"
                + " AND step_name = 'WAIT_GO'");
        // An event step is stored with type EVENT_SCHEDULE and the bare schedule name.
        assertEquals("EVENT_SCHEDULE", r.get("STEP_TYPE"));
        assertEquals("CH_EVENTS", r.get("EVENT_SCHEDULE_NAME"));
    }

    @Test
    public void readOnlyPopupOffersNoAddOrDelete() throws Exception {
        chain("CH_RO", "S1", "RULE condition => 'TRUE', action => 'START S1'");
        ChainEditor e = open("CH_RO");
        String toWrite = GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_WRITE");
        String toReadOnly = GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_READ_ONLY");
        assertFalse(e.isEditable());
        // In read-only mode both the empty area and a node offer only the switch-to-write item.
        assertEquals(Arrays.asList(toWrite), items(popup(e, empty(e))));
        assertEquals(Arrays.asList(toWrite), items(popup(e, at(e, vertex(e, "S1")))));
        AbstractButton toggle = find((Container) onEdt(() -> e.getGUI()), "ChainEditorToolbarEdit", AbstractButton.class);
        // A selected toggle means read-only, and it flips with every toggleReadOnly.
        assertTrue(onEdt(() -> toggle.isSelected()));

        toggleReadOnly(e);
        assertTrue(e.isEditable());
        assertFalse(onEdt(() -> toggle.isSelected()));
        // In write mode the empty area offers the create items and a node offers Delete and
        // Details, each after the switch item.
        assertEquals(Arrays.asList(toReadOnly, "Create Chain Step", "Create Rule"), items(popup(e, empty(e))));
        assertEquals(Arrays.asList(toReadOnly, "Delete", "Details"), items(popup(e, at(e, vertex(e, "S1")))));

        toggleReadOnly(e);
        assertFalse(e.isEditable());
        assertTrue(onEdt(() -> toggle.isSelected()));
        assertEquals(Arrays.asList(toWrite), items(popup(e, empty(e))));
    }

    @Test
    public void deletingAStepOrARuleRemovesItFromGraphAndTables() throws Exception {
        // The rules are given fixed names so the delete dialog and the remaining row can be
        // checked by name.
        chain("CH_DEL", "KEEP", "GONE", "RULE condition => 'TRUE', action => 'START KEEP', rule_name => 'R_START'",
                "RULE condition => 'KEEP SUCCEEDED', action => 'START GONE', rule_name => 'R_NEXT'");
        ChainEditor e = open("CH_DEL");
        toggleReadOnly(e);

        // Right-clicks the KEEP->GONE edge at its midpoint. The dialog names rule R_NEXT in the
        // current schema, and deleting it leaves R_START and the BEGIN->KEEP edge.
        pick(popup(e, at(e, edge(e, "KEEP", "GONE"))), "Delete");
        Dialog d = dialog(DELETE_TITLE);
        assertEquals("R_NEXT", text(d, "Object Name"));
        assertEquals(user(), text(d, "schema"));
        click(d, "OK");
        awaitClosed(d);
        waitForTasks();
        assertEquals(Arrays.asList("BEGIN->KEEP"), edges(e));
        assertEquals("R_START", rules("CH_DEL").get(0).get("RULE_NAME"));
        assertEquals(1, rules("CH_DEL").size());

        // Deleting the GONE node removes the step both from the graph and from
        // all_scheduler_chain_steps.
        pick(popup(e, at(e, vertex(e, "GONE"))), "Delete");
        d = dialog(DELETE_TITLE);
        assertEquals("GONE", text(d, "Object Name"));
        click(d, "OK");
        awaitClosed(d);
        waitForTasks();
        assertEquals(Arrays.asList("BEGIN", "KEEP"), nodes(e));
        assertEquals(Arrays.asList("KEEP"), steps("CH_DEL"));
    }

    @Test
    public void editingARuleCommentInTheDetailsGridStoresItAndKeepsTheRule() throws Exception {
        chain("CH_RULEGRID", "S1", "RULE condition => 'TRUE', action => 'START S1', rule_name => 'R1', comments => 'before'");
        ChainEditor e = open("CH_RULEGRID");
        doubleClick(e, edge(e, "BEGIN", "S1"));
        EditableResultSetTable grid = details(e);
        assertNotNull(grid);
        // A rule's details grid has 7 rows, with row 6, column 1 holding the comments. After
        // commit the new comment is stored, the condition and action are unchanged, and the grid
        // keeps the new value.
        assertEquals(7, (int) onEdt(() -> grid.getRowCount()));
        assertEquals("before", onEdt(() -> grid.getValueAt(6, 1)));
        edit(grid, 6, "after");
        commit(e);
        Map<String, String> r = rules("CH_RULEGRID").get(0);
        assertEquals("after", r.get("COMMENTS"));
        assertEquals("TRUE", r.get("CONDITION"));
        assertEquals("START S1", r.get("ACTION"));
        assertEquals("after", onEdt(() -> grid.getValueAt(6, 1)));
    }

    @Test
    public void editingAStepFlagInTheDetailsGridStoresItAndAClickAsideClosesTheGrid() throws Exception {
        chain("CH_STEPGRID", "S1");
        ChainEditor e = open("CH_STEPGRID");
        doubleClick(e, vertex(e, "S1"));
        EditableResultSetTable grid = details(e);
        // A step's details grid has 10 rows, with the name in row 1. Row 7 is edited through a
        // combo holding Boolean values, and TRUE is stored as SKIP = TRUE.
        assertEquals(10, (int) onEdt(() -> grid.getRowCount()));
        assertEquals("S1", onEdt(() -> grid.getValueAt(1, 1)));
        onEdt(() -> {
            grid.editCellAt(7, 1);
            ((JComboBox<?>) search((Container) grid.getEditorComponent(), JComboBox.class, c -> true)).setSelectedItem(Boolean.TRUE);
            grid.getCellEditor().stopCellEditing();
        });
        commit(e);
        assertEquals("TRUE", row("SELECT skip FROM all_scheduler_chain_steps WHERE chain_name = 'CH_STEPGRID'").get("SKIP"));

        Point aside = empty(e);
        // A plain release on an empty point removes the details grid, so the split pane's bottom
        // becomes null.
        onEdt(() -> control(e).dispatchEvent(mouse(e, MouseEvent.MOUSE_RELEASED, aside, 0, 1, false, MouseEvent.BUTTON1)));
        assertNull(details(e));
    }

    private static void edit(JTable grid, int row, String value) throws Exception {
        onEdt(() -> {
            // Column 1 holds the values. The text field is searched inside the editor component.
            // stopCellEditing hands the text to the table before any commit.
            grid.editCellAt(row, 1);
            ((JTextComponent) search((Container) grid.getEditorComponent(), JTextComponent.class, c -> true)).setText(value);
            grid.getCellEditor().stopCellEditing();
        });
    }

    private static void commit(ChainEditor e) throws Exception {
        JSplitPane split = onEdt(() -> (JSplitPane) e.getChainGraphViewer().getGui());
        AbstractButton b = find((Container) onEdt(() -> split.getBottomComponent()), "Commit Changes", AbstractButton.class);
        // The Commit Changes button must be enabled, which it is only after a pending edit, so a
        // lost edit fails here rather than at the database check.
        assertTrue(onEdt(() -> b.isEnabled()));
        onEdt(() -> b.doClick());
        waitForTasks();
    }

    // ---- the object viewer ----

    @Test
    public void aStepEditedInTheViewerGridIsStored() throws Exception {
        chain("CH_VIEW", "S1", "S2");
        JTabbedPane doc = document("SCHCHAIN", user(), "CH_VIEW");
        // The steps grid is on the Details tab of the object document, not in the chain editor.
        int tab = onEdt(() -> doc.indexOfTab("Details"));
        onEdt(() -> doc.setSelectedIndex(tab));
        waitForTasks();
        XMLBasedEditor viewer = onEdt(() -> (XMLBasedEditor) ((EditorManager.EditorSlot) doc.getComponentAt(tab)).getEditor());
        EditableResultSetTable grid = viewer.getGrids().get(0);
        // The first grid has one row per step (2 here) and 19 columns. PAUSE is looked up by name
        // rather than position.
        assertEquals(2, (int) onEdt(() -> grid.getRowCount()));
        assertEquals(19, (int) onEdt(() -> grid.getColumnCount()));
        int pause = onEdt(() -> grid.getColumnModel().getColumnIndex("PAUSE"));
        onEdt(() -> {
            grid.editCellAt(1, pause);
            ((JTextComponent) grid.getEditorComponent()).setText("TRUE");
            grid.getCellEditor().stopCellEditing();
        });
        click((Container) onEdt(() -> viewer.getGUI()), "Commit");
        waitForTasks();
        // Only the edited cell is written: S2's SKIP and S1's PAUSE stay FALSE.
        Map<String, String> s2 = row("SELECT pause, skip FROM all_scheduler_chain_steps WHERE chain_name = 'CH_VIEW' AND step_name = 'S2'");
        assertEquals("TRUE", s2.get("PAUSE"));
        assertEquals("FALSE", s2.get("SKIP"));
        assertEquals("FALSE", row("SELECT pause FROM all_scheduler_chain_steps WHERE chain_name = 'CH_VIEW' AND step_name = 'S1'").get("PAUSE"));
    }
}
