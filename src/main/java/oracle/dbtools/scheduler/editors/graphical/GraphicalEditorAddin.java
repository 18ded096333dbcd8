package oracle.dbtools.scheduler.editors.graphical;

import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.scheduler.SchedulerAddin;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

/**
 * Offers the graphical editor for the scheduler objects that have a graph model. Registered by
 * SchedulerAddin. Its weight is below the object editors', so they come first.
 */
public class GraphicalEditorAddin extends EditorAddin {

  @Override
  public Class getEditorClass() {
    return GraphicalEditor.class;
  }

  /**
   * Weight 0.5 for a ViewerNode whose object type has a graph model; NaN for anything else.
   */
  @Override
  public float getEditorWeight(Element node) {
    try {
      if (node instanceof ViewerNode) {
        String type = ((ViewerNode)node).getDBObject().getObjectType();
        if (SchedulerAddin.getGraphEngineModel(type) != null) {
          return 0.5F;
        }
      }
    } catch (Exception e) {
      // Return the default
    }
    return Float.NaN;
  }

  @Override
  public MenuSpec getMenuSpecification() {
    return new MenuSpec("Graph", null, null);
  }
}
