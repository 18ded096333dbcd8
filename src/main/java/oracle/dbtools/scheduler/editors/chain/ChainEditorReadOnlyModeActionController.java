/*
 * Toggles a chain editor between read-only and editable mode from an IDE action. Both methods act
 * only when the context's view is a ChainEditor and its node is a ViewerNode; in any other context
 * they leave the action untouched and still return true. handleEvent flips the editor's editable
 * flag. update keeps the action's checked state and label in step with that flag.
 */
package oracle.dbtools.scheduler.editors.chain;

import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorArb;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.ide.view.View;

/**
 * This class is used to handle action when read-only mode is changed.
 */
public class ChainEditorReadOnlyModeActionController implements Controller {
    /**
     * Flips the editor's editable flag. Passing the old flag to setState makes the action's state
     * equal the new read-only flag: an editable editor becomes read-only and the action is marked
     * on.
     */
    public boolean handleEvent(IdeAction ida, Context ctx) {
        View view = ctx.getView();
        ChainEditor chainEditor = null;
        Node node = ctx.getNode();
        ViewerNode vn = null;
        if (view instanceof ChainEditor) {
            chainEditor = (ChainEditor)view;
        }
        if (node instanceof ViewerNode) {
            vn = (ViewerNode)node;
        }
        if (chainEditor != null && vn != null) {
           boolean isEditable = chainEditor.isEditable();
           chainEditor.setEditable(!isEditable);
           ida.setState(isEditable);
        }
       return true;
    }

    /**
     * Enables the action and marks it on while the editor is read-only. The label offers the
     * opposite mode: "switch to write" while read-only, "switch to read-only" while editable.
     */
    public boolean update(IdeAction ida, Context ctx) {
        View view = ctx.getView();
        ChainEditor chainEditor = null;
        Node node = ctx.getNode();
        ViewerNode vn = null;
        if (view instanceof ChainEditor) {
            chainEditor = (ChainEditor)view;
        }
        if (node instanceof ViewerNode) {
            vn = (ViewerNode)node;
        }
        if (chainEditor != null && vn != null) {
            ida.setEnabled(true);
            ida.setState(!chainEditor.isEditable()); 
            if (!chainEditor.isEditable()) {
                ida.setName(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_WRITE"));
            } else {
                ida.setName(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_READ_ONLY"));
            }
        }
        return true;
    }
  
}
