/*
 * Edits a scheduler repeat interval as clause tabs, one per part, with the combined string shown
 * read-only beneath them. setRepeatInterval hands the string to every part to parse, subscribes
 * one shared listener to all of them and rebuilds the preview. Any part that later reports
 * CLAUSE_UPDATED triggers another rebuild. getRepeatInterval caches nothing and joins the parts'
 * clause strings in list order on every call. A frequency change is also passed on to the by-day
 * tab.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;

public class RepeatIntervalEditPanel extends JPanel {

	/**
	 * Parts must report changes under this property name, because the listener ignores events with
	 * any other name.
	 */
	public static final String CLAUSE_UPDATED = "CLAUSE_UPDATED";

	private String repeatInterval = null;

	private transient Connection conn;

	private JTextArea repeatIntervalTextArea = new JTextArea();
	private JScrollPane repeatIntervalScrollPane = new JScrollPane();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	private JTabbedPane clauseTabbedPane = new JTabbedPane();

	private FreqClause freqPanel = new FreqClause();
	private IntervalClause intervalPanel = new IntervalClause();
	private ByMonthClause byMonthPanel = new ByMonthClause();
	private ByWeekNoClause byWeekNoPanel = new ByWeekNoClause();
	private ByYearDayClause byYearDayPanel = new ByYearDayClause();
	private ByMonthDayClause byMonthDayPanel = new ByMonthDayClause();
	private ByDayClause byDayPanel = new ByDayClause();
	private ByHourClause byHourPanel = new ByHourClause();
	private ByMinuteClause byMinutePanel = new ByMinuteClause();
	private BySecondClause bySecondPanel = new BySecondClause();
	private BySetPosClause bySetPosPanel = new BySetPosClause();

	private transient ClausePropertyChangeListener clausePropertyChangeListener = new ClausePropertyChangeListener();
	/**
	 * List order fixes both the initialise order and the order of clauses in the generated string.
	 * The clause panel fields are declared above this one, so they already exist when this
	 * initializer runs. Declared below it, they would be added as null and skipped by the null
	 * checks.
	 */
	private transient List<RepeatIntervalPart> parts = new ArrayList<RepeatIntervalPart>() {
		{
			add(freqPanel);
			add(intervalPanel);
			add(byMonthPanel);
			add(byWeekNoPanel);
			add(byYearDayPanel);
			add(byMonthDayPanel);
			add(byDayPanel);
			add(byHourPanel);
			add(byMinutePanel);
			add(bySecondPanel);
			add(bySetPosPanel);
		}
	};

	public RepeatIntervalEditPanel(String repeatInterval, Connection conn) {
		this.conn = conn;
		// This runs before jbInit, so the preview text is filled in before the text area is placed
		// in the layout.
		setRepeatInterval(repeatInterval);
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setRepeatInterval(String repeatInterval) {

		this.repeatInterval = repeatInterval;

		// Each part receives the whole interval string rather than a pre-split clause.
		for (RepeatIntervalPart part : parts) {
			if (part != null) {
				part.initialise(repeatInterval);
			}
		}
		// The listener is attached only after the initialise loop, so events raised while parsing
		// are not heard. The refresh below brings the preview up to date instead.
		for (RepeatIntervalPart part : parts) {
			if (part != null) {
				part.addPropertyChangeListener(clausePropertyChangeListener);
			}
		}
		refreshRepeatIntervalText();

	}

	private void jbInit() throws Exception {

		this.setLayout(gridBagLayout1);

		// The preview cannot be typed into; it changes only through the tabs, from which it is
		// regenerated.
		repeatIntervalTextArea.setEditable(false);
		repeatIntervalScrollPane.getViewport().add(repeatIntervalTextArea, null);

		DBMSSchedulerCodeGenerator.getInstance();

		this.add(repeatIntervalScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.75, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(4, 4, 4, 4), 0, 0));

		clauseTabbedPane.addTab(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_FREQUENCY_TAB"), freqPanel);
		// Tooltip indices 0 to 10 follow the addTab order, so inserting or reordering a tab means
		// renumbering every later setToolTipTextAt call.
		clauseTabbedPane.setToolTipTextAt(0, SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_FREQUENCY_TAB_TOOLTIP"));
		freqPanel.setToolTipText(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_FREQUENCY_TAB_TOOLTIP"));

		clauseTabbedPane.addTab(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_INTERVAL_TAB"), intervalPanel);
		intervalPanel.setToolTipText(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_INTERVAL_TAB_TOOLTIP"));
		clauseTabbedPane.setToolTipTextAt(1, SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_INTERVAL_TAB_TOOLTIP"));

		clauseTabbedPane.addTab(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_MONTH_TAB"), byMonthPanel);
		clauseTabbedPane.setToolTipTextAt(2, SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_MONTH_TAB_TOOLTIP"));
		byMonthPanel.setToolTipText(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_MONTH_TAB_TOOLTIP"));

		clauseTabbedPane.addTab(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_WEEK_NUMBER_TAB"), byWeekNoPanel);
		clauseTabbedPane.setToolTipTextAt(3, SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_WEEK_NUMBER_TAB_TOOLTIP"));
		byWeekNoPanel.setToolTipText(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_WEEK_NUMBER_TAB_TOOLTIP"));

		clauseTabbedPane.addTab(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_YEAR_DAY_TAB"), byYearDayPanel);
		clauseTabbedPane.setToolTipTextAt(4, SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_YEAR_DAY_TAB_TOOLTIP"));
		byYearDayPanel.setToolTipText(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_YEAR_DAY_TAB_TOOLTIP"));

		clauseTabbedPane.addTab(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_MONTH_DAY_TAB"), byMonthDayPanel);
		clauseTabbedPane.setToolTipTextAt(5, SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_MONTH_DAY_TAB_TOOLTIP"));
		byMonthDayPanel.setToolTipText(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_MONTH_DAY_TAB_TOOLTIP"));

		clauseTabbedPane.addTab(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_DAY_TAB"), byDayPanel);
		clauseTabbedPane.setToolTipTextAt(6, SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_DAY_TAB_TOOLTIP"));
		byDayPanel.setToolTipText(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_DAY_TAB_TOOLTIP"));

		clauseTabbedPane.addTab(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_HOUR_TAB"), byHourPanel);
		clauseTabbedPane.setToolTipTextAt(7, SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_HOUR_TAB_TOOLTIP"));
		byHourPanel.setToolTipText(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_HOUR_TAB_TOOLTIP"));

		clauseTabbedPane.addTab(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_MINUTE_TAB"), byMinutePanel);
		clauseTabbedPane.setToolTipTextAt(8, SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_MINUTE_TAB_TOOLTIP"));
		byMinutePanel.setToolTipText(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_MINUTE_TAB_TOOLTIP"));

		clauseTabbedPane.addTab(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_SECOND_TAB"), bySecondPanel);
		clauseTabbedPane.setToolTipTextAt(9, SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_SECOND_TAB_TOOLTIP"));
		bySecondPanel.setToolTipText(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_SECOND_TAB_TOOLTIP"));

		clauseTabbedPane.addTab(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_SET_POS_TAB"), bySetPosPanel);
		clauseTabbedPane.setToolTipTextAt(10, SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_SET_POS_TAB_TOOLTIP"));
		bySetPosPanel.setToolTipText(SchedulerArb.getString("REPEAT_INTERVAL_CLAUSE_BY_SET_POS_TAB_TOOLTIP"));

		// make sure that the interface is consistent and synced with the model
		// when the panel is initialised
		byDayPanel.setFrequency(freqPanel.getFreq());
		// Both rows fill, and extra height is shared by weighty 1.0 to 0.75. For example, of 175
		// spare pixels the tabs get 100 and the preview 75.
		this.add(clauseTabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
	}

	public String getRepeatInterval() {
		return calculateRepeatIntervalString();
	}

	/**
	 * Clauses are joined with no separator, so each part's string must carry its own delimiter. If
	 * every part returns empty text, the result is the empty string.
	 */
	private String calculateRepeatIntervalString() {
		String repeatInterval = "";
		for (RepeatIntervalPart part : parts) {
			if (part != null) {
				repeatInterval += part.getClauseString();
			}
		}
		return repeatInterval;
	}

	private void refreshRepeatIntervalText() {
		// For display only, each ';' is followed by a line break and a four-space indent, so
		// "A;B;" shows as A; then an indented B; then an indented empty line. getRepeatInterval
		// still returns the unbroken form.
		String rep = calculateRepeatIntervalString().replaceAll(";", ";\n    ");
		repeatIntervalTextArea.setText(rep);
		// validate lays the panel out again, since the new text may change the preview's preferred
		// size.
		validate();
	}

	private class ClausePropertyChangeListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals(CLAUSE_UPDATED)) {

				// A part signals a frequency change by putting "FREQ" in the old-value slot, and
				// the new value must then be a FreqClause.Frequency or the cast throws.
				if ("FREQ".equals(evt.getOldValue())) {
					FreqClause.Frequency freq = (FreqClause.Frequency) evt.getNewValue();
					byDayPanel.setFrequency(freq);
				}
				// Every CLAUSE_UPDATED event rebuilds the whole preview from all parts, not just
				// the one that changed.
				refreshRepeatIntervalText();
			}
		}
	}

}
