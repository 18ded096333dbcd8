/*
 * Exercises the scheduler's graph view of jobs and programs. It covers which neighbours a node's
 * graph shows, the toolbar's Layout, zoom, Action and Refresh buttons, and how graph selection
 * enables the Action button. A program, a schedule and a job using both are created once before
 * the tests. They are dropped with force afterwards, together with the job that one test makes
 * through the New dialog. Each test opens the object's document, selects its Graph tab and reaches
 * the mxGraph through the controller kept in the editor's context, reading and changing Swing and
 * graph state through onEdt.
 */
package oracle.dbtools.scheduler.graphical;

import static oracle.dbtools.scheduler.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mxgraph.view.mxGraph;

import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.editors.graphical.GraphicalEditor;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorController;
import oracle.ide.Ide;
import oracle.ide.editor.EditorManager;

public class GraphicalEditorTest {

    @BeforeClass
    public static void objects() throws Exception {
        loadPlugin();
        sql("BEGIN DBMS_SCHEDULER.CREATE_PROGRAM(program_name => 'GE_P1', program_type => 'PLSQL_BLOCK', program_action => 'begin null; end;'); "
                + "DBMS_SCHEDULER.CREATE_SCHEDULE(schedule_name => 'GE_S1', repeat_interval => 'FREQ=DAILY'); "
                + "DBMS_SCHEDULER.CREATE_JOB(job_name => 'GE_J1', program_name => 'GE_P1', schedule_name => 'GE_S1'); END;");
    }

    @AfterClass
    public static void drop() throws Exception {
        // The job list is dropped first, and ABSORB_ERRORS lets that go on when GE_J2 is already
        // gone, as the last test drops it itself; force removes program and schedule even while
        // referenced.
        sql("BEGIN DBMS_SCHEDULER.DROP_JOB(job_name => 'GE_J1, GE_J2', force => TRUE, commit_semantics => 'ABSORB_ERRORS'); "
                + "DBMS_SCHEDULER.DROP_PROGRAM(program_name => 'GE_P1', force => TRUE); DBMS_SCHEDULER.DROP_SCHEDULE(schedule_name => 'GE_S1', force => TRUE); END;");
    }

    /** Opens the node's document and shows its graph tab, as a double click and a tab click do. */
    private static GraphicalEditor open(String type, String name) throws Exception {
        // Runs wholly on the Swing thread, because opening an editor and switching tabs touch
        // components.
        return onEdt(() -> {
            JTabbedPane doc = EditorManager.getEditorManager().openEditor(new ViewerNode(node(type, user(), name)));
            int tab = doc.indexOfTab("Graph");
            doc.setSelectedIndex(tab);
            // The tab's component is an editor slot wrapping the editor; the cast fails if the
            // Graph tab holds anything else.
            return (GraphicalEditor) ((EditorManager.EditorSlot) doc.getComponentAt(tab)).getEditor();
        });
    }

    private static GraphicalEditorController controller(GraphicalEditor editor) {
        // The controller is looked up by a property key on the editor's context rather than taken
        // from the editor itself.
        return (GraphicalEditorController) editor.getContext().getProperty("GraphicalEditorController");
    }

    private static List<String> labels(mxGraph g) throws Exception {
        return onEdt(() -> {
            List<String> l = new ArrayList<>();
            // Only vertices directly under the default parent count; each label comes from the
            // graph's own value-to-string conversion, OWNER.NAME as the tests expect.
            for (Object v : g.getChildVertices(g.getDefaultParent())) {
                l.add(g.convertValueToString(v));
            }
            return l;
        });
    }

    private static int edges(mxGraph g) throws Exception {
        return onEdt(() -> g.getChildEdges(g.getDefaultParent()).length);
    }

