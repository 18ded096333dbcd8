/*
 * Builds the graphical editor's toolbar from a set of optional controllers. initToolBar first
 * creates a view-local IdeAction for every command, then adds a button only for each controller
 * that is non-null, so callers leave a button out by passing null; fillers separate the groups.
 * The select, pan and zoom-to-selection buttons share one ButtonGroup, so one pointer mode shows
 * as selected at a time. When a zoom controller is given, an editable combo follows the
 * mxGraphView scale through listeners, and ignoreZoomChange stops that sync from sending zoom
 * commands back. roToggle and the flag are per-instance state, so each toolbar needs its own
 * instance.
 */
package oracle.dbtools.scheduler.editors.graphical;

import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxGraphView;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorArb;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleToolButton;
import oracle.ide.controls.ToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;
import oracle.javatools.icons.OracleIcons;

/**
 * Builds the toolbar actions and buttons used by the Graphical Editor.
 */
public class GraphicalEditorToolbarActions {
    // Constant command IDs.
    static final int REFRESH_EDITOR_CMD_ID = Ide.findOrCreateCmdID("Refresh_Editor");
    /**
     * Ids are found or created by name, so every lookup of the same name yields the same id; the
     * public ones are compared by GraphicalEditor's controllers.
     */
    public static final int DEFAULT_CMD_ID = Ide.findOrCreateCmdID("DEFAULT_GE_ACTION_ID");
    static final int LAYOUT_CMD_ID = Ide.findOrCreateCmdID("LAYOUT_GE_ACTION_ID");
    static final int READ_ONLY_MODE_CMD_ID = Ide.findOrCreateCmdID("READ_ONLY_MODE_CMD_ID");
    static final int SELECT_MODE_CMD_ID = Ide.findOrCreateCmdID("SELECT_MODE_GE_ACTION_ID");
    static final int PAN_MODE_CMD_ID = Ide.findOrCreateCmdID("PAN_MODE_GE_ACTION_ID");
    static final int ZOOM_TO_SELECTION_MODE_CMD_ID = Ide.findOrCreateCmdID("ZOOM_TO_SELECTION_MODE_GE_ACTION_ID");
    public static final int ZOOM_CMD_ID = Ide.findOrCreateCmdID("ZOOM_GE_ACTION_ID");
    public static final int ZOOM_IN_CMD_ID = Ide.findOrCreateCmdID("ZOOM_IN_GE_ACTION_ID");
    public static final int ZOOM_OUT_CMD_ID = Ide.findOrCreateCmdID("ZOOM__OUT_GE_ACTION_ID");

    /**
     * Set while the zoom combo is being synchronized with the view scale.
     */
    private boolean ignoreZoomChange = false;

    /**
     * Read-Only toggle button.
     */
    private ToggleToolButton roToggle;

