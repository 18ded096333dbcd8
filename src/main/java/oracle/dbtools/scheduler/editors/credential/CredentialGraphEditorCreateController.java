package oracle.dbtools.scheduler.editors.credential;

import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorController;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public class CredentialGraphEditorCreateController implements Controller {
  /**
   * This controller never handles the event itself.
   */
  public boolean handleEvent(IdeAction idAction, Context context) {
    return false;
  }

  /**
   * If the context has a GraphicalEditorController, the action is enabled unless the editor is
   * read-only, and true is returned. Otherwise the action is enabled and false is returned.
   */
  public boolean update(IdeAction idAction, Context context) {
    GraphicalEditorController graphicalEditorController = (GraphicalEditorController)context.getProperty("GraphicalEditorController");
    if (graphicalEditorController != null) {
      idAction.setEnabled(!graphicalEditorController.isReadOnly());
      return true;
    }
    idAction.setEnabled(true);
    return false;
  }
}