    @Test
    public void jobShowsItsProgramScheduleAndClassAndProgramShowsItsJob() throws Exception {
        mxGraph job = controller(open("SCHJOB", "GE_J1")).getJGraphXComponent().getGraph();
        // A job's graph shows itself plus its program, schedule and job class, each joined to it
        // by one edge: 4 vertices, 3 edges.
        assertEquals(labels(job).toString(), 4, labels(job).size());
        assertEquals(3, edges(job));

        mxGraph program = controller(open("SCHPROGRAM", "GE_P1")).getJGraphXComponent().getGraph();
        // From the program's side only the program and the job that uses it appear.
        assertTrue(labels(program).containsAll(List.of(user() + ".GE_P1", user() + ".GE_J1")));
        assertEquals(2, labels(program).size());
    }

    @Test
    public void toolbarZoomsAndTheActionMenuOffersTheNodesItems() throws Exception {
        GraphicalEditor editor = open("SCHPROGRAM", "GE_P1");
        mxGraph g = controller(editor).getJGraphXComponent().getGraph();
        // The first vertex is moved by (400, 300), and Layout must then put it back at its
        // original x within half a pixel.
        Object first = onEdt(() -> g.getChildVertices(g.getDefaultParent())[0]);
        double x = onEdt(() -> g.getCellGeometry(first).getX());
        onEdt(() -> g.moveCells(new Object[] { first }, 400, 300));
        click(editor.getToolbar(), "Layout");
        // Waits for queued tasks before reading geometry the button changed.
        waitForTasks();
        assertEquals(x, onEdt(() -> g.getCellGeometry(first).getX()), 0.5);

        double before = onEdt(() -> g.getView().getScale());
        click(editor.getToolbar(), "ZoomIn");
        waitForTasks();
        // Only checks that the scale moved, not by how much.
        assertNotEquals(before, onEdt(() -> g.getView().getScale()), 0.0001);
        JComboBox<?> zoom = find(editor.getToolbar(), "ZoomCombo", JComboBox.class);
        onEdt(() -> zoom.setSelectedItem("50%"));
        // Choosing 50% in the zoom box must set the view scale to exactly 0.5.
        assertEquals(0.5, onEdt(() -> g.getView().getScale()), 0.0001);
        // Page fit is checked as the larger of graph width over component width and graph height
        // over component height being 1 within 0.01. For example, fitted bounds of 1000 by 200 in
        // a 1000 by 400 view give max(1.0, 0.5) = 1.0.
        onEdt(() -> zoom.setSelectedItem(SchedulerArb.getString("GRAPHICALEDITOR_ZOOM_PAGE_LABEL")));
        // Fit to page: the graph fills the view along its limiting side.
        assertEquals(1.0, onEdt(() -> Math.max(g.getGraphBounds().getWidth() / controller(editor).getJGraphXComponent().getWidth(),
                g.getGraphBounds().getHeight() / controller(editor).getJGraphXComponent().getHeight())), 0.01);

        // Selects the program's own vertex, so that the Action menu offers the program's items.
        onEdt(() -> {
            for (Object v : g.getChildVertices(g.getDefaultParent())) {
                if ((user() + ".GE_P1").equals(g.convertValueToString(v))) {
                    g.setSelectionCell(v);
                }
            }
        });
        click(editor.getToolbar(), "Action");
        waitForTasks();
        List<String> items = onEdt(() -> {
            List<String> texts = new ArrayList<>();
            // The popup is found by walking every window for a showing JPopupMenu; collect also
            // hides the popup once its items are read.
            for (Window w : Window.getWindows()) {
                collect(w, texts);
            }
            return texts;
        });
        assertTrue(items.toString(), items.contains(SchedulerArb.getString("SCHPROGRAM_POPUP_DROP")));
        onEdt(() -> Ide.getMainWindow().requestFocus());
    }

    @Test
    public void pageEnteredInTheZoomBoxKeepsTheFittedScale() throws Exception {
        GraphicalEditor editor = open("SCHJOB", "GE_J1");
        mxGraph g = controller(editor).getJGraphXComponent().getGraph();
        JComboBox<?> zoom = find(editor.getToolbar(), "ZoomCombo", JComboBox.class);
        String page = SchedulerArb.getString("GRAPHICALEDITOR_ZOOM_PAGE_LABEL");
        onEdt(() -> zoom.setSelectedItem(page));
        // Remembers the fitted scale, then moves to 100% so that the next step has something to
        // change.
        double fitted = onEdt(() -> g.getView().getScale());
        onEdt(() -> zoom.setSelectedItem("100%"));
        JTextField field = (JTextField) zoom.getEditor().getEditorComponent();
        // Typing the page label into the editable box and firing its action follows the path of a
        // user pressing Enter, which differs from choosing the list item.
        onEdt(() -> {
            field.setText(page);
            field.postActionEvent();
        });
        // The box shows the fitted scale as a whole percent; the view keeps the fitted scale.
        assertEquals(fitted, onEdt(() -> g.getView().getScale()), 1e-9);
    }

