/*
 * Registers ProgramEditor as a dynamic editor and claims it only for viewer nodes whose database
 * object type is "SCHPROGRAM". The menu entry for the editor tab takes its label from a resource
 * string.
 */
package oracle.dbtools.scheduler.editors.program;

import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class ProgramEditorAddin extends EditorAddin {

  /** Unique ID for this add-in */
  public static final String PALETTEPROVIDER_ID = ProgramEditorAddin.class.getName();

  @Override
  public void initialize() {
    EditorManager.getEditorManager().registerDynamic(this);
  }

  @Override
  public Class getEditorClass() {
    return ProgramEditor.class;
  }

  /**
   * Returns 99 only for a ViewerNode of type "SCHPROGRAM". It returns NaN for any other node, for
   * any other type, and when reading the type throws, for example when the object or its type is
   * null.
   */
  @Override
  public float getEditorWeight(Element node) {
      try {
	      if (node instanceof ViewerNode) {
	          DBObject o = ((ViewerNode)node).getDBObject();
	          String type = o.getObjectType();
	          if (!type.equals("SCHPROGRAM")) {
	              return Float.NaN;
	          }
	      }
	      else {
	          return Float.NaN;
	      }
    } catch (Exception e) {
        // Return the default
        return Float.NaN;
    }
    return 99.0F;
  }

  @Override
  public boolean isDuplicable() {
    // Reports that the editor can be duplicated.
    return true;
  }
  
  @Override 
  public MenuSpec getMenuSpecification(){
	  MenuSpec spec = null; 
	  // If the resource lookup or the MenuSpec construction throws, the exception is swallowed and
	  // null is returned.
	  try{	
		  final String menuItemText = SchedulerArb.get("PROGRAMPANEL.TAB");
		  spec  = new MenuSpec( menuItemText, null, null );
	  } catch(Exception e){
	  }
	  return spec; 
  }
}
