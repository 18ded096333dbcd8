/*
 * Builds the Swing components that show and edit the fields of a scheduler job in a grid where
 * each row is one field. A row map picked by the caller turns a row index into a field name.
 * rendererTypes turns that name into a TYPE_ constant, and getRendererFor, getEditorFor or
 * getPopupEditorFor switch on that constant to build a component. getValue reads the edited value
 * back from whichever component was built, so the caller must pass it that same component. A field
 * with no entry in rendererTypes gets a null component from all three builders.
 */
package oracle.dbtools.scheduler.oviewer.job;

import java.sql.Connection;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.models.SQLComboxModel;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.oviewer.DateTimeEditPopupPanel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalEditPanel;
import oracle.ide.Ide;
import oracle.ide.view.View;
import oracle.javatools.util.Version;

public class JobEditorUtil {

	/**
	 * Field names: each is a value in the row maps and a key of rendererTypes.
	 */
	public static final String OWNER = "OWNER";
	public static final String JOB_NAME = "JOB_NAME";
	public static final String JOB_TYPE = "JOB_TYPE";
	public static final String JOB_ACTION = "JOB_ACTION";
	public static final String JOB_STYLE = "JOB_STYLE";
	public static final String NUMBER_OF_ARGUMENTS = "NUMBER_OF_ARGUMENTS";
	public static final String START_DATE = "START_DATE";
	public static final String REPEAT_INTERVAL = "REPEAT_INTERVAL";
	public static final String END_DATE = "END_DATE";
	public static final String JOB_CLASS = "JOB_CLASS";
	public static final String COMMENTS = "COMMENTS";
	public static final String AUTO_DROP = "AUTO_DROP";
	public static final String ENABLED = "ENABLED";
	public static final String CREDENTIAL_NAME = "CREDENTIAL_NAME";
	public static final String DESTINATION_NAME = "DESTINATION_NAME";
	public static final String PROGRAM_NAME = "PROGRAM_NAME";
	public static final String SCHEDULE_NAME = "SCHEDULE_NAME";
	public static final String EVENT_CONDITION = "EVENT_CONDITION";
	public static final String EVENT_QUEUE_NAME = "EVENT_QUEUE_NAME";

	/**
	 * Kinds of component a field can get; the builders switch on these values, so each must stay
	 * distinct.
	 */
	public static final int TYPE_READ_ONLY_TEXT = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_JOB_TYPE_COMBOBOX = 2;
	public static final int TYPE_NUMBER = 3;
	public static final int TYPE_JOB_CLASS_COMBOBOX = 4;
	public static final int TYPE_BOOLEAN = 5;
	public static final int TYPE_CREDENTIAL_COMBOBOX = 6;
	public static final int TYPE_DESTINATION_COMBOBOX = 7;
	public static final int TYPE_JOB_STYLE_COMBOBOX = 8;
	public static final int TYPE_TIMESTAMP_EDITOR = 9;
	public static final int TYPE_EVENT_CONDITION_EDITOR = 10;
	public static final int TYPE_EVENT_QUEUE_NAME_EDITOR = 11;
	public static final int TYPE_REPEAT_INTERVAL_EDITOR = 12;

	/**
	 * Row index to field name for a job whose type, action, dates and repeat interval are held in
	 * the job itself. Rows run from 0 with no gaps, so size() is one past the last row.
	 */
	public static final Map<Integer, String> basicRowMap =new HashMap<Integer, String>() {
		{
			put(0, OWNER);
			put(1, JOB_NAME);
			put(2, JOB_TYPE);
			put(3, JOB_ACTION);
			put(4, NUMBER_OF_ARGUMENTS);
			put(5, START_DATE);
			put(6, REPEAT_INTERVAL);
			put(7, END_DATE);
			put(8, JOB_CLASS);
			put(9, COMMENTS);
			put(10, AUTO_DROP);
			put(11, ENABLED);
			put(12, CREDENTIAL_NAME);
			put(13, DESTINATION_NAME);
		}
	};
	
	/**
	 * Layout for a job that names a program and a schedule; unlike the basic layout it has a
	 * JOB_STYLE row.
	 */
	public static final Map<Integer, String> progSchedRowMap =new HashMap<Integer, String>() {
		{
			put(0, OWNER);
			put(1, JOB_NAME);
			put(2, PROGRAM_NAME);
			put(3, SCHEDULE_NAME);
			put(4, JOB_CLASS);
			put(5, COMMENTS);
			put(6, AUTO_DROP);
			put(7, ENABLED);
			put(8, JOB_STYLE);
			put(9, CREDENTIAL_NAME);
			put(10, DESTINATION_NAME);
		}
	};
	
