/*
 * Handles the program editor's edit action. It opens ProgramEditorDialog on a new model built from
 * the editor's model, while a change listener records which properties change. If the dialog
 * returns true and something changed, a PROGRAM_UPDATE statement is generated and queued. Tasks
 * are then queued to reload the properties, arguments and procedures into the editor's own model.
 * Both listeners are attached only while the dialog runs. The modelChanges and modelWrapper fields
 * are kept across calls, so modelChanges is cleared before each dialog and again afterwards.
 */
package oracle.dbtools.scheduler.editors.program;

import java.beans.PropertyChangeEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.dialogs.program.ProgramEditorDialog;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelController;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelDBTask;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelModel;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelModelChangeListener;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelModelTemplateWrapper;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelStoredProcUpdateListener;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.ide.view.View;

public class ProgramEditorUpdateController implements Controller {
	/**
	 * Shared by every edit made through this controller. It is cleared before it is attached and
	 * again in the finally block, so changes from one dialog do not carry into the next.
	 */
	ProgramPropertyPanelModelChangeListener modelChanges = new ProgramPropertyPanelModelChangeListener();
	/**
	 * Reused across calls and pointed at the current dialog model with setModel just before the
	 * statement is generated.
	 */
	ProgramPropertyPanelModelTemplateWrapper modelWrapper = new ProgramPropertyPanelModelTemplateWrapper();
	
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
            // An unrelated view or node is treated as handled and nothing is opened.
            if (editor == null || vn == null) {
                return true;
            }

