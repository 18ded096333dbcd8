/*
 * Shows one scheduler program's properties in a VIEW-mode property panel and loads them from the
 * database with background tasks. createViewerUI builds the model, controller and panel on its
 * first call and adds the edit and refresh actions to the toolbar. updateContent queues tasks that
 * fill that shared model with the schema list, the program's properties and its arguments. When
 * the properties task finishes, a listener queues one more task for the procedures of the model's
 * stored procedure schema. The refresh and update controllers read the package-private model field
 * directly, and the refresh controller does nothing while that field is still null.
 */
package oracle.dbtools.scheduler.editors.program;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.images.RaptorImage;
import oracle.dbtools.raptor.oviewer.base.ViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanel;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelController;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelDBTask;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelModel;
import oracle.dbtools.scheduler.panels.program.ProgramPropertyPanelModelChangeListener;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.model.Node;
import oracle.javatools.icons.OracleIcons;

/**
 * Program editor
 */
public class ProgramEditor extends ViewerEditor {

  /**
   * Stays null until createViewerUI runs, and that null check is what makes the model, controller,
   * panel and toolbar buttons get built only once.
   */
  ProgramPropertyPanel gui = null;
	/**
	 * The one model that the panel, the background load tasks and both action controllers in this
	 * package read and fill.
	 */
	ProgramPropertyPanelModel model = null;
	ProgramPropertyPanelModelChangeListener modelChanges = null;
	ProgramPropertyPanelController controller = null;

	/**
	 * Set by updateContent and read later by the task listener when it builds the procedures
	 * query, so they must be assigned before any task is queued.
	 */
	ViewerNode viewerNode = null;
	DBObject dbObj;
	
	/** Refresh action. Controller is in <code>ProgramEditorRefreshController</code>. */
  private IdeAction _refreshAction = 
      IdeAction.get(
          REFRESH_EDITOR_CMD_ID, null, 
          SchedulerArb.getString("PROGRAMPANEL.REFRESH"), null, KeyEvent.VK_R, OracleIcons.getIcon("refresh.png"), null, true).newLocalAction(this);

  /** Command ID. Controller is in <code>ProgramEditorRefreshController</code>. */
	static final int REFRESH_EDITOR_CMD_ID = Ide.findOrCreateCmdID("Refresh_Editor");

	/** Edit action. Controller is in <code>ProgramEditorUpdateController</code>. */
  private IdeAction _editAction;

	/** Command ID. Controller is in <code>ProgramEditorUpdateController</code>. */
	static final int EDIT_EDITOR_CMD_ID = Ide.findOrCreateCmdID("Edit_Editor");
  
