/*
 * Registers CredentialEditor with the editor manager. It claims a viewer node only when the node's
 * database object type is SCHCREDENTIAL, giving it weight 99. Any other element, or any exception
 * while checking, gets NaN.
 */
package oracle.dbtools.scheduler.editors.credential;

import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class CredentialEditorAddin extends EditorAddin {
    // The ID of this palette editor:
	public static final String PALETTEPROVIDER_ID = CredentialEditorAddin.class.getName();
	
	public void initialize() {
        // Registers dynamically at startup so that getEditorWeight is consulted for each element
        // that opens.
        EditorManager.getEditorManager().registerDynamic( this );
    }

    /**
     * Identifies the Editor class associated with this addin.
     * @return CredentialEditor.class */
    public Class getEditorClass() {
        return CredentialEditor.class;
    }
    
    public float getEditorWeight(Element theElement) {
	   
		try {
			if (!(theElement instanceof ViewerNode)) {
				return Float.NaN;
			}
			ViewerNode theViewerNode = (ViewerNode) theElement;
			// A null object type throws here, which the catch turns into NaN.
			if (!theViewerNode.getDBObject().getObjectType().equals("SCHCREDENTIAL")){
				return Float.NaN;
			}
		} catch (Exception ex) {

			return Float.NaN;
		}
		// High weight for scheduler credential nodes:
		return 99f;
	}
    
    public boolean isDuplicable() {
		return true;
	}
    
	public MenuSpec getMenuSpecification() {
		MenuSpec _menuSpec = null;
		try {
			// If building the menu spec throws, null is returned.
			_menuSpec = new MenuSpec ("Name", null, null);
		} catch (Exception ex) {
		}
		return _menuSpec;
	}
}