    @Test
    public void actionIsEnabledForOneSelectedNodeOnly() throws Exception {
        GraphicalEditor editor = open("SCHPROGRAM", "GE_P1");
        mxGraph g = controller(editor).getJGraphXComponent().getGraph();
        Object node = onEdt(() -> g.getChildVertices(g.getDefaultParent())[0]);
        AbstractButton action = find(editor.getToolbar(), "Action", AbstractButton.class);
        // Select, clear, then reselect: Action must follow the selection in both directions, not
        // only on the first change.
        onEdt(() -> g.setSelectionCell(node));
        assertTrue(onEdt(() -> action.isEnabled()));
        onEdt(() -> g.clearSelection());
        assertFalse(onEdt(() -> action.isEnabled()));
        onEdt(() -> g.setSelectionCell(node));
        assertTrue(onEdt(() -> action.isEnabled()));
    }

    @Test
    public void aJobMadeThroughNewAppearsOnItsProgramAndRefreshDropsItAfterADrop() throws Exception {
        GraphicalEditor editor = open("SCHPROGRAM", "GE_P1");
        mxGraph g = controller(editor).getJGraphXComponent().getGraph();

        // The job is made through New on the jobs folder, not through the graph; the open graph
        // must still pick it up.
        menu(folder("SCHJOB"), SchedulerArb.getString("SCHEDULER_GE_ACTION_CREATE_JOB"));
        java.awt.Dialog d = dialog(oracle.dbtools.scheduler.dialogs.job.Messages.getString("JobCreateAction.77"));
        javax.swing.JPanel tab = find(d, "JOB_CREATE_TAB_PROG_AND_SCHEDULE", javax.swing.JPanel.class);
        // Program-and-schedule is not the dialog's first tab, so it is brought forward before its
        // fields are filled.
        onEdt(() -> ((JTabbedPane) tab.getParent()).setSelectedComponent(tab));
        type(d, "name", "GE_J2");
        // Program and schedule choices are listed as quoted owner-qualified names.
        choose(d, "program_name", "\"" + user() + "\".\"GE_P1\"");
        choose(d, "schedule_name", "\"" + user() + "\".\"GE_S1\"");
        click(d, "OK");
        awaitClosed(d);
        waitForTasks();
        // The program's graph now holds GE_J1 and GE_J2, each joined to GE_P1: 2 edges.
        assertTrue(labels(g).toString(), labels(g).contains(user() + ".GE_J2"));
        assertEquals(2, edges(g));

        // Dropped outside the editor, so only the Refresh button can make the graph notice.
        sql("BEGIN DBMS_SCHEDULER.DROP_JOB(job_name => 'GE_J2'); END;");
        click(editor.getToolbar(), "Refresh");
        waitForTasks();
        // Sorted, so the check does not depend on vertex order.
        assertEquals(List.of(user() + ".GE_J1", user() + ".GE_P1"), labels(g).stream().sorted().collect(java.util.stream.Collectors.toList()));
    }

    /**
     * Depth-first walk of the component tree: a showing popup has its item texts recorded and is
     * hidden, and its children are not searched further.
     */
    private static void collect(Component c, List<String> texts) {
        if (c instanceof JPopupMenu && c.isShowing()) {
            for (MenuElement e : ((JPopupMenu) c).getSubElements()) {
                texts.add(((JMenuItem) e).getText());
            }
            ((JPopupMenu) c).setVisible(false);
        } else if (c instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) c).getComponents()) {
                collect(child, texts);
            }
        }
    }
}
