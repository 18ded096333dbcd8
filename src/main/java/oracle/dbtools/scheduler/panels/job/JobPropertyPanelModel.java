/*
 * Holds the keys shared by the job dialog's controls, the values read back from them, and the
 * model and change maps given to the templates.
 */
package oracle.dbtools.scheduler.panels.job;

public class JobPropertyPanelModel
{
	public static final String OWNER = "owner";
	public static final String NAME = "name";
	public static final String JOB_TYPE = "job_type";
	public static final String JOB_ACTION = "job_action";
	public static final String JOB_CLASS = "job_class";
	public static final String COMMENTS = "comments";
}