	/**
	 * Layout pairing a named program with start, repeat and end dates.
	 */
	public static final Map<Integer, String> progInlineSchedRowMap =new HashMap<Integer, String>() {
		{
			put(0, OWNER);
			put(1, JOB_NAME);
			put(2, PROGRAM_NAME);
			put(3, START_DATE);
			put(4, REPEAT_INTERVAL);
			put(5, END_DATE);
			put(6, JOB_CLASS);
			put(7, COMMENTS);
			put(8, AUTO_DROP);
			put(9, ENABLED);
			put(10, JOB_STYLE);
			put(11, CREDENTIAL_NAME);
			put(12, DESTINATION_NAME);
		}
	};
	
	/**
	 * Layout pairing an inline type and action with a named schedule.
	 */
	public static final Map<Integer, String> inlineProgSchedRowMap =new HashMap<Integer, String>() {
		{
			put(0, OWNER);
			put(1, JOB_NAME);
			put(2, JOB_TYPE);
			put(3, JOB_ACTION);
			put(4, NUMBER_OF_ARGUMENTS);
			put(5, SCHEDULE_NAME);
			put(6, JOB_CLASS);
			put(7, COMMENTS);
			put(8, AUTO_DROP);
			put(9, ENABLED);
			put(10, JOB_STYLE);
			put(11, CREDENTIAL_NAME);
			put(12, DESTINATION_NAME);
		}
	};
	
	/**
	 * Layout pairing a named program with an event condition and queue in place of a repeat
	 * interval.
	 */
	public static final Map<Integer, String> progEventRowMap =new HashMap<Integer, String>() {
		{
			put(0, OWNER);
			put(1, JOB_NAME);
			put(2, PROGRAM_NAME);
			put(3, START_DATE);
			put(4, EVENT_CONDITION);
			put(5, EVENT_QUEUE_NAME);
			put(6, END_DATE);
			put(7, JOB_CLASS);
			put(8, COMMENTS);
			put(9, AUTO_DROP);
			put(10, ENABLED);
			put(11, JOB_STYLE);
			put(12, CREDENTIAL_NAME);
			put(13, DESTINATION_NAME);
		}
	};
	
