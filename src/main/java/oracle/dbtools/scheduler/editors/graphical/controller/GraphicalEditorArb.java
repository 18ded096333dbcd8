package oracle.dbtools.scheduler.editors.graphical.controller;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Strings of the graphical editor's toolbar.
 */
public class GraphicalEditorArb extends MessagesBase {

	private final static String BUNDLE_NAME = "oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorArb";

	private static final GraphicalEditorArb INSTANCE = new GraphicalEditorArb();

	private GraphicalEditorArb() {
		super(BUNDLE_NAME);
	}

    /** 
     * Returns the requested internationalized string.
     *
     * @return the requested internationalized string
     */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
}
