package oracle.dbtools.scheduler.editors.jobclass;

import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

/**
 * Editor addin that opens job class nodes in a {@link JobClassEditor}.
 */
public class JobClassEditorAddin extends EditorAddin {
	public static final String PALETTEPROVIDER_ID = JobClassEditorAddin.class
			.getName();

	public JobClassEditorAddin() {
		super();
	}

	/**
	 * Registers this addin with the editor manager.
	 */
	public void initialize() {
		EditorManager.getEditorManager().registerDynamic(this);
	}

	/**
	 * Return the class of Editor that this EditorAddin instantiates.
	 */
	public Class getEditorClass() {
		return JobClassEditor.class;
	}

	/**
	 * Returns a high weight for job class viewer nodes and NaN for anything
	 * else.
	 */
	public float getEditorWeight(Element element) {
		// Any exception, such as a node without a database object, yields NaN. The addin then
		// declines the element instead of breaking editor lookup.
		try
		{
			if (!(element instanceof ViewerNode)) {
				return Float.NaN;
			}
			final ViewerNode vn = (ViewerNode) element;
			
			 vn.getBaseNode();
		
			// Claims only objects whose type is exactly "SCHJOBCLASS"; the comparison is
			// case-sensitive.
			if (vn.getDBObject().getObjectType().equals("SCHJOBCLASS")){
		    return 99.0f;
			}			
			return Float.NaN;
		} catch (Exception e){
			return Float.NaN;
		}
	}

	/**
	 * Returns the menu specification for this addin.
	 */
	public MenuSpec getMenuSpecification() {
		MenuSpec mspec = null;
		try {
			// The menu label is the literal "Name". If construction fails, null is returned.
			mspec = new MenuSpec("Name", null, null);
		} catch (Exception ex) {

		}
		return mspec;
	}

	/**
	 * Return true to have the IDE create new views for the same element, or
	 * false to have it select an existing view.
	 */
	public boolean isDuplicable() {
		return true;
	}
}