            // The dialog works on this new model. The reload tasks further down target
            // editor.model instead.
            ProgramPropertyPanelModel model = new ProgramPropertyPanelModel(editor.model);
		    if (model != null) {
				DBObject dbObj = vn.getDBObject();
				String version = dbObj.getDBVersion();
		        String sql;
		        DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();

				ProgramPropertyPanelController ctrl = new ProgramPropertyPanelController(model);
				
		        // Listens to the dialog model with the connection name and database version, as a
		        // second listener beside the change recorder.
		        ProgramPropertyPanelStoredProcUpdateListener modelStoredProcChanges = new ProgramPropertyPanelStoredProcUpdateListener(dbObj.getConnectionName(), version, model);
		        modelChanges.clear();
				model.addPropertyChangeListener(modelChanges);
				model.addPropertyChangeListener(modelStoredProcChanges);
				
				try {
	        		ProgramEditorDialog dlg = new ProgramEditorDialog(Ide.getMainWindow(), model, ctrl);
		    		// Nothing is generated unless runDialog returns true and the change listener
		    		// recorded at least one change.
		    		if(dlg.runDialog()) {
		    			// SET changes into query and execute
		    			if(modelChanges.hasChanged()) {
		    				gen = DBMSSchedulerCodeGenerator.getInstance();
		    				List<ProgramPropertyPanelModel.ProgramArgument> args = new Vector();
		    				List<Integer> todrop_args = new Vector();
		    		        Map params = new Hashtable();
		    		        params.put("changes", modelChanges);
		    		        modelWrapper.setModel(model);
		    		        params.put("model", modelWrapper);
		    		        // The argument lists go into params while still empty. They are filled
		    		        // below, and the generator sees their contents because params holds
		    		        // these same list objects.
		    		        params.put("arguments_to_update", args);
		    		        params.put("arguments_to_drop", todrop_args);
	    		
		    				// report a changed argument count so the arguments get processed
		    				if(model.getNumber_of_arguments() != model.getOriginalNumberOfArguments()) {
		    					// The event goes straight to modelChanges, not through the model,
		    					// so the stored procedure listener never receives it.
		    					PropertyChangeEvent propertyChangeEvent = new PropertyChangeEvent(this, "number_of_arguments", model.getNumber_of_arguments(), model.getOriginalNumberOfArguments());
		    					modelChanges.propertyChange(propertyChangeEvent);
		    				}
		    				
		    				// fill lists of arguments to drop and to update
		    				for(int i = 0; i < modelWrapper.getOriginalNumberOfArguments(); i++){
		    					// Positions are 1-based. With 3 original arguments and 2 current
		    					// ones, todrop_args holds 1, 2 and 3, and args holds the first 2
		    					// ProgramArgument entries. So every original position is listed to
		    					// drop and every current argument is listed to update.
		    					todrop_args.add(i+1);
		    				}
		    				for(int i = 0; i < modelWrapper.getNumber_of_arguments(); i++){
		    					args.add(modelWrapper.getProgramArguments().get(i));
		    				}
		    				// If the generator returns null, nothing is queued, including the
		    				// reloads.
		    				sql = gen.generate(version, "PROGRAM_UPDATE", params);
	    					if(sql != null) {
		    					// The update task gets no model, so it only runs the statement.
		    					ProgramPropertyPanelDBTask updateTask = new ProgramPropertyPanelDBTask(vn.getDBObject().getConnectionName(), vn.getDBObject().getObjectName(), vn.getDBObject().getSchemaName(), 
		    					                                        SchedulerArb.getString("PROGRAMUPDATEDIALOG_UPDATE_TASK"), sql);
		    					RaptorTaskManager.getInstance().addTask(updateTask);
		    					
		    					sql = gen.generate(version, "PROGRAM_MODEL_UPDATE", null);
	            	            // The reloads fill editor.model, so the panel already open picks
	            	            // up the stored values. The procedures task takes its schema from
	            	            // the dialog model's stored procedure schema.
	            	            ProgramPropertyPanelDBTask modelTask = new ProgramPropertyPanelDBTask(vn.getDBObject().getConnectionName(), vn.getDBObject().getObjectName(), vn.getDBObject().getSchemaName(), editor.model,
	            	                    SchedulerArb.getString("PROGRAMUPDATEDIALOG_REFRESH_TASK"), sql,
	            	                    ProgramPropertyPanelModel.MODEL_UPDATE_METHOD);
	            	            RaptorTaskManager.getInstance().addTask(modelTask);
	            	            
	            	            sql = gen.generate(version, "PROGRAM_MODEL_PROGRAM_ARGUMENTS", null);
	            	            ProgramPropertyPanelDBTask argumentsTask = new ProgramPropertyPanelDBTask(vn.getDBObject().getConnectionName(), vn.getDBObject().getObjectName(), vn.getDBObject().getSchemaName(), editor.model,
	            	                    SchedulerArb.getString("PROGRAMPANEL_MODEL_UPDATE.TASK"), sql,
	            	                    ProgramPropertyPanelModel.PROG_ARGS_UPDATE_METHOD);
	            	            RaptorTaskManager.getInstance().addTask(argumentsTask);
	            	            
	            	            sql = gen.generate(version, "PROGRAM_MODEL_PROCEDURES", null);
	            				ProgramPropertyPanelDBTask proceduresTask = new ProgramPropertyPanelDBTask(vn.getDBObject().getConnectionName(), vn.getDBObject().getObjectName(), model.getStoredProcSchema(), editor.model,
	                                    SchedulerArb.getString("PROGRAMPANEL_MODEL_UPDATE.TASK"), sql,
	                                    ProgramPropertyPanelModel.PROCEDURES_UPDATE_METHOD);
	            				RaptorTaskManager.getInstance().addTask(proceduresTask);
	    					}
		    			}
		    		}
				}  finally {
					// Runs even when the dialog or the generation throws, so no listener stays
					// attached to the model.
					model.removePropertyChangeListener(modelChanges);
					model.removePropertyChangeListener(modelStoredProcChanges);
					modelChanges.clear();
				}
				
			}
		}
        catch(Exception e){
            // The outer catch logs any failure, and the event is still reported as handled.
            Logger.getLogger(ProgramEditor.class.getName()).log( Level.SEVERE, e.getLocalizedMessage(), e );
        }
		return true;
	}
	
	@Override
	public boolean update(IdeAction action, Context context) {
	    return false;
	}

}
