/*
 * Handles the program editor's refresh action. It queues background tasks that reload the
 * program's properties and arguments into the editor's existing model, so the open panel is filled
 * again from the database. It does nothing unless the context view is a ProgramEditor, the node is
 * a ViewerNode and the editor has already built its model. Unlike the editor's first load, it
 * queues no schema list or procedures task. Failures are logged and the event still counts as
 * handled.
 */
package oracle.dbtools.scheduler.editors.program;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelDBTask;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelModel;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.ide.view.View;

public class ProgramEditorRefreshController implements Controller {

	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		try{
			View view = context.getView();
		    ProgramEditor editor = null;
		    Node node = context.getNode();
            ViewerNode vn = null;
		    if (view instanceof ProgramEditor) {
		        editor = (ProgramEditor)view;
		    }
		    if (node instanceof ViewerNode) {
		        vn = (ViewerNode)node;
		    }
		    // An unrelated view or node is treated as handled and gets no tasks.
		    if (editor == null || vn == null) {
		        return true;
		    }
		    ProgramPropertyPanelModel model = editor.model;
		    // The model exists only after the editor has built its UI, so a refresh before that
		    // does nothing.
		    if (model == null) {
		        return true;
		    }

			DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();
			String sql;
			DBObject dbObj = vn.getDBObject();

			String version = dbObj.getDBVersion();
			sql = gen.generate(version, "PROGRAM_MODEL_UPDATE", null);
            ProgramPropertyPanelDBTask modelTask = new ProgramPropertyPanelDBTask(vn.getDBObject().getConnectionName(), vn.getDBObject().getObjectName(), vn.getDBObject().getSchemaName(), model,
                    SchedulerArb.getString("PROGRAMEDITORREFRESHCONTROLLER.TASK"), sql,
                    ProgramPropertyPanelModel.MODEL_UPDATE_METHOD);

			// The properties task and the arguments task are queued separately, and neither waits
			// for the other.
			RaptorTaskManager.getInstance().addTask(modelTask);
			
			sql = gen.generate(version, "PROGRAM_MODEL_PROGRAM_ARGUMENTS", null);
			ProgramPropertyPanelDBTask argumentsTask = new ProgramPropertyPanelDBTask(vn.getDBObject().getConnectionName(), vn.getDBObject().getObjectName(), vn.getDBObject().getSchemaName(), model,
                    SchedulerArb.getString("PROGRAMPANEL_MODEL_UPDATE.TASK"), sql,
                    ProgramPropertyPanelModel.PROG_ARGS_UPDATE_METHOD);
			RaptorTaskManager.getInstance().addTask(argumentsTask);
		}
        catch(Exception e){
        	// The log uses the ProgramEditor logger, not one named for this controller.
        	Logger.getLogger(ProgramEditor.class.getName()).log( Level.SEVERE, e.getLocalizedMessage(), e );
        }
		// Returns true on every path, even after an exception is logged.
		return true;
	}
	
	@Override
	public boolean update(IdeAction action, Context context) {
	    return false;
	}
		
}
