/*
 * Registers the job editor with the IDE so it is picked for scheduler job nodes, and marks the
 * editor as duplicable so it can be opened more than once.
 */
package oracle.dbtools.scheduler.editors.job;

import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class JobEditorAddin extends EditorAddin {

    /**
     * The editor class.
     * 
     * @return The editor class.
     * @see JobEditor
     */
    public Class getEditorClass() {
        return JobEditor.class;
    }

    public MenuSpec getMenuSpecification() {
        return new MenuSpec("JobEditor", null, null);
    }

    public void initialize() {
        EditorManager.getEditorManager().registerDynamic(this);
    }

    public float getEditorWeight(Element element) {
        // Weight 1.0 is given to ViewerNodes whose object type is SCHJOB in any letter case; NaN
        // is returned for every other element.
        if(element instanceof ViewerNode && ((ViewerNode)element).getDBObject().getObjectType().equalsIgnoreCase("SCHJOB")) 
            return 1.0f;
        return Float.NaN;
    }

    public boolean isDuplicable() {
        return true;
    }

}