    /**
     * @param view
     * @param toolbar
     * @param mxView
     * @param refreshController
     * @param defaultActionController
     * @param readOnlyController
     * @param layoutController
     * @param selectModeController
     * @param panModeController
     * @param zoomToSelectionController
     * @param zoomController
     * @param zoomInController
     * @param zoomOutController
     */
    public void initToolBar(View view, Toolbar toolbar, final mxGraphView mxView, Controller refreshController,
        Controller defaultActionController, Controller readOnlyController, Controller layoutController,
        Controller selectModeController, Controller panModeController, Controller zoomToSelectionController,
        Controller zoomController, Controller zoomInController, Controller zoomOutController) {
      // Radio group for the pointer-mode buttons added further down.
      ButtonGroup buttonGroup = new ButtonGroup();
      // Refresh button.
      IdeAction refreshAction =
          IdeAction.get(REFRESH_EDITOR_CMD_ID, null,
              StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_REFRESH_BUTTON_NAME")), null,
              StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_REFRESH_BUTTON_NAME")),
              OracleIcons.getIcon("refresh.png"), null, true);
      // Each action is swapped for a copy local to the view; the controllers below are added to
      // these local copies.
      refreshAction = refreshAction.newLocalAction(view);

      // Action button.
      IdeAction defaultAction =
          IdeAction.get(DEFAULT_CMD_ID, null, StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_ACTION_BUTTON_NAME")),
              null, StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_ACTION_BUTTON_NAME")),
              OracleIcons.getIcon("extras/dropdown.png"), null, true);
      defaultAction = defaultAction.newLocalAction(view);

      // Layout button.
      IdeAction layoutAction =
          IdeAction.get(LAYOUT_CMD_ID, null, StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_LAYOUT_BUTTON_NAME")), null,
              StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_LAYOUT_BUTTON_NAME")), OracleIcons.getIcon("layout.png"),
              null, true);
      layoutAction = layoutAction.newLocalAction(view);

      // Read Only Mode toggle button.
      IdeAction readOnlyModeAction =
          IdeAction.get(READ_ONLY_MODE_CMD_ID, null, StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_WRITE")),
              null, StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_WRITE")), RaptorImagesArb.getIcon("EDIT_CODE_BROKEN"),
              null, true);
      readOnlyModeAction = readOnlyModeAction.newLocalAction(view);

      // Selection Mode toggle button.
      IdeAction selectModeAction =
          IdeAction.get(SELECT_MODE_CMD_ID, null, StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_SELECT_MODE_BUTTON_NAME")), null,
              StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_SELECT_MODE_BUTTON_NAME")), OracleIcons.getIcon("selection.png"), null,
              true);
      selectModeAction = selectModeAction.newLocalAction(view);

      // Pan Mode toggle button.
      IdeAction panModeAction =
          IdeAction.get(PAN_MODE_CMD_ID, null, StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_PAN_MODE_BUTTON_NAME")), null,
              StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_PAN_MODE_BUTTON_NAME")), OracleIcons.getIcon("pan.png"), null, true);
      panModeAction = panModeAction.newLocalAction(view);

      IdeAction zoomToSelectionAction =
          IdeAction.get(ZOOM_TO_SELECTION_MODE_CMD_ID, null,
              StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_TO_SELECTION_MODE_BUTTON_NAME")), null,
              StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_TO_SELECTION_MODE_BUTTON_NAME")),
              OracleIcons.getIcon("zoom_to_selection.png"), null, true);
      zoomToSelectionAction = zoomToSelectionAction.newLocalAction(view);

      // The zoom action has no icon because it drives the combo rather than a button.
      IdeAction zoomAction =
          IdeAction.get(ZOOM_CMD_ID, null, StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_BUTTON_NAME")), null,
              StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_BUTTON_NAME")), null, null, true);
      zoomAction = zoomAction.newLocalAction(view);

      IdeAction zoomInAction =
          IdeAction.get(ZOOM_IN_CMD_ID, null, StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_IN_BUTTON_NAME")), null,
              StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_IN_BUTTON_NAME")), OracleIcons.getIcon("zoomin.png"), null,
              true);
      zoomInAction = zoomInAction.newLocalAction(view);

      IdeAction zoomOutAction =
          IdeAction.get(ZOOM_OUT_CMD_ID, null, StringUtils.stripMnemonic(GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_OUT_BUTTON_NAME")), null,
              StringUtils.getMnemonicKeyCode(GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_OUT_BUTTON_NAME")), OracleIcons.getIcon("zoomout.png"), null,
              true);
      zoomOutAction = zoomOutAction.newLocalAction(view);

      //
      // Now perform the installation of the above actions into the ToolBar
      // instance ....
      //

      // Default Modes....
      if (refreshController != null) {
        refreshAction.addController(refreshController);
        toolbar.add(refreshAction).setName("Refresh");
      }
      if (defaultActionController != null) {
        defaultAction.addController(defaultActionController);
        ToolButton actionButton = toolbar.add(defaultAction);
        actionButton.setName("Action");
        actionButton.setText(GraphicalEditorArb.getString("GRAPHICALEDITOR_ACTION_BUTTON_LABEL"));
        actionButton.setIcon(OracleIcons.getIcon("extras/dropdown.png"));
        actionButton.setToolTipText(GraphicalEditorArb.getString("GRAPHICALEDITOR_ACTION_BUTTON_TOOLTIP"));
        // Stored so the default action's controller can anchor its popup menu on this button.
        defaultAction.putValue("BUTTON", actionButton);
      }

      if (readOnlyController != null) {
        // Read-Only Mode.
        readOnlyModeAction.addController(readOnlyController);

        // The toggle is built by hand rather than through toolbar.add so it can carry separate
        // icons for its selected and unselected states.
        roToggle = new ToggleToolButton(readOnlyModeAction);
        roToggle.setSelectedIcon(RaptorImagesArb.getIcon("EDIT_CODE_BROKEN"));
        roToggle.setIcon(RaptorImagesArb.getIcon("EDIT_CODE_WRITE"));
        // The tooltip changes only when the toggle is clicked; until then it keeps the action's
        // initial text.
        roToggle.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Update the tooltip to match the toggle state.
            if (roToggle.isSelected()) {
              roToggle.setToolTipText(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_WRITE"));
            } else {
              roToggle.setToolTipText(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_READ_ONLY"));
            }
          }
        });
        // Inserted at index 1, i.e. after the first item; when Refresh is present, that places it
        // between Refresh and Action.
        toolbar.add(roToggle, 1).setName("Edit");
      }

      if (layoutController != null) {
        // Layout Mode.
        layoutAction.addController(layoutController);
        toolbar.add(layoutAction).setName("Layout");
      }

      // A filler is added only if at least one pointer-mode button follows.
      if (selectModeController != null || panModeController != null || zoomToSelectionController != null) {
        toolbar.addFiller();
      }
      // Pointer Modes....
      if (selectModeController != null) {
        selectModeAction.addController(selectModeController);
        // Adding the button to the shared group makes it deselect the other pointer modes.
        ToolButton pointerSelectToggle = toolbar.addRadioButton(selectModeAction, buttonGroup);

        pointerSelectToggle.setName("PointerSelectMode");
      }

      if (panModeController != null) {
        panModeAction.addController(panModeController);
        ToolButton pointerPanToggle = toolbar.addRadioButton(panModeAction, buttonGroup);
        pointerPanToggle.setName("PointerPanMode");
      }

      if (zoomToSelectionController != null) {
        zoomToSelectionAction.addController(zoomToSelectionController);
        ToolButton zoomToSelectionToggle = toolbar.addRadioButton(zoomToSelectionAction, buttonGroup);
        zoomToSelectionToggle.setName("ZoomToSelectionMode");
      }

      // A filler is added only if at least one zoom control follows.
      if (zoomController != null || zoomInController != null || zoomOutController != null) {
        toolbar.addFiller();
      }
      // Zoom In and Out & Zoom Dropdown.
      if (zoomController != null) {
        // Zoom Combo.
        final JComboBox zoomCombo =
            new JComboBox(new Object[] { new String("400%"), new String("200%"), new String("150%"), new String("100%"), new String("75%"), new String("50%"),
                GraphicalEditorArb.getString("GRAPHICALEDITOR_ZOOM_PAGE_LABEL") }) {
              // The view's own scale, as the listener below shows it, fires no zoom, then or on a later Enter.
              protected void fireActionEvent() {
                // Example: at scale 1.5, choosing "150%" matches "150%" and fires nothing.
                if (!ignoreZoomChange && !((int)Math.round(100 * mxView.getScale()) + "%").equals(getSelectedItem())) {
                  super.fireActionEvent();
                }
              }
            };
        // Editable so typed values such as "120" or "120%" reach the zoom controller.
        zoomCombo.setEditable(true);
        zoomCombo.setMinimumSize(new Dimension(75, 0));
        zoomCombo.setPreferredSize(new Dimension(75, 0));
        zoomCombo.setMaximumSize(new Dimension(75, 100));
        // Nine rows is more than the seven entries, so the list opens without a scroll bar.
        zoomCombo.setMaximumRowCount(9);
        // The combo's action events run zoomAction, whose controller handles the zoom command id.
        zoomCombo.setAction(zoomAction);
        zoomCombo.setName("ZoomCombo");
        zoomAction.addController(zoomController);
        toolbar.add(zoomCombo);
        final mxEventSource.mxIEventListener scaleTracker = new mxEventSource.mxIEventListener() {
          public void invoke(Object sender, mxEventObject evt) {
            // The flag blocks fireActionEvent while the combo is set; the finally clears it even
            // if the set throws.
            ignoreZoomChange = true;

            try {
              // The scale is rounded to a whole percentage: 0.754 gives 75, shown as "75%".
              zoomCombo.setSelectedItem((int)Math.round(100 * mxView.getScale()) + "%");
            } finally {
              ignoreZoomChange = false;
            }
          }
        };
        // Install zoom change listener
        mxView.getGraph().getView().addListener("scale", scaleTracker);
        // scaleAndTranslate is listened for separately, so a page fit also updates the combo.
        mxView.getGraph().getView().addListener("scaleAndTranslate", scaleTracker);

        // Sync the combo with the initial scale
        scaleTracker.invoke(null, null);
      }

      // Zoom in and out are plain buttons whose handling, as with the combo, is left to the given
      // controllers.
      if (zoomInController != null) {
        zoomInAction.addController(zoomInController);
        toolbar.add(zoomInAction).setName("ZoomIn");
      }

      if (zoomOutController != null) {
        zoomOutAction.addController(zoomOutController);
        toolbar.add(zoomOutAction).setName("ZoomOut");
      }
    }
  }
