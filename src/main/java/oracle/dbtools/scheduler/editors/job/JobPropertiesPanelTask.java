/*
 * Declares a background database query task that yields a Boolean and always runs in the IDE
 * status bar under the CONNECTION_FILTER_OPEN title.
 */
package oracle.dbtools.scheduler.editors.job;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;

public class JobPropertiesPanelTask  extends DatabaseQueryTask<Boolean>
{
  	/**
  	 * The four arguments are not used; both constructors pass the same fixed title, run mode and
  	 * flags to the superclass.
  	 */
  	public JobPropertiesPanelTask(String name, IRaptorTaskRunMode runMode,
			boolean showsDialog, boolean showsDisabledDialog)
	{
		super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"),
				IRaptorTaskRunMode.IDE_STATUSBAR, false, false, true);

	}

	public JobPropertiesPanelTask()
	{
		super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"),
				IRaptorTaskRunMode.IDE_STATUSBAR, false, false, true);
	}

	public String getConnectionName()
	{
		return null;
	}

	public String getQuery()
	{
		return null;
	}

	@Override
	protected Boolean doWork() throws TaskException
	{
		return null;
	}

}
