/*
 * Builds a dialog that edits an existing scheduler program and produces the script that applies
 * the edits. The constructor wires one ProgramPropertyPanelModel to a controller, a name validator
 * and a template wrapper. createEditPane then finds the selected database object in the IDE
 * context and calls launchAction only when that object yields a connection name. launchAction
 * queues three background queries whose results are written into the model, attaches listeners
 * that record changes, and returns the property panel. getSQL later gives the recorded changes,
 * the wrapped model and its arguments to the code generator.
 */
package oracle.dbtools.scheduler.panels.program;

import java.awt.Dimension;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.ui.actions.AbstractActionDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.editors.common.NameValidationPropertyChangeListener;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.panels.PanelType;
import oracle.ide.Context;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Node;

/**
 * This class provides a single UI component for updating a program
 */
public class ProgramUpdateAction
  extends AbstractActionDialog
{
  /**
   * Records which model properties change once it is attached in launchAction; getSQL hands it to
   * the generator under the key "changes".
   */
  ProgramPropertyPanelModelChangeListener    modelChanges             = new ProgramPropertyPanelModelChangeListener();;
  /**
   * Created in createEditPane from the object's connection name, version and the model, so it
   * stays null until a database object is found.
   */
  ProgramPropertyPanelStoredProcUpdateListener storedProcUpdateListener;
  ProgramPropertyPanelModel                  model;

  DBObject      dbObj          = null;
  Node          node           = null;
  ViewerNode    viewerNode     = null;
  Context       ctxt           = null;
  String        connectionName = null;
  String        schema         = null;
  String        version        = null;

  /**
   * Wraps the same model instance for the generator; getSQL passes both the wrapper and its
   * program arguments.
   */
  ProgramPropertyPanelModelTemplateWrapper templateModel;
  ProgramPropertyPanelController controller;

  /**
   * Constructor. Initializes generic program panel with a single use
   * controller. Add name validation property change listener here so that we
   * can detect if the name is valid before generating
   */
  public ProgramUpdateAction()
  {
    model = new ProgramPropertyPanelModel();
    // The program type is preset before the controller is built, so the model already holds a type
    // before any database data arrives.
    model.setProgram_type("plsql_block");
    controller = new ProgramPropertyPanelController(model);

    // The name validator is attached here rather than in launchAction, so it listens even when
    // createEditPane falls back to an empty panel.
    model.addPropertyChangeListener(new NameValidationListener());
    templateModel = new ProgramPropertyPanelModelTemplateWrapper();
    templateModel.setModel(model);
  }

  @Override
  protected String getTitle()
  {
    return SchedulerArb.getString("PROGRAMUPDATEDIALOG_TITLE");
  }

  /**
   * Initialize program with the values from the DBObject of the current
   * context. Returns an empty panel if no DBObject or connection is available
   */
  @Override
  protected JComponent createEditPane(Connection connection)
  {
    ctxt = getContext();
    node = ctxt.getNode();

    // A viewer node carries its own DBObject, while navigator folder and object nodes expose it as
    // a context property instead.
    if(node instanceof ViewerNode) 
    {
      viewerNode = (ViewerNode) node;
      dbObj = viewerNode.getDBObject();
    }
    else if(node instanceof ObjectFolder || node instanceof ObjectNode)
    {
      dbObj = (DBObject)ctxt.getProperty("ObjectAction.DBOBJECT");
    }

    if (dbObj != null)
    {
      // Connection name, schema and version are kept in fields because launchAction and getSQL
      // read them later.
      connectionName = dbObj.getConnectionName();
      schema = dbObj.getSchemaName();
      version = dbObj.getDBVersion();
      storedProcUpdateListener = new ProgramPropertyPanelStoredProcUpdateListener(connectionName, version, model);

      if (connectionName != null)
      {
        return launchAction();
      }
    }

    // Reached when the node is of another type, the lookup gives no object, or the object has no
    // connection name.
    return new JPanel();
  }

  /**
   * Starts the background tasks that load the model data and builds the
   * program panel
   */
  public JComponent launchAction()
  {
    // Initialize Schema List task
    DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
    // Each query text is generated for the object's database version, and each task is told which
    // model update method receives its rows.
    String schemaListQuery = generator.generate(version, "SCHEMAS_LIST", null);
    ProgramPropertyPanelDBTask  schemaListTask = new ProgramPropertyPanelDBTask(connectionName, null, schema, model, 
                                                                       SchedulerArb.getString("PROGRAMCREATEDIALOG_CREATE_TASK"), 
                                                                       schemaListQuery, ProgramPropertyPanelModel.SCHEMA_LIST_UPDATE_METHOD);

    // Initialize current schema task
    String currentSchemaQuery = generator.generate(version, "CURRENT_SCHEMA", null);
    ProgramPropertyPanelDBTask  currentSchemaTask = new ProgramPropertyPanelDBTask(connectionName, null, schema, model, 
                                                                       SchedulerArb.getString("PROGRAMCREATEDIALOG_CREATE_TASK"), 
                                                                       currentSchemaQuery, ProgramPropertyPanelModel.SCHEMA_UPDATE_METHOD);

    // Initialize Stored Procedures Objects Task
    String storedProcQuery = generator.generate(version, "PROGRAM_MODEL_PROCEDURES", null);
    ProgramPropertyPanelDBTask  storedProcTask = new ProgramPropertyPanelDBTask(connectionName, null, schema, model, 
                                                                       SchedulerArb.getString("PROGRAMPANEL_MODEL_UPDATE.TASK"), 
                                                                       storedProcQuery, ProgramPropertyPanelModel.PROCEDURES_UPDATE_METHOD);
    // The tasks run in the background and write into the model, so their results can arrive after
    // the panel has been returned.
    RaptorTaskManager.getInstance().addTask(schemaListTask);
    RaptorTaskManager.getInstance().addTask(currentSchemaTask);
    RaptorTaskManager.getInstance().addTask(storedProcTask);

    // Attached only now, after the constructor preset the program type, so that earlier change is
    // never seen by modelChanges.
    model.addPropertyChangeListener(modelChanges);
    model.addPropertyChangeListener(storedProcUpdateListener);

    JComponent component = new ProgramPropertyPanel(PanelType.CREATE, model, controller);

    HelpSystem helpSystem = HelpSystem.getHelpSystem();
    helpSystem.registerTopic(component, "f1_createProgramDialog_html");

    component.setPreferredSize(new Dimension(800, 640));

    return component;
  }

  @Override
  protected String getEditPaneTitle()
  {
    return SchedulerArb.getString("PROGRAMCREATEDIALOG_TITLE");
  }

  @Override
  protected String getSQL()
  {
    DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
    // The generator receives the change record, the wrapped model and the argument list under the
    // keys "changes", "model" and "arguments".
    Map map = new Hashtable();
    map.put("changes", modelChanges);
    map.put("model", templateModel);
    map.put("arguments", templateModel.getProgramArguments());
    return generator.generate(version, "PROGRAM_UPDATE", map);
  }

  @Override
  protected String getQuery(Connection connection, String name)
  {
    // Uses the version reported by the live connection, not the DBObject version kept in the
    // field.
    String dbVersion = DBUtil.getDbVersion(connection).toCanonicalString();
    DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
    return generator.generate(dbVersion, name, null );
  }
  
  /**
   * Validate UI name
   */
  private class NameValidationListener
    extends NameValidationPropertyChangeListener
  {
    public NameValidationListener()
    {
      super("program_name");
    }

    @Override
    protected boolean validateImpl()
    {
      String msg = null;
      String name = model.getProgram_name();

      // Validate name length
      if ((name != null) && (name.length() > 0))
      {
        if (name.contains("\"")) 
        {
          msg = SchedulerArb.getString("VALIDATION_CANNOT_CONTAIN_DOUBLE_QUOTE");
        } 
        else if (name.length() > 30) 
        { 
          msg = MessageFormat.format(SchedulerArb.getString("VALIDATION_CANNOT_BE_GREATER_THAN_N_BYTES"), 30); 
        }
      }

      // The result is always stored on the model, so a passing name clears any earlier message.
      model.setProgram_nameValidMsg(msg);

      // Returns true exactly when a message was set.
      return msg != null;
    }
  }
}
