package oracle.dbtools.scheduler;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.dbtools.raptor.utils.FileUtils;
import oracle.dbtools.scheduler.editors.chain.ChainEditorAddin;
import oracle.dbtools.scheduler.editors.graphical.GraphicalEditorAddin;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.dbtools.scheduler.editors.graphical.xmlmodel.GraphEngineXML;
import oracle.dbtools.scheduler.editors.program.ProgramEditorAddin;
import oracle.ide.Addin;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockableFactory;
import oracle.ide.editor.EditorManager;
import oracle.ide.layout.ViewId;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFileSystemHelper;

import org.w3c.dom.Document;

/**
 * Registers the scheduler context menus and editors with the IDE. It provides no dockable views.
 */
public class SchedulerAddin
  implements Addin,
             DockableFactory
{

  
  public SchedulerAddin() {
    super();
  }
  
  /**
   * Initialize the addin
   */
  public void initialize() {
    // Menus are registered before editors, so a failure while registering editors (which is
    // swallowed) cannot stop the menus from loading.
    initialiseMenus();
    initialiseEditors();
  }

  private void initialiseMenus() {
    // The resource is looked up relative to this class's package, so the menu XML must sit beside
    // this class.
    URL url = this.getClass().getResource("schedulerMenu.xml");
    XMLBasedObjectAction.registerContextMenus(url);
  }
  
  private void initialiseEditors() {
    // One catch covers every step, so if one registration throws, the ones after it in this block
    // are skipped and the rest of the addin still loads.
    try {
      ViewerAddin.registerPackage("oracle.dbtools.scheduler.navigator.xml");
      ViewerAddin.registerPackage("oracle.dbtools.scheduler.oviewer.xml");
  
      EditorManager editorManager = EditorManager.getEditorManager();
      editorManager.registerDynamic(new GraphicalEditorAddin());
      editorManager.registerDynamic(new ProgramEditorAddin());
      editorManager.registerDynamic(new ChainEditorAddin());
    } catch (Throwable e) {
      // Allow scheduler to registered with IDE, even if some entries are failing to be registered.
    }
  }
  
  /**
   * Begin install
   */
  public void install() {
  }

  /**
   * Return a dockable object
   */
  public Dockable getDockable(ViewId id) {
    // Always null: this factory never builds a dockable for any view id.
    return null;
  }
  
  // Registers the graph editor files in the location reachable from the classpath
  private static void registerGraphEditors() {
    // The flag makes this run only once. Its sole caller is the static initializer, which the JVM
    // runs once per class load.
    if (editorsRegistered == false) {
      editorsRegistered = true;
  
      try {
        // Reuses an existing "ide.scheduler" helper if there is one. Otherwise the plain-text
        // helper is registered under that name.
        URLFileSystemHelper helper = URLFileSystem.findHelper("ide.scheduler");
        if (helper == null) {
          helper = URLFileSystem.findHelper("ide.text");
        }
        URLFileSystem.registerHelper("ide.scheduler", helper);
 
        // Get the list of files containing GraphML descriptions of the editors.
        List<URL> files = FileUtils.getFilesInPackage("oracle.dbtools.scheduler.editors.graphical.xml", ".xml");
  
        // Each file has its own try, so one bad GraphML file is skipped without dropping the
        // others.
        for (URL file : files) {
          try {
            // Parse File converting into an internal model.
            String modelName = geXMLProcessor.getModelName(file);
            // getDocument takes no file argument, so it reads the state left by the getModelName
            // call just before it on the shared processor; keep the two calls together. If two
            // files give the same model name, the later file replaces the earlier one.
            editors.put( modelName, geXMLProcessor.getDocument());
          } catch (Exception e) {
            
          }
        }

      } catch (Exception e) {
        // Cannot create the files for the graphical editor
      }
    }
  }
    

  /**
   * Model name to parsed GraphML document, filled only by registerGraphEditors.
   */
  private static Map<String,Document> editors = new HashMap<String,Document>();
  private static boolean editorsRegistered = false;
  /**
   * A single shared processor, used both when loading and in getGraphEngineModel.
   */
  private static GraphEngineXML geXMLProcessor = new GraphEngineXML();

  static {
    // Must stay below the three static fields: static initializers run in textual order. Placed
    // above them, editors and geXMLProcessor would still be null, and editorsRegistered would then
    // be reset to false.
    registerGraphEditors();
  }

  /**
   * Returns a GraphEngineModel that represents the named editor model.
   */
  static public GraphEngineModel getGraphEngineModel(String name) {
    // An unknown name gives a null document. That null, or any parse error, ends with this method
    // returning null, so callers must check for null.
    Document document = editors.get(name);
    GraphEngineModel graphEngineModel;
	try {
		graphEngineModel = geXMLProcessor.processDocument(document);
	} catch (Exception e) {
		graphEngineModel = null;
	}
	return graphEngineModel;
      		  
  }
 
}
