/*
 * Builds a read-only form of job properties: a header label carrying the job class icon, then ten
 * rows that each pair a localized label with an empty value component. The constructor runs setGui
 * once, which creates every component, makes each value non-editable and places them in a
 * two-column GridBagLayout. Labels sit in column 0 and values in column 1, both at rows 1 to 10,
 * with the header alone in row 0. The panel puts no values into its fields or combo boxes. The
 * fields are package-visible, so classes in this package can reach the components directly.
 */
package oracle.dbtools.scheduler.editors.job;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.panels.jobclass.JobClassPropertyPanel;

public class JobPropertiesPanel extends JPanel
{

	/**
	 * Created when the field is initialized; setGui later gives it its text and icon and places it
	 * in the header row.
	 */
	JLabel m_jobClassIconLabel = new JLabel();

	JLabel m_jobName;
	JTextField m_jobNameValue;

	JLabel m_schemaName;
	JTextField m_schemaNameValue;

	JLabel m_status;
	JComboBox m_statusNameValue;

	JLabel m_jobType;
	JTextField m_jobTypeNameValue;

	JLabel m_loggingLevel;
	JComboBox m_loggingLevelNameValue;

	JLabel m_JobClass;
	JComboBox m_jobClassNameValue;

	JLabel m_autoDrop;
	JComboBox m_autoDropNameValue;

	JLabel m_restartable;
	JComboBox m_restartableNameValue;

	JLabel m_destination;
	JTextField m_destinationNameValue;

	JLabel m_credentialName;
	JTextField m_credentialNameValue;



	/**
	 * The whole layout is built here once; calling setGui a second time would create fresh
	 * components and add them to the panel again beside the first set.
	 */
	public JobPropertiesPanel()
	{
		super();
		setGui();
	}

	/**
	 * Creates all labels and value components first, so that every field is non-null before the
	 * layout and add calls below use it.
	 */
	private void setGui()
	{
		m_jobName = new JLabel(SchedulerArb.getString("JOBCLASSPANEL_NAME_LABEL"));
		m_jobNameValue = new JTextField();
		m_schemaName = new JLabel(SchedulerArb.getString("JOBPANEL_SCHEMA_LABEL"));
		m_schemaNameValue = new JTextField();
		m_status = new JLabel(SchedulerArb.getString("JOBPANEL_STATUS_LABEL"));
		m_statusNameValue = new JComboBox();
		m_jobType = new JLabel(SchedulerArb.getString("JOBPANEL_DESCRIPTION_LABEL"));
		m_jobTypeNameValue = new JTextField();
		m_loggingLevel = new JLabel(SchedulerArb.getString("JOBCLASSPANEL_LOGLEV_LABEL"));
		m_loggingLevelNameValue = new JComboBox();
		m_JobClass = new JLabel(SchedulerArb.getString("JOBPANEL_JOBCLASS_LABEL"));
		m_jobClassNameValue = new JComboBox();
		m_autoDrop = new JLabel(SchedulerArb.getString("JOBPANEL_AUTODROP_LABEL"));
		m_autoDropNameValue = new JComboBox();
		m_restartable = new JLabel(SchedulerArb.getString("JOBPANEL_RESTARTABLE_LABEL"));
		m_restartableNameValue = new JComboBox();
		m_destination = new JLabel(SchedulerArb.getString("JOBPANEL_DESTINATION_LABEL"));
		m_destinationNameValue = new JTextField();
		m_credentialName = new JLabel(SchedulerArb.getString("JOBPANEL_CREDENTIALNAME_LABEL"));
		m_credentialNameValue = new JTextField();

		// The layout has to be set before the add calls, because JPanel's default FlowLayout
		// ignores the GridBagConstraints passed to add.
		this.setLayout(new GridBagLayout());

		// For the combo boxes, setEditable(false) only stops free-text entry; a user can still
		// pick an item from a combo's list.
		m_jobNameValue.setEditable(false);
		m_schemaNameValue.setEditable(false);
		m_statusNameValue.setEditable(false);
		m_jobTypeNameValue.setEditable(false);
		m_loggingLevelNameValue.setEditable(false);
		m_jobClassNameValue.setEditable(false);
		m_autoDropNameValue.setEditable(false);
		m_restartableNameValue.setEditable(false);
		m_destinationNameValue.setEditable(false);
		m_credentialNameValue.setEditable(false);


		m_jobClassIconLabel.setText(SchedulerArb.getString("JOBCLASSPANEL_JOBCLASS_LABEL"));
		// A relative resource name resolves against JobClassPropertyPanel's package; if no
		// resource is found the URL is null and the ImageIcon constructor throws, so the panel
		// cannot be built.
		final URL jc = JobClassPropertyPanel.class.getResource(SchedulerArb.getString("JOBCLASSPANEL_JOBCLASS_ICON"));
		m_jobClassIconLabel.setIcon(new ImageIcon(jc));

		// Column 0 has weightx 0, so labels keep their preferred width and are anchored WEST with
		// 4-pixel insets on every side.
		add(m_jobClassIconLabel, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));
		add(m_jobName, new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));
		add(m_schemaName, new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));
		add(m_status, new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));
		add(m_jobType, new GridBagConstraints(0,4,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));
		add(m_loggingLevel, new GridBagConstraints(0,5,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));
		add(m_JobClass, new GridBagConstraints(0,6,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));
		add(m_autoDrop, new GridBagConstraints(0,7,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));
		add(m_restartable, new GridBagConstraints(0,8,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));
		add(m_destination, new GridBagConstraints(0,9,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));
		add(m_credentialName, new GridBagConstraints(0,10,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));



		// Value cells have weightx 1, so column 1 takes all spare width; if the panel is 100
		// pixels wider than its preferred size, all 100 go to the value column.
		add(m_jobNameValue, new GridBagConstraints(1,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(4,4,4,4),0,0));
		add(m_schemaNameValue, new GridBagConstraints(1,2,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(4,4,4,4),0,0));
		// Combo boxes use fill NONE and stay at their preferred width, while the text fields use
		// HORIZONTAL and stretch with the column.
		add(m_statusNameValue, new GridBagConstraints(1,3,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));
		add(m_jobTypeNameValue, new GridBagConstraints(1,4,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(4,4,4,4),0,0));
		add(m_loggingLevelNameValue, new GridBagConstraints(1,5,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));
		add(m_jobClassNameValue, new GridBagConstraints(1,6,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));
		add(m_autoDropNameValue, new GridBagConstraints(1,7,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));
		add(m_restartableNameValue, new GridBagConstraints(1,8,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(4,4,4,4),0,0));
		add(m_destinationNameValue, new GridBagConstraints(1,9,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(4,4,4,4),0,0));
		add(m_credentialNameValue, new GridBagConstraints(1,10,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(4,4,4,4),0,0));



	}
}
