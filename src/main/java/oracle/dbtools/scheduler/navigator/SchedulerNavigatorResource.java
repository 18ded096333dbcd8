/*
 * Gives static access to one resource bundle holding the navigator's text and images for scheduler
 * objects. A single private instance, built with BUNDLE_NAME, backs every static accessor, and
 * each accessor forwards to the matching MessagesBase method. The string constants are the bundle
 * keys: for each of the ten object kinds there is a label key, an icon key and a folder icon key.
 */
package oracle.dbtools.scheduler.navigator;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class SchedulerNavigatorResource extends MessagesBase {

	  /**
	   * Private, so INSTANCE is the only object and every lookup goes through the static methods.
	   */
	  private SchedulerNavigatorResource()
	  {
	    super(BUNDLE_NAME);
	  }

	  public static String getString(String key)
	  {
	    return INSTANCE.getStringImpl(key);
	  }

	  /**
	   * Short alias for getString; both resolve the key the same way.
	   */
	  public static String get(String key) {
	    return getString(key);
	  }

	  /**
	   * Images and icons are resolved from the same bundle as the strings, under keys such as the
	   * ICON constants below.
	   */
	  public static Image getImage(String key) {
	    return INSTANCE.getImageImpl(key);
	  }

	  /**
	   * Looks up the text under key and lets MessagesBase fill in args, so placeholders in the
	   * bundle text must match the number of arguments passed.
	   */
	  public static String format(String key, Object... args) {
	    return INSTANCE.formatImpl(key, args);
	  }

	  public static Icon getIcon(String key)
	  {
	    return INSTANCE.getIconImpl(key);
	  }

	  /**
	   * Numeric setting read from the bundle under key, returned boxed.
	   */
	  public static Integer getInteger(String key) {
	    return INSTANCE.getIntegerImpl(key);
	  }
	  
	  /**
	   * Keys come in sets per object kind (LABEL, ICON, FOLDER_ICON); a new kind needs all three
	   * entries in the bundle as well as here.
	   */
	  public static final String SCHDB_DESTINATION_LABEL = "SCHDB_DESTINATION_LABEL";
	  public static final String SCHDB_DESTINATION_ICON = "SCHDB_DESTINATION_ICON";
	  public static final String SCHEDULER_ICON = "SCHEDULER_ICON";
	  public static final String SCHEDULER_LABEL = "SCHEDULER_LABEL";
	  public static final String SCHJOB_ICON = "SCHJOB_ICON";
	  public static final String SCHSCHEDULE_LABEL = "SCHSCHEDULE_LABEL";
	  public static final String SCHPROGRAM_ICON = "SCHPROGRAM_ICON";
	  public static final String SCHJOB_LABEL = "SCHJOB_LABEL";
	  public static final String SCHJOB_CLASS_ICON = "SCHJOB_CLASS_ICON";
	  public static final String SCHJOB_CLASS_LABEL = "SCHJOB_CLASS_LABEL";
	  public static final String SCHWINDOW_FOLDER_ICON = "SCHWINDOW_FOLDER_ICON";
	  public static final String SCHCREDENTIAL_LABEL = "SCHCREDENTIAL_LABEL";
	  public static final String SCHSCHEDULE_FOLDER_ICON = "SCHSCHEDULE_FOLDER_ICON";
	  public static final String SCHCREDENTIAL_FOLDER_ICON = "SCHCREDENTIAL_FOLDER_ICON";
	  public static final String SCHWINDOW_ICON = "SCHWINDOW_ICON";
	  public static final String SCHJOB_FOLDER_ICON = "SCHJOB_FOLDER_ICON";
	  public static final String SCHJOB_CLASS_FOLDER_ICON = "SCHJOB_CLASS_FOLDER_ICON";
	  public static final String SCHCHAIN_ICON = "SCHCHAIN_ICON";
	  public static final String SCHDB_DESTINATION_FOLDER_ICON = "SCHDB_DESTINATION_FOLDER_ICON";
	  public static final String SCHWINDOW_LABEL = "SCHWINDOW_LABEL";
	  public static final String SCHWINDOW_GROUP_ICON = "SCHWINDOW_GROUP_ICON";
	  public static final String SCHWINDOW_GROUP_FOLDER_ICON = "SCHWINDOW_GROUP_FOLDER_ICON";
	  public static final String SCHPROGRAM_LABEL = "SCHPROGRAM_LABEL";
	  public static final String SCHEDULER_FOLDER_ICON = "SCHEDULER_FOLDER_ICON";
	  public static final String SCHCHAIN_FOLDER_ICON = "SCHCHAIN_FOLDER_ICON";
	  public static final String SCHPROGRAM_FOLDER_ICON = "SCHPROGRAM_FOLDER_ICON";
	  public static final String SCHWINDOW_GROUP_LABEL = "SCHWINDOW_GROUP_LABEL";
	  public static final String SCHSCHEDULE_ICON = "SCHSCHEDULE_ICON";
	  public static final String SCHCREDENTIAL_ICON = "SCHCREDENTIAL_ICON";
	  public static final String SCHCHAIN_LABEL = "SCHCHAIN_LABEL";
	  
	  /**
	   * Base name of the bundle; it matches this class's fully qualified name.
	   */
	  private static final String BUNDLE_NAME = "oracle.dbtools.scheduler.navigator.SchedulerNavigatorResource";
	  /**
	   * Created during class initialisation. BUNDLE_NAME is a compile-time constant, so the
	   * constructor sees its value even though it is used in super(...).
	   */
	  private static final SchedulerNavigatorResource INSTANCE = new SchedulerNavigatorResource();


	
}
