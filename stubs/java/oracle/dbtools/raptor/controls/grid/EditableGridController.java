// Host stand-in: handles a grid's refresh, commit and rollback actions.
package oracle.dbtools.raptor.controls.grid;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;
import oracle.javatools.icons.OracleIcons;

public class EditableGridController implements Controller {
    public static final IdeAction INSERT_ACTION = action("EditableGrid.Insert", "Insert Row", "insert.png");
    public static final IdeAction DELETE_ACTION = action("EditableGrid.Delete", "Delete Row", "delete.png");
    public static final IdeAction REFRESH_ACTION = action("EditableGrid.Refresh", "Refresh", "refresh.png");
    public static final IdeAction COMMIT_ACTION = action("EditableGrid.Commit", "Commit Changes", "commit.png");
    public static final IdeAction ROLLBACK_ACTION = action("EditableGrid.Rollback", "Rollback Changes", "rollback.png");
    public static final IdeAction SORT_ACTION = action("EditableGrid.Sort", "Sort", "sort.png");
    public static final IdeAction FILTER_ACTION = action("EditableGrid.Filter", "Filter", "filter.png");

    protected EditableResultSetTable _grid;
    protected Toolbar _toolbar;

    private static IdeAction action(String id, String name, String icon) {
        return IdeAction.get(Ide.findOrCreateCmdID(id), null, name, null, null, OracleIcons.getIcon(icon), null, true);
    }

    public EditableGridController() {
    }

    public EditableGridController(EditableResultSetTable grid) {
        _grid = grid;
    }

    public void setView(View view) {
    }

    @Override
    public boolean handleEvent(IdeAction action, Context context) {
        int cmd = action.getCommandId();
        if (_grid == null) {
            return false;
        }
        if (cmd == REFRESH_ACTION.getCommandId()) {
            _grid.refresh();
        } else if (cmd == COMMIT_ACTION.getCommandId()) {
            _grid.commit();
        } else if (cmd == ROLLBACK_ACTION.getCommandId()) {
            _grid.rollback();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean update(IdeAction action, Context context) {
        int cmd = action.getCommandId();
        if (_grid != null && (cmd == COMMIT_ACTION.getCommandId() || cmd == ROLLBACK_ACTION.getCommandId())) {
            action.setEnabled(_grid.isChanged());
            return true;
        }
        return false;
    }
}