  public ProgramEditor() {
	  // The refresh action is already built by its field initializer. That works because the
	  // static command ID declared below it is set when the class initializes, before any instance
	  // exists.
	  _refreshAction.addController(new ProgramEditorRefreshController()); 

	  _editAction = IdeAction.get(
        EDIT_EDITOR_CMD_ID, null, 
        SchedulerArb.getString("PROGRAMPANEL.EDIT"), null, KeyEvent.VK_E, RaptorImage.getIcon("edit_code.png"), null, true).newLocalAction(this);
	  // The accelerator (Ctrl+C) and the mnemonic (C) are stored directly on the action after it
	  // is created, apart from the key code passed to IdeAction.get.
	  _editAction.putValueDirectly("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
	  _editAction.putValueDirectly("MnemonicKey", KeyEvent.VK_C);
    _editAction.addController(new ProgramEditorUpdateController());
  }

	/**
	 * Prints a trace line to standard output, then opens as usual.
	 */
	@Override
	public void open() {
	    System.out.println("ProgramEditor: Opened");
		super.open();
	}
	
  /**
   * On later calls this returns the same panel, so no second set of toolbar buttons is added. The
   * model starts with program type "plsql_block" before any data is loaded into it.
   */
  @Override
  protected JComponent createViewerUI() {
    if (gui == null) {
      model = new ProgramPropertyPanelModel();
      model.setProgram_type("plsql_block");
      controller = new ProgramPropertyPanelController(model);
      modelChanges = new ProgramPropertyPanelModelChangeListener();

      gui = new ProgramPropertyPanel(PanelType.VIEW, model, controller);

        /* toolbar */
      Toolbar toolbar = getToolbar();
      toolbar.add(_editAction).setName("ProgramEditorToolbarEdit");
      toolbar.add(_refreshAction).setName("ProgramEditorToolbarRefresh");
    }

    return gui;
  }

  @Override
  protected void updateContent(boolean b) {
	    // Only ViewerNode contexts load anything. For any other node the model keeps whatever it
	    // held before.
	    Node node = getContext().getNode();
	    if (node instanceof ViewerNode) {
	        viewerNode = (ViewerNode)node;

	        // Each query comes from a named template key, generated for the database version of
	        // the object being viewed.
	        DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();
        dbObj = viewerNode.getDBObject();
        String version = dbObj.getDBVersion();

        String sql = gen.generate(version, "SCHEMAS_LIST", null);
        // All three tasks use the node's connection, object name and schema. Each hands the model
        // a different update-method constant for its query's results.
        ProgramPropertyPanelDBTask schemasListTask = new ProgramPropertyPanelDBTask(viewerNode.getDBObject().getConnectionName(), viewerNode.getDBObject().getObjectName(), viewerNode.getDBObject().getSchemaName(), model,
              SchedulerArb.getString("PROGRAMPANEL_SCHEMA_LIST_UPDATE.TASK"), sql,
              ProgramPropertyPanelModel.SCHEMA_LIST_UPDATE_METHOD);
        
        sql = gen.generate(version, "PROGRAM_MODEL_UPDATE", null);
        RaptorTask modelTask = new ProgramPropertyPanelDBTask(viewerNode.getDBObject().getConnectionName(), viewerNode.getDBObject().getObjectName(), viewerNode.getDBObject().getSchemaName(), model,
            SchedulerArb.getString("PROGRAMPANEL_MODEL_UPDATE.TASK"), sql,
            ProgramPropertyPanelModel.MODEL_UPDATE_METHOD);
        
        sql = gen.generate(version, "PROGRAM_MODEL_PROGRAM_ARGUMENTS", null);
        RaptorTask argumentsTask = new ProgramPropertyPanelDBTask(viewerNode.getDBObject().getConnectionName(), viewerNode.getDBObject().getObjectName(), viewerNode.getDBObject().getSchemaName(), model,
            SchedulerArb.getString("PROGRAMPANEL_MODEL_UPDATE.TASK"), sql,
            ProgramPropertyPanelModel.PROG_ARGS_UPDATE_METHOD);
        
        // once the model is loaded, load the procedures of its stored procedure schema
        	RaptorTaskAdapter taskAdapter = new RaptorTaskAdapter() {
        		// Logs the failure of the properties task at SEVERE, together with its throwable.
        		public void taskFailed(RaptorTaskEvent event) {
        			Logger.getLogger(ProgramEditor.class.getName()).log( Level.SEVERE, event.getThrowable().getLocalizedMessage(), event.getThrowable() );
        		}
        		
        		// The stored procedure schema is known only after the program's properties are
        		// loaded, so the procedures task passes model.getStoredProcSchema() as its schema
        		// in place of the node's schema.
        		public void taskFinished(RaptorTaskEvent event){
            System.out.println("ProgramEditor: RaptorTaskListener.taskFinished(...)");
          try {
                  modelChanges.clear();
                  DBMSSchedulerCodeGenerator gen = DBMSSchedulerCodeGenerator.getInstance();
                  String proceduresSql = gen.generate(dbObj.getDBVersion(), "PROGRAM_MODEL_PROCEDURES", null);
              ProgramPropertyPanelDBTask proceduresTask = new ProgramPropertyPanelDBTask(viewerNode.getDBObject().getConnectionName(), viewerNode.getDBObject().getObjectName(), model.getStoredProcSchema(), model,
                  SchedulerArb.getString("PROGRAMPANEL_MODEL_UPDATE.TASK"), proceduresSql,
                  ProgramPropertyPanelModel.PROCEDURES_UPDATE_METHOD);
              RaptorTaskManager.getInstance().addTask(proceduresTask);
          } catch (Exception e) {
          }
        		}
        	};
          
        // The listener goes only on the properties task, and it is registered before that task is
        // queued so its finish event cannot come before the listener exists.
        modelTask.getDescriptor().addListener(taskAdapter);
        // The schema list and arguments tasks do not wait for the properties task. Only the
        // procedures task is chained, through the listener.
        RaptorTaskManager.getInstance().addTask(schemasListTask);
        RaptorTaskManager.getInstance().addTask(modelTask);
        RaptorTaskManager.getInstance().addTask(argumentsTask);
	    }
  }

	/**
	 * Nothing is released here.
	 */
	@Override
	protected void cleanUp() {
	}

	@Override
	public Object getPrintable() {
		// No printable content is offered.
		return null;
	}

	@Override
	public void close() {
	    // Adds nothing to the superclass close.
	    super.close();
	}
	
	@Override
	protected void whenDbNodeChanged() {
	   // Reacts to a node change only through the superclass.
	   super.whenDbNodeChanged();
	}
  
}