	/**
	 * Layout for an inline action started by an event, with no JOB_STYLE row; the
	 * JobInlineProgEvent editors index this map by grid row, so row 14 is DESTINATION_NAME.
	 */
	public static final Map<Integer, String> inlineProgEventRowMap =new HashMap<Integer, String>() {
		{
			put(0, OWNER);
			put(1, JOB_NAME);
			put(2, JOB_TYPE);
			put(3, JOB_ACTION);
			put(4, NUMBER_OF_ARGUMENTS);
			put(5, START_DATE);
			put(6, EVENT_CONDITION);
			put(7, EVENT_QUEUE_NAME);
			put(8, END_DATE);
			put(9, JOB_CLASS);
			put(10, COMMENTS);
			put(11, AUTO_DROP);
			put(12, ENABLED);
			put(13, CREDENTIAL_NAME);
			put(14, DESTINATION_NAME);
		}
	};
	/**
	 * Holds the same entries, row for row, as progEventRowMap.
	 */
	public static final Map<Integer, String> ProgEventRowMap =new HashMap<Integer, String>() {
		{
			put(0, OWNER);
			put(1, JOB_NAME);
			put(2, PROGRAM_NAME);
			put(3, START_DATE);
			put(4, EVENT_CONDITION);
			put(5, EVENT_QUEUE_NAME);
			put(6, END_DATE);
			put(7, JOB_CLASS);
			put(8, COMMENTS);
			put(9, AUTO_DROP);
			put(10, ENABLED);
			put(11, JOB_STYLE);
			put(12, CREDENTIAL_NAME);
			put(13, DESTINATION_NAME);
		}
	};
	/**
	 * Field name to component kind, shared by every row map.
	 */
	private static Map<String, Integer> rendererTypes = new HashMap<String, Integer>() {
		{
			put(OWNER, TYPE_READ_ONLY_TEXT);
			put(JOB_NAME, TYPE_READ_ONLY_TEXT);
			put(JOB_TYPE, TYPE_JOB_TYPE_COMBOBOX);
			put(JOB_ACTION, TYPE_TEXT);
			put(NUMBER_OF_ARGUMENTS, TYPE_NUMBER);
			put(START_DATE, TYPE_TIMESTAMP_EDITOR);
			put(REPEAT_INTERVAL, TYPE_REPEAT_INTERVAL_EDITOR);
			put(END_DATE, TYPE_TIMESTAMP_EDITOR);
			put(JOB_CLASS, TYPE_JOB_CLASS_COMBOBOX);
			put(COMMENTS, TYPE_TEXT);
			put(AUTO_DROP, TYPE_BOOLEAN);
			put(ENABLED, TYPE_BOOLEAN);
			put(CREDENTIAL_NAME, TYPE_CREDENTIAL_COMBOBOX);
			put(DESTINATION_NAME, TYPE_DESTINATION_COMBOBOX);
			put(PROGRAM_NAME, TYPE_TEXT);
			put(SCHEDULE_NAME, TYPE_TEXT);
			put(JOB_STYLE, TYPE_JOB_STYLE_COMBOBOX);
			put(EVENT_CONDITION, TYPE_EVENT_CONDITION_EDITOR);
			put(EVENT_QUEUE_NAME, TYPE_EVENT_QUEUE_NAME_EDITOR);
		}
	};
	/**
	 * Builds the display component for a cell. Timestamp, event and repeat-interval fields are
	 * drawn as text. Each combo kind becomes a one-item combo that holds only the current value,
	 * so painting a cell makes no database lookup.
	 */
	public static JComponent getRendererFor(String fieldName, Object value) {
		Integer rendererType = rendererTypes.get(fieldName);
		JComponent result = null;
		if (rendererType != null)
			switch(rendererType.intValue()) {
			case TYPE_TEXT:
				// Passing null instead of String.valueOf(null) leaves the field empty rather than
				// showing the word null.
				JTextField tfield = new JTextField(value==null?null:(String.valueOf(value)));
				result = tfield;
				tfield.setEditable(true);
				break;
			case TYPE_READ_ONLY_TEXT:
				JTextField rotfield = new JTextField(value==null?null:(String.valueOf(value)));
				result = rotfield;
				rotfield.setEditable(false);
				break;
			case TYPE_JOB_TYPE_COMBOBOX:
			case TYPE_JOB_CLASS_COMBOBOX:
			case TYPE_CREDENTIAL_COMBOBOX:
			case TYPE_DESTINATION_COMBOBOX:
			case TYPE_JOB_STYLE_COMBOBOX:
				// A null value shows as the text NULL, which getValue maps back to null.
				result = new JComboBox<Object>(new Object[] {value==null?"NULL":value});
				break;
			// A Number such as 3.7 is truncated to 3; text that does not parse, such as abc, gives
			// 0, and so does null.
			case TYPE_NUMBER:
				int intval = 0;
				if (value instanceof Number) {
					intval = ((Number)value).intValue();
				} else if (value != null) {
					try {
						intval = Integer.valueOf(value.toString()).intValue();
					} catch (NumberFormatException nfe) {
						intval = 0;
					}
				}
				// The spinner runs from 0 to Integer.MAX_VALUE in steps of 1.
				result = new JSpinner(new SpinnerNumberModel(intval,0, Integer.MAX_VALUE,1));
				break;
			case TYPE_BOOLEAN:
				result = getBoolean(value, true);
				break;
			case TYPE_TIMESTAMP_EDITOR:
			case TYPE_EVENT_CONDITION_EDITOR:
			case TYPE_EVENT_QUEUE_NAME_EDITOR:
			case TYPE_REPEAT_INTERVAL_EDITOR:
				JTextField rendtext = new JTextField(value==null?null:(String.valueOf(value)));
				result = rendtext;
				rendtext.setEditable(true);
			default:
				break;
			}
		return result;
	}
	/**
	 * Builds the component for the popup editor. Timestamps get a date-time panel that uses
	 * nlsTimestampFormat and conn, and repeat intervals get a repeat-interval panel that uses
	 * conn. Every other kind gets the same component as the in-cell editor from getEditorFor.
	 */
	public static JComponent getPopupEditorFor(String fieldName, Object value, Connection conn, String nlsTimestampFormat) {
		Integer rendererType = rendererTypes.get(fieldName);
		JComponent result = null;
		if (rendererType != null)
			switch(rendererType.intValue()) {
			case TYPE_TEXT:
			case TYPE_READ_ONLY_TEXT:
			case TYPE_JOB_TYPE_COMBOBOX:
			case TYPE_JOB_CLASS_COMBOBOX:
			case TYPE_CREDENTIAL_COMBOBOX:
			case TYPE_DESTINATION_COMBOBOX:
			case TYPE_JOB_STYLE_COMBOBOX:
			case TYPE_NUMBER:
			case TYPE_BOOLEAN:
			case TYPE_EVENT_CONDITION_EDITOR:
			case TYPE_EVENT_QUEUE_NAME_EDITOR:
				result = getEditorFor(fieldName, value);
				break;
			case TYPE_TIMESTAMP_EDITOR:
				result = new DateTimeEditPopupPanel(value==null?null:(String.valueOf(value)), nlsTimestampFormat, true, conn);
				break;
			case TYPE_REPEAT_INTERVAL_EDITOR:
				result = new RepeatIntervalEditPanel(value==null?null:(String.valueOf(value)),conn);
			default:
				break;
			}
		return result;
	}
	/**
	 * Builds the in-cell editor. Fixed-choice fields get editable combos. Lookup fields get combos
	 * filled by a database query when the last active view is an XMLBasedEditor, and otherwise
	 * fall back to a text field that holds the value.
	 */
	public static JComponent getEditorFor(String fieldName, Object value) {
		Integer rendererType = rendererTypes.get(fieldName);
		JComponent comp = null;
		// The generator supplies the SQL text for each lookup list, chosen by the database version
		// string.
		DBMSSchedulerCodeGenerator schedulerCodeGenerator = DBMSSchedulerCodeGenerator.getInstance();
		if (rendererType != null)
			switch(rendererType.intValue()) {
			case TYPE_TEXT:
			case TYPE_EVENT_CONDITION_EDITOR:
			case TYPE_EVENT_QUEUE_NAME_EDITOR:
			case TYPE_TIMESTAMP_EDITOR:
			case TYPE_REPEAT_INTERVAL_EDITOR:
				JTextField tfield = new JTextField(value==null?null:(String.valueOf(value)));
				comp = tfield;
				tfield.setEditable(true);
				break;
			case TYPE_READ_ONLY_TEXT:
				JTextField rotfield = new JTextField(value==null?null:(String.valueOf(value)));
				comp = rotfield;
				rotfield.setEditable(false);
				break;
			case TYPE_JOB_TYPE_COMBOBOX:
				// The combo is editable, so a value outside these four can still be typed.
				comp = getListBox(value, true, "PLSQL_BLOCK", "STORED_PROCEDURE", "EXECUTABLE", "CHAIN");
				break;
			case TYPE_JOB_STYLE_COMBOBOX:
				comp = getListBox(value, true, "REGULAR", "LIGHTWEIGHT");
				break;
			case TYPE_JOB_CLASS_COMBOBOX:
				// The connection comes from the last active view, not from a parameter; without an
				// XMLBasedEditor there is nothing to query, so the value is shown as text.
				View v = Ide.getMainWindow().getLastActiveView();
				if (v instanceof XMLBasedEditor){
					XMLBasedEditor xed = (XMLBasedEditor)v;
					// JOB_CLASS_LIST SQL is generated for the connection's database version, and
					// the current value, or NULL when it is null, is passed to the model for the
					// selection.
					SQLComboxModel comboxModel = new SQLComboxModel(xed.getConnection(), schedulerCodeGenerator.generate(DBUtil.getDbVersion(xed.getConnection()).toCanonicalString(), "JOB_CLASS_LIST", null), null, value==null?"NULL":value.toString());
				
					comp = new JComboBox<Object>(comboxModel);
				} else {
					comp = new JTextField(value==null?null:(String.valueOf(value)));
					break;
				}
				break;
			case TYPE_CREDENTIAL_COMBOBOX:
				View cv = Ide.getMainWindow().getLastActiveView();
				if (cv instanceof XMLBasedEditor){
					XMLBasedEditor xed = (XMLBasedEditor)cv;
					// Works like the job class lookup but with the CREDENTIAL_LIST_WITH_NULL
					// query.
					SQLComboxModel comboxModel = new SQLComboxModel(xed.getConnection(), schedulerCodeGenerator.generate(DBUtil.getDbVersion(xed.getConnection()).toCanonicalString(), "CREDENTIAL_LIST_WITH_NULL", null), null, value==null?"NULL":value.toString());
				
					comp = new JComboBox<Object>(comboxModel);
				} else {
					comp = new JTextField(value==null?null:(String.valueOf(value)));
					break;
				}
				break;
			case TYPE_DESTINATION_COMBOBOX:
				View dv = Ide.getMainWindow().getLastActiveView();
				if (dv instanceof XMLBasedEditor){
					XMLBasedEditor xed = (XMLBasedEditor)dv;
					
					try {
						// Any failure while reading the version or building the list falls back to
						// a text field that holds the value.
						Version dbVersion = DBUtil.getDbVersion(xed.getConnection());
						// Version parts, major first: for example {12, 1} and {11, 2} get the
						// list, while {11, 1} and {10, 2} get a text field.
						int[] ints = dbVersion.toIntArray();
						// drop-down list only for versions after 11.1, plain text field otherwise
						if (ints[0] > 11 || (ints[0] == 11 && ints[1] > 1)) {
							SQLComboxModel comboxModel = new SQLComboxModel(xed.getConnection(), schedulerCodeGenerator.generate(dbVersion.toCanonicalString(), "DESTINATION_LIST_WITH_NULL", null), null, value==null?"NULL":value.toString());
					
							comp = new JComboBox<Object>(comboxModel);
						} else {
							comp = new JTextField(value==null?null:(String.valueOf(value)));
						}
					} catch (Throwable e) {
						comp = new JTextField(value==null?null:(String.valueOf(value)));
					}
				} else {
					comp = new JTextField(value==null?null:(String.valueOf(value)));
					break;
				}
				break;
			// Uses the same conversion as getRendererFor: a Number is truncated, and null or text
			// that does not parse gives 0.
			case TYPE_NUMBER:
				int intval = 0;
				if (value instanceof Number) {
					intval = ((Number)value).intValue();
				} else if (value != null) {
					try {
						intval = Integer.valueOf(value.toString()).intValue();
					} catch (NumberFormatException nfe) {
						intval = 0;
					}
				}
				comp = new JSpinner(new SpinnerNumberModel(intval,0, Integer.MAX_VALUE,1));
				break;
			case TYPE_BOOLEAN:
				comp = getBoolean(value, true);
				break;
			default:
				break;
			}
		return comp;
	}
	/**
	 * Reads the value back from a component built by this class. A spinner first commits any typed
	 * text, and the date-time and repeat-interval panels give their own string forms. A component
	 * of none of the checked kinds yields null.
	 */
	public static Object getValue(JComponent component) {
		Object retval = null;
		if (component instanceof JTextField) {
			retval = ((JTextField)component).getText();
		} if (component instanceof JComboBox) {
			retval = ((JComboBox)component).getSelectedItem();
			// NULL is the placeholder the combos use for a null value, so it becomes null here.
			if (retval != null && retval.equals("NULL"))
				retval = null;
		} if (component instanceof JSpinner) {
			JSpinner spinner = (JSpinner)component;
			try {
				// Commits typed text so the returned value matches what is shown. If the text does
				// not parse, it is reset to the spinner's last valid value, or the value is set to
				// 0 when the editor is not a DefaultEditor.
				spinner.commitEdit();
			} catch (ParseException e) {
				// reset to previous
				JComponent justEdit = spinner.getEditor();
				if (justEdit instanceof JSpinner.DefaultEditor){
					((JSpinner.DefaultEditor)justEdit).getTextField().setValue(spinner.getValue());
				} else {
					spinner.setValue(0);
				}
			}
			retval = spinner.getValue();
		} if (component instanceof DateTimeEditPopupPanel) {
			retval = ((DateTimeEditPopupPanel)component).getTimestampStr();
		} if (component instanceof RepeatIntervalEditPanel) {
			retval = ((RepeatIntervalEditPanel)component).getRepeatInterval();
		}
		return retval;
	}
	/**
	 * Builds a combo of fixed options. The value is uppercased before it is selected, so a stored
	 * plsql_block selects PLSQL_BLOCK.
	 */
	private static JComponent getListBox(Object value, boolean editable, String ... options) {
		JComboBox<String> jco = new JComboBox<String>(options);
		if (value != null)
			jco.setSelectedItem(value.toString().toUpperCase());
		jco.setEditable(editable);
		return jco;
	}
	/**
	 * Builds a TRUE/FALSE combo. A Boolean is selected as it is; any other value goes through
	 * Boolean.valueOf, so the text true in any case selects TRUE and any other text, such as Y,
	 * selects FALSE.
	 */
	private static JComponent getBoolean(Object value, boolean editable) {
		JComboBox<Object> jco = new JComboBox<Object>(new Object[] { Boolean.TRUE, Boolean.FALSE});
		if (value != null) 
			if (value instanceof Boolean) {
				jco.setSelectedItem(value);
			} else {
				String s = value.toString().toUpperCase();
				jco.setSelectedItem(Boolean.valueOf(s));
			}
		jco.setEditable(editable);
		return jco;
	}

}
