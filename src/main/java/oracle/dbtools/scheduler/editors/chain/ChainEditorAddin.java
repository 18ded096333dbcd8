package oracle.dbtools.scheduler.editors.chain;

import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

/**
 * Offers the chain editor for scheduler chain nodes.
 */
public class ChainEditorAddin extends EditorAddin {

  @Override
  public void initialize() {
    EditorManager.getEditorManager().registerDynamic(this);
  }

  @Override
  public Class getEditorClass() {
    return ChainEditor.class;
  }

  /**
   * Weight 99 applies only to a ViewerNode whose object type is "SCHCHAIN"; any other element,
   * or an exception while reading the type, gives NaN.
   */
  @Override
  public float getEditorWeight(Element node) {
    try {
      if (!(node instanceof ViewerNode)) {
        return Float.NaN;
      }
      DBObject o = ((ViewerNode) node).getDBObject();
      if (!"SCHCHAIN".equals(o.getObjectType())) {
        return Float.NaN;
      }
    } catch (Exception e) {
      return Float.NaN;
    }
    return 99.0F;
  }

  @Override
  public boolean isDuplicable() {
    return true;
  }

  /**
   * The label of the editor's tab. Stays null if the resource lookup throws.
   */
  @Override
  public MenuSpec getMenuSpecification() {
    MenuSpec spec = null;
    try {
      spec = new MenuSpec(Messages.getString("ChainEditorAddin.0"), null, null);
    } catch (Exception e) {
    }
    return spec;
  }
}
