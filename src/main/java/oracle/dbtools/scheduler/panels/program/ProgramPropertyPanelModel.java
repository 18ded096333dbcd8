/*
 * Holds the editable definition of a program (name, owner, type, action, run limits and an ordered
 * argument list) and announces each change as a named PropertyChangeEvent to registered listeners.
 * Data enters from JDBC result sets through the public loaders ending in FromResultSet, which are
 * also exposed as reflective Method constants, and leaves through the getters and the events. The
 * program type decides which of three action fields is the live action and which argument list the
 * argument methods work on, so the type must be set before the action or the arguments. Each
 * argument is an inner object whose position is its index in that active list.
 */
package oracle.dbtools.scheduler.panels.program;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class ProgramPropertyPanelModel {

	/**
	 * The three values program_type is compared against; the setters and getProgram_action compare
	 * ignoring case, but setModelFromResultSet and setProgArgsFromResultSet use exact equals, so a
	 * loaded type must arrive in upper case to trigger their branches.
	 */
	public static final String PROG_TYPE_STORED_PROCEDURE = "STORED_PROCEDURE";
	public static final String PROG_TYPE_PLSQL_BLOCK = "PLSQL_BLOCK";
	public static final String PROG_TYPE_EXECUTABLE = "EXECUTABLE";

	/**
	 * Each name serves as an event property name and, upper-cased, as a result set column label,
	 * e.g. MAX_RUN_DURATION reads column "MAX_RUN_DURATION".
	 */
	public static final String OWNER = "owner";
	public static final String PROGRAM_NAME = "program_name";
	public static final String COMMENTS = "comments";
	public static final String PROGRAM_TYPE = "program_type";
	public static final String ENABLED = "enabled";
	public static final String DETACHED = "detached";
	public static final String SCHEDULE_LIMIT = "schedule_limit";
	public static final String PRIORITY = "priority";
	public static final String WEIGHT = "weight";
	public static final String MAX_RUNS = "max_runs";
	public static final String MAX_FAILURES = "max_failures";
	public static final String MAX_RUN_DURATION = "max_run_duration";
	public static final String PROGRAM_ACTION = "program_action";
	public static final String ORIGINAL_NUMBER_OF_ARGUMENTS = "original_number_of_arguments";
	public static final String NUMBER_OF_ARGUMENTS = "number_of_arguments";
	public static final String ARGUMENT_ADDED = "argument_added";
	public static final String ARGUMENT_DELETED = "argument_deleted";
	public static final String ARGUMENT_CLEARED = "argument_cleared";
	public static final String NLS_ENV = "nls_env";

	public static final String PROGRAM_NAME_VALID_MSG = "program_namevalidmsg";
	public static final String COMMENTS_VALID_MSG = "commentsvalidmsg";
	public static final String SCHEMA_LIST="schemaList";
	public static final String PROCEDURE_LIST="procedureList";
	
	// Program Actions
	public static final String PLSQL_BLOCK = "plsql_block";
	
	public static final String EXECUTABLE_PATH = "executable_path";
	public static final String EXECUTABLE_ARGUMENTS = "executable_arguments";
	public static final String STORED_PROCEDURE = "stored_procedure";
	public static final String STORED_PROCEDURE_SCHEMA = "stored_procedure_schema";
	public static final String STORED_PROCEDURE_NAME = "stored_procedure_name";
	public static final String STORED_PROC_ARGUMENTS = "stored_proc_arguments";
	

	public static final String ARGUMENT_POSITION = "argument_position";
	public static final String ARGUMENT_NAME = "argument_name";
	public static final String ARGUMENT_TYPE = "argument_type";
	public static final String DEFAULT_VALUE = "default_value";
	public static final String OUT_ARGUMENT = "out_argument";
	
	/**
	 * Reflective handles to the public single-ResultSet loaders, resolved once at class
	 * initialisation; a failed lookup leaves the constant null, so callers have to check before
	 * invoking.
	 */
	public static final Method SCHEMA_LIST_UPDATE_METHOD; 
	public static final Method MODEL_UPDATE_METHOD; 
	public static final Method SCHEMA_UPDATE_METHOD; 
	public static final Method PROG_ARGS_UPDATE_METHOD; 
	public static final Method PROCEDURES_UPDATE_METHOD; 
	static {
		Method method;
		try {
			method = ProgramPropertyPanelModel.class.getMethod("setModelFromResultSet", ResultSet.class);
		} catch (Exception exc) {
			method = null;
		}
		MODEL_UPDATE_METHOD = method;
		try {
			method = ProgramPropertyPanelModel.class.getMethod("setSchemaNameListFromResultSet", ResultSet.class);
		} catch (Exception exc) {
			method = null;
		}
		SCHEMA_LIST_UPDATE_METHOD = method;
		try {
			method = ProgramPropertyPanelModel.class.getMethod("setSchemaFromResultSet", ResultSet.class);
		} catch (Exception exc) {
			method = null;
		}
		SCHEMA_UPDATE_METHOD = method;
		try {
			method = ProgramPropertyPanelModel.class.getMethod("setProgArgsFromResultSet", ResultSet.class);
		} catch (Exception exc) {
			method = null;
		}
		PROG_ARGS_UPDATE_METHOD = method;
		try {
			method = ProgramPropertyPanelModel.class.getMethod("setProceduresListFromResultSet", ResultSet.class);
		} catch (Exception exc) {
			method = null;
		}
		PROCEDURES_UPDATE_METHOD = method;
	}
	
	public static final Method PROCEDURE_ARGUMENTS_UPDATE_METHOD; 
	static {
		Method method;
		try {
			method = ProgramPropertyPanelModel.class.getMethod("setProcedureArgumentsFromResultSet", ResultSet.class);
		} catch (Exception exc) {
			method = null;
		}
		PROCEDURE_ARGUMENTS_UPDATE_METHOD = method;
	}
	
	/**
	 * One support object per instance, so listeners on a copy never see events from the source
	 * model; transient keeps it out of serialized state.
	 */
	private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	
	private String program_name;
	private String owner;
	private String comments;
	
	
	private Boolean enabled;
	private Boolean detached;
	private Integer schedule_limit;
	private Integer priority;
	private Integer weight;
	private Integer max_runs;
	private Integer max_failures;
	private Long max_run_duration;	
	private String nls_env;
	
	private String program_type;
	
	/**
	 * Not a list of its own but an alias to whichever list setProgram_type selected; it stays null
	 * until a recognised type is set.
	 */
	private List<ProgramArgument> program_arguments = null;
	/**
	 * The per-type lists outlive type switches, so changing the type away and back brings the
	 * earlier arguments back.
	 */
	private List<ProgramArgument> storedProcedure_arguments = new Vector<ProgramArgument>();
	private List<ProgramArgument> executable_arguments = new Vector<ProgramArgument>();
	/**
	 * Static and returned as-is by their getters, so these choice lists are shared by every model
	 * instance.
	 */
	private static List<String> executable_argument_types = new Vector<String>();
	private static List<String> inOutList = new Vector<String>();
	
	private String plsql_block;
	private String executablePath;
	private String storedProc; 
	private String program_nameValidMsg;
	private String commentsValidMsg;
	private List<String> schemasList;
	private List<String> proceduresList;

	/**
	 * Argument count as loaded from the NUMBER_OF_ARGUMENTS column, kept apart from the live count
	 * that getNumber_of_arguments reports.
	 */
	private int originalNumberOfArguments = 0;
	
	public static List<String> getExecutable_argument_types() {
		return executable_argument_types;
	}
	static {
		executable_argument_types.add("CHAR");
		executable_argument_types.add("VARCHAR2");
		executable_argument_types.add("NCHAR");
		executable_argument_types.add("NVARCHAR2");
	}
	public static List<String> getInOutList() {
		return inOutList;
	}
	static {
		inOutList.add("IN");
		inOutList.add("OUT");
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}
	/**
	 * PropertyChangeSupport drops the event when old and new values are equal and non-null, so
	 * setting an unchanged value notifies no one.
	 */
	private void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	private int argCount = 1;
	
	public ProgramPropertyPanelModel() {
	}
	
	/**
	 * Builds an independent copy: the argument lists are rebuilt with new ProgramArgument objects
	 * and the name lists are copied into new Vectors, while strings and boxed values are shared.
	 */
	public ProgramPropertyPanelModel(ProgramPropertyPanelModel source) {
		this();
		if(source != null) {
			this.program_name = source.program_name;
			this.owner = source.owner;
			this.comments = source.comments;
			this.enabled = source.enabled;
			this.program_name = source.program_name;
			// Called before the argument lists are filled, which still works because
			// program_arguments aliases this instance's own lists and sees the copies added below.
			setProgram_type(source.program_type);
			this.detached = source.detached;
			this.max_failures = source.max_failures;
			this.max_run_duration = source.max_run_duration;
			this.max_runs = source.max_runs;
			this.weight = source.weight;
			this.argCount = source.argCount;
			this.priority = source.priority;
			this.nls_env = source.nls_env;
			this.schedule_limit = source.schedule_limit;
			this.plsql_block = source.plsql_block;
			this.originalNumberOfArguments = source.originalNumberOfArguments;
			// Created inside this instance, each copied argument is bound to this model, so its
			// setters fire through the copy's support and act on the copy's list; the updated flag
			// starts out false.
			for(ProgramArgument pa : source.executable_arguments) {
				this.executable_arguments.add(new ProgramArgument(pa));
			}
			this.executablePath = source.executablePath;
			for(ProgramArgument pa : source.storedProcedure_arguments) {
				this.storedProcedure_arguments.add(new ProgramArgument(pa));
			}
			this.storedProc = source.storedProc;
			if(source.schemasList != null)
				this.schemasList = new Vector<>(source.schemasList);
			else
				this.schemasList = null;
			if(source.proceduresList != null)
				this.proceduresList = new Vector<>(source.proceduresList);
			else
				this.proceduresList = null;
		}
	}
	
	/**
	 * These readers swallow any Throwable, so a missing column or read failure yields null, 0 or
	 * 0L instead of an exception.
	 */
	private String getStringFromRS(ResultSet rs, String columnName) {
		try {
			return rs.getString(columnName);
		} catch (Throwable e) {
		}
		return null;
	}
	private int getIntFromRS(ResultSet rs, String columnName) {
		try {
			return rs.getInt(columnName);
		} catch (Throwable e) {
		}
		return 0;
	}
	
	private long getLongFromRS(ResultSet rs, String columnName) {
		try {
			return rs.getLong(columnName);
		} catch (Throwable e) {
		}
		return 0l;
	}

/**
 * Reads only the first row, if any; with a null or empty result set the model is left untouched.
 */
public void setModelFromResultSet(ResultSet rs) throws SQLException {
	if(rs != null && rs.next()) {
		setOwner(getStringFromRS(rs, OWNER.toUpperCase()));
		setProgram_name(getStringFromRS(rs, PROGRAM_NAME.toUpperCase()));
		// The type is set before the action because setProgram_action dispatches on the current
		// type.
		setProgram_type(getStringFromRS(rs, PROGRAM_TYPE.toUpperCase()));
		setProgram_action(getStringFromRS(rs, PROGRAM_ACTION.toUpperCase()));
		// A non-null column becomes true only for "true" in any case; any other text gives false,
		// and SQL NULL gives null.
		setEnabled(getStringFromRS(rs, ENABLED.toUpperCase())==null ? null : getStringFromRS(rs, ENABLED.toUpperCase()).equalsIgnoreCase("true"));
		setDetached(getStringFromRS(rs, DETACHED.toUpperCase())==null ? null : getStringFromRS(rs, DETACHED.toUpperCase()).equalsIgnoreCase("true"));
		// JDBC getInt returns 0 for SQL NULL, so these limits are stored as 0 rather than null
		// when the column is empty.
		setSchedule_limit(getIntFromRS(rs, SCHEDULE_LIMIT.toUpperCase()));
		setPriority(getIntFromRS(rs, PRIORITY.toUpperCase()));
		setWeight(getIntFromRS(rs, WEIGHT.toUpperCase()));
		setMax_runs(getIntFromRS(rs, MAX_RUNS.toUpperCase()));
		setMax_failures(getIntFromRS(rs, MAX_FAILURES.toUpperCase()));
		setMax_run_duration(getLongFromRS(rs, MAX_RUN_DURATION.toUpperCase()));
		setNls_env(getStringFromRS(rs, NLS_ENV.toUpperCase()));
		setComments(getStringFromRS(rs, COMMENTS.toUpperCase()));
		setOriginalNumberOfArguments(getIntFromRS(rs, NUMBER_OF_ARGUMENTS.toUpperCase()));
		
		// Blanks the actions and argument lists that do not belong to the loaded type; the lists
		// are cleared directly, so no argument events fire for them.
		String progType = getProgram_type();
		if(progType != null) {
			if(progType.equals(PROG_TYPE_PLSQL_BLOCK)) {
				executable_arguments.clear();
				setExecutablePath(null);
				storedProcedure_arguments.clear();
				setStoredProc(null);
			} else
			if(progType.equals(PROG_TYPE_STORED_PROCEDURE)) {
				executable_arguments.clear();
				setExecutablePath(null);
				setPlsql_block(null);
			} else
			if(progType.equals(PROG_TYPE_EXECUTABLE)) {
				executable_arguments.clear();
				storedProcedure_arguments.clear();
				setPlsql_block(null);
				setStoredProc(null);
			}
		}
	}
}

	/**
	 * The USER column of the first row becomes the owner, which getStoredProcSchema falls back to.
	 */
	public void setSchemaFromResultSet(ResultSet rs) throws SQLException {
		if(rs != null && rs.next())
			setOwner(getStringFromRS(rs, "USER"));
	}

	/**
	 * Replaces the whole schema list with one entry per row, upper-cased so that getStoredProcName
	 * and getStoredProcSchema can match an upper-cased prefix against it; a null result set yields
	 * an empty list.
	 */
	public void setSchemaNameListFromResultSet(ResultSet rs) throws SQLException {
		List<String> schemas = new Vector<String>();
		if(rs != null) {
			while(rs.next())
				schemas.add(getStringFromRS(rs, "USERNAME").toUpperCase());
		}
		setSchemasList(schemas);
	}

	/**
	 * Replaces the active argument list with the rows of the result set for executable and stored
	 * procedure programs; for a PL/SQL block the active list is empty, so nothing is loaded.
	 */
	public void setProgArgsFromResultSet(ResultSet rs) throws SQLException {
		clearProgramArguments();
		if(getProgram_type().equals(PROG_TYPE_EXECUTABLE) 
		|| getProgram_type().equals(PROG_TYPE_STORED_PROCEDURE)) {
			if(rs != null) {
	    		while(rs.next()) {
	    			// Positions arrive 1-based and are stored 0-based: a row with
	    			// ARGUMENT_POSITION "3" targets index 2, and if only one argument exists yet,
	    			// createProgramArgument appends it at index 1 instead.
	    			createProgramArgument(getStringFromRS(rs, "ARGUMENT_NAME"), 
	    					Integer.valueOf(getStringFromRS(rs, "ARGUMENT_POSITION")).intValue() - 1, 
	    					getStringFromRS(rs, ARGUMENT_TYPE.toUpperCase()),
	    					getStringFromRS(rs, DEFAULT_VALUE.toUpperCase()),
	    					getStringFromRS(rs, OUT_ARGUMENT.toUpperCase())==null ? null : getStringFromRS(rs, OUT_ARGUMENT.toUpperCase()).equalsIgnoreCase("TRUE"));
	    		}
	    	}
		} else if(getProgram_type().equals(PROG_TYPE_PLSQL_BLOCK)) {
			// Nothing to do
		}
	}
	
	/**
	 * Replaces the procedure name list with the OBJECT_NAME of each row; a null result set yields
	 * an empty list.
	 */
	public void setProceduresListFromResultSet(ResultSet resultSet) throws SQLException {
		List<String> procedures = new Vector<String>();
		if(resultSet != null) {
			while(resultSet.next())
				procedures.add(getStringFromRS(resultSet, "OBJECT_NAME"));
		}
		setProceduresList(procedures);
	}
	
	/**
	 * Loads procedure parameters into the active list after clearing it, converting the 1-based
	 * POSITION column to a 0-based index.
	 */
	public void setProcedureArgumentsFromResultSet(ResultSet resultSet) throws SQLException {
		clearProgramArguments();
		if(resultSet != null) {
			while(resultSet.next()) {
				String argName = getStringFromRS(resultSet, "ARGUMENT_NAME");
				int pos = getIntFromRS(resultSet, "POSITION") - 1;
				String dataType = getStringFromRS(resultSet, "DATA_TYPE");
				String defaultValue = getStringFromRS(resultSet, "DEFAULT_VALUE");
				String inOut = getStringFromRS(resultSet, "IN_OUT");
				// Only the exact text "OUT", ignoring case, marks an output argument; "IN",
				// "IN/OUT" or null give false.
				boolean isOut = inOut == null ? false : inOut.equalsIgnoreCase("OUT");
				createProgramArgument(argName, pos, dataType, defaultValue, isOut);
			}
		}
	}
	
	public void setProgram_name(String program_name) {
		String tmp = this.program_name;
		this.program_name = program_name;
		firePropertyChange(PROGRAM_NAME, tmp, this.program_name);
	}
	public String getProgram_name() {
		return program_name; 
	}
		
	public void setComments(String comments) {
		String tmp = this.comments;
		this.comments = comments;
		firePropertyChange(COMMENTS, tmp, this.comments);
	}
	public String getComments() {
		return comments;
	}

	public void setOwner(String owner) {
    	String tmp = this.owner;
		this.owner = owner;
		firePropertyChange(OWNER, tmp, this.owner);
	}
	public String getOwner() {
		return owner;
	}

	/**
	 * Stores the given list as-is, without copying, and announces the old and new list under
	 * SCHEMA_LIST.
	 */
	public void setSchemasList(List<String> list) {
		List<String> tmp = this.schemasList;
		this.schemasList = list;
		firePropertyChange(SCHEMA_LIST, tmp, this.schemasList);
	}
	public List<String> getSchemasList() {
		// Never returns null: callers get an empty list before any load and a read-only view
		// afterwards.
		return schemasList==null ? Collections.<String>emptyList() : Collections.unmodifiableList(schemasList);
	}

	public void setProceduresList(List<String> list) {
		List<String> tmp = this.proceduresList;
		this.proceduresList = list;
		firePropertyChange(PROCEDURE_LIST, tmp, this.proceduresList);
	}
	
	public List<String> getProceduresList() {
		return proceduresList==null ? Collections.<String>emptyList() : Collections.unmodifiableList(proceduresList);
	}
		
	public void setProgram_nameValidMsg(String message) {
		String tmp = this.program_nameValidMsg;
		this.program_nameValidMsg = message;
		propertyChangeSupport.firePropertyChange(PROGRAM_NAME_VALID_MSG, tmp, this.program_nameValidMsg);
	}
	public String getProgram_nameValidMsg() {
		return program_nameValidMsg;
	}
	
	public void setCommentsValidMsg(String message) {
		String tmp = this.commentsValidMsg;
		this.commentsValidMsg = message;
		propertyChangeSupport.firePropertyChange(COMMENTS_VALID_MSG, tmp, this.commentsValidMsg);
	}
	public String getCommentsValidMsg() {
		return commentsValidMsg;
	}

	public void setEnabled(Boolean enabled) {
		Boolean tmp = this.enabled;
		this.enabled = enabled;
		propertyChangeSupport.firePropertyChange(ENABLED, tmp, this.enabled);
	}
	/**
	 * A null flag reads as false here, unlike getDetached, which returns the boxed value.
	 */
	public boolean getEnabled() {
		return enabled==null ? false : enabled.booleanValue();
	}

	/**
	 * Switches the live action and the active argument list to the given type and announces both
	 * the type change and the resulting action change.
	 */
	public void setProgram_type(String programType) {
		String tmp = this.program_type;
	
    	// The action is captured before and after the switch, so listeners get PROGRAM_ACTION
    	// moving from the old type's field to the new type's field, e.g. from a PL/SQL block text
    	// to the executable path.
    	String oldAction = getProgram_action();

		this.program_type = programType;
		
    	String newAction = getProgram_action();
    	
    	// The active list becomes an alias of the per-type list, or an immutable empty list for a
    	// PL/SQL block; an unrecognised type leaves the previous list in place.
    	if(programType != null) {
    		if(programType.equalsIgnoreCase(ProgramPropertyPanelModel.PROG_TYPE_EXECUTABLE)) {
    			this.program_arguments = executable_arguments; 
    		} if(programType.equalsIgnoreCase(ProgramPropertyPanelModel.PROG_TYPE_PLSQL_BLOCK)) {
    			this.program_arguments = Collections.emptyList();
    		} if(programType.equalsIgnoreCase(ProgramPropertyPanelModel.PROG_TYPE_STORED_PROCEDURE)) {
    			this.program_arguments = storedProcedure_arguments;
    		}
    	}
    	
		propertyChangeSupport.firePropertyChange(PROGRAM_TYPE, tmp, this.program_type);
		propertyChangeSupport.firePropertyChange(PROGRAM_ACTION, oldAction, newAction);
	}
	public String getProgram_type() {
		return program_type;
	}
	
	/**
	 * Routes the text to the action field of the current type; the type has to be set first, and
	 * an unrecognised type drops the value.
	 */
	public void setProgram_action(String action) {
    	if(getProgram_type().equalsIgnoreCase(PROG_TYPE_EXECUTABLE)) {
    		setExecutablePath(action);
    	} else if(getProgram_type().equalsIgnoreCase(PROG_TYPE_PLSQL_BLOCK)) {
    		setPlsql_block(action);
		} else if(getProgram_type().equalsIgnoreCase(PROG_TYPE_STORED_PROCEDURE)) {
			setStoredProc(action);
		}
	}
	/**
	 * Returns the field that matches the current type, or null when no recognised type is set.
	 */
	public String getProgram_action() {
		if(program_type != null) {
	    	if(program_type.equalsIgnoreCase(PROG_TYPE_EXECUTABLE))
	    		return getExecutablePath();
	    	else	if(program_type.equalsIgnoreCase(PROG_TYPE_PLSQL_BLOCK))
	    		return getPlsql_block();
	    	else	if(program_type.equalsIgnoreCase(PROG_TYPE_STORED_PROCEDURE))
	    		return getStoredProc();
		}
		return null;
	}

	/**
	 * Counts the arguments in the active list, which changes with the program type.
	 */
	public int getNumber_of_arguments() {
		return program_arguments.size();
	}
	
	/**
	 * Adds a new argument to the active list at a 0-based position, then fires ARGUMENT_ADDED with
	 * the argument as the old value and its index as the new value, followed by the size change.
	 */
	public ProgramArgument createProgramArgument(String argument_name, int argument_position, String argument_type, 
											String default_value, Boolean out_argument) {
		ProgramArgument pa = new ProgramArgument();
		int posParam = argument_position;
		pa.argument_name = argument_name;
		pa.argument_type = argument_type;
		pa.default_value = default_value;
		pa.out_argument = out_argument;
		// A position past the end becomes an append: with two arguments, a requested position 5
		// adds at index 2 and reports 2.
		if(argument_position > program_arguments.size()) {
			posParam = program_arguments.size();
			program_arguments.add(pa);
		} else
			program_arguments.add(argument_position,pa); 
			
        propertyChangeSupport.firePropertyChange(ARGUMENT_ADDED, pa, Integer.valueOf(posParam)); 
        propertyChangeSupport.firePropertyChange(NUMBER_OF_ARGUMENTS, program_arguments.size()-1, program_arguments.size());
    	return pa;
	}
	
    /**
     * The position is looked up in the active list, so an argument that is not in it (index -1) is
     * ignored.
     */
    public void removeProgramArgument(ProgramArgument pa) {
    	if(pa != null) {
	    	int pos = pa.getArgument_position();
	    	if(pos >= 0)
	    		removeProgramArgument(pos);
    	}
    }
    
    /**
     * Ignores indexes outside the active list; otherwise fires ARGUMENT_DELETED with the removed
     * argument and its former index, then the size change.
     */
    public void removeProgramArgument(int pos) {
    	if(pos >= 0 && pos < program_arguments.size()) {
    		int oldSize = program_arguments.size();
    		ProgramArgument a = program_arguments.remove(pos);
    		propertyChangeSupport.firePropertyChange(ARGUMENT_DELETED, a, Integer.valueOf(pos));
    		propertyChangeSupport.firePropertyChange(NUMBER_OF_ARGUMENTS, oldSize, program_arguments.size());
    	}
    }

    /**
     * Does nothing on an empty list; ARGUMENT_CLEARED carries a null old value so it is never
     * suppressed, and its new value is the now-empty list itself.
     */
    public void clearProgramArguments() {
    	if(program_arguments.size() > 0) {
    		int oldSize = program_arguments.size();
    		program_arguments.clear();
    		propertyChangeSupport.firePropertyChange(ARGUMENT_CLEARED, null, program_arguments);
    		propertyChangeSupport.firePropertyChange(NUMBER_OF_ARGUMENTS, oldSize, 0);
    	}
    }
    
   /**
    * Returns the live list, so changes made through it bypass the argument events.
    */
   public List<ProgramArgument> getProgramArguments() {
	   return program_arguments;
   }

	public void setDetached(Boolean detached) {
		Boolean tmp = this.detached;
		this.detached = detached;
		propertyChangeSupport.firePropertyChange(DETACHED, tmp, this.detached);
	}
	public Boolean getDetached() {
		return detached;
	}

    public void setSchedule_limit(Integer schedule_limit) {
    	Integer tmp = this.schedule_limit;
    	this.schedule_limit = schedule_limit;
		propertyChangeSupport.firePropertyChange(SCHEDULE_LIMIT, tmp, this.schedule_limit);
	}
	public Integer getSchedule_limit() {
		return schedule_limit;
	}

	public void setPriority(Integer priority) {
    	Integer tmp = this.priority;
		this.priority = priority;
		propertyChangeSupport.firePropertyChange(PRIORITY, tmp, this.priority);
	}
	public Integer getPriority() {
		return priority;
	}
	
	public void setWeight(Integer weight) {
    	Integer tmp = this.weight;
		this.weight = weight;
		propertyChangeSupport.firePropertyChange(WEIGHT, tmp, this.weight);
	}
	public Integer getWeight() {
		return weight;
	}

	public void setMax_runs(Integer max_runs) {
    	Integer tmp = this.max_runs;
		this.max_runs = max_runs;
		propertyChangeSupport.firePropertyChange(MAX_RUNS, tmp, this.max_runs);
	}
	public Integer getMax_runs() {
		return max_runs;
	}

	public void setMax_failures(Integer max_failures) {
		Integer tmp = this.max_failures;
		this.max_failures = max_failures;
		propertyChangeSupport.firePropertyChange(MAX_FAILURES, tmp, this.max_failures);
	}
	public Integer getMax_failures() {
		return max_failures;
	}

	public void setMax_run_duration(Long max_run_duration) {
		Long tmp = this.max_run_duration;
		this.max_run_duration = max_run_duration;
		propertyChangeSupport.firePropertyChange(MAX_RUN_DURATION, tmp, this.max_run_duration);
	}
	public Long getMax_run_duration() {
		return max_run_duration;
	}

	public void setNls_env(String nls_env) {
		String tmp = this.nls_env;
		this.nls_env = nls_env;
		propertyChangeSupport.firePropertyChange(NLS_ENV, tmp, this.nls_env);
	}
	public String getNls_env() {
		return nls_env;
	}
	
	/**
	 * STORED_PROCEDURE always fires; PROGRAM_ACTION fires as well while the type is unset or is
	 * stored procedure, so listeners tracking the action follow this field only in those cases.
	 */
	public void setStoredProc(String storedProc) {
		String tmp = this.storedProc;
		this.storedProc = storedProc;
		propertyChangeSupport.firePropertyChange(STORED_PROCEDURE, tmp, this.storedProc);
		if(this.getProgram_type()==null || this.getProgram_type().equalsIgnoreCase(PROG_TYPE_STORED_PROCEDURE))
			propertyChangeSupport.firePropertyChange(PROGRAM_ACTION, tmp, this.storedProc);
		
	}
	public String getStoredProc() {
		return storedProc;
	}

	/**
	 * Rebuilds the qualified name from the current schema and the new name; with owner "SCOTT" and
	 * no procedure yet, the name "P" gives "SCOTT.P", and with no owner it gives just "P".
	 */
	public void setStoredProcName(String name) {
		String tmp = getStoredProcName();
		
		String s = getStoredProcSchema();
		String a = s==null ? "" : s + ".";
		s = name==null ? "" : name;
		setStoredProc(a + s);

		this.propertyChangeSupport.firePropertyChange(
				STORED_PROCEDURE_NAME, tmp, name);
	}
	/**
	 * Splits at the first dot only when the prefix, upper-cased, is a known schema: with HR in the
	 * schema list, "hr.PAY_PKG.CALC" gives "PAY_PKG.CALC", while "PAY_PKG.CALC" with no such
	 * schema is returned whole, and "HR." gives null.
	 */
	public String getStoredProcName() {
		String n = null;
		if (this.storedProc!=null) {
			int p = this.storedProc.indexOf('.');
			if (p>=0) {
				String schema = this.storedProc.substring(0, p);
				// The prefix only counts as a schema if it is a known schema name,
				// otherwise a name like 'package.pkg_method' would be split up
				schema = schema.toUpperCase();
				if (getSchemasList().contains(schema)) {
					if (p+1 < this.storedProc.length())
						n = this.storedProc.substring(p+1);
				}
				else {
					n = this.storedProc; // not qualified by a known schema, e.g. "pkg.pkg_method"
				}
			} else {
				n = this.storedProc;
			}
		}
		return n;
	}

	/**
	 * Keeps the current procedure name and puts the new schema in front of it; a null schema
	 * leaves the name unqualified.
	 */
	public void setStoredProcSchema(String schema) {
		String tmp = getStoredProcSchema();

		String n = getStoredProcName();
		String s = schema==null ? "" : schema + ".";
		n = n==null ? "" : n;
		setStoredProc(s + n);

		this.propertyChangeSupport.firePropertyChange(
				STORED_PROCEDURE_SCHEMA, tmp, schema);
	}
	/**
	 * Falls back to the owner unless the text before the first dot is a known schema, in which
	 * case that prefix is returned upper-cased.
	 */
	public String getStoredProcSchema() {
		String schema = getOwner(); // default
		if (this.storedProc!=null) {
			int p = this.storedProc.indexOf('.');
			if (p>=0) {
				String s = this.storedProc.substring(0, p);
				// The prefix only counts as a schema if it is a known schema name,
				// otherwise a name like 'package.pkg_method' would be split up
				s = s.toUpperCase();
				if (getSchemasList().contains(s)) {
					schema = s;
				}
			}
		}
		return schema;
	}

	/**
	 * Same pattern as setStoredProc: PROGRAM_ACTION fires only while the type is unset or is
	 * executable.
	 */
	public void setExecutablePath(String executablePath) {
		String tmp = this.executablePath;
		this.executablePath = executablePath;
		propertyChangeSupport.firePropertyChange(EXECUTABLE_PATH, tmp, this.executablePath);
		if(this.getProgram_type()==null || this.getProgram_type().equalsIgnoreCase(PROG_TYPE_EXECUTABLE)) 
			propertyChangeSupport.firePropertyChange(PROGRAM_ACTION, tmp, this.executablePath);
	}
	public String getExecutablePath() {
		return executablePath;
	}

	/**
	 * Same pattern as setStoredProc: PROGRAM_ACTION fires only while the type is unset or is
	 * PL/SQL block.
	 */
	public void setPlsql_block(String plsql_block) {
		String tmp = this.plsql_block; 
		this.plsql_block = plsql_block;
		propertyChangeSupport.firePropertyChange(PLSQL_BLOCK, tmp, this.plsql_block);
		if(this.getProgram_type()==null || this.getProgram_type().equalsIgnoreCase(PROG_TYPE_PLSQL_BLOCK)) 
			propertyChangeSupport.firePropertyChange(PROGRAM_ACTION, tmp, this.plsql_block);
	}
	public String getPlsql_block() {
		return plsql_block;
	}
	
	/**
	 * Delegates the move to the argument; a null argument is ignored.
	 */
	public void setArgumentPosition(ProgramArgument arg, int position) {
		if(arg != null)
			arg.setArgument_position(position);
	}
	
	public List<ProgramArgument> getExecutableArguments() {
		return executable_arguments;
	}
	
	public List<ProgramArgument> getstoredProcedureArguments() {
		return storedProcedure_arguments;
	}

	/**
	 * An empty name is stored as null; the name itself must not be null.
	 */
	void setArgumentName(ProgramArgument arg, String name) {
		if(arg != null) {
			if(name.length()==0)
				arg.setArgument_name(null);
			else
				arg.setArgument_name(name);
		}
	}
	
	/**
	 * A null type leaves the current type unchanged instead of clearing it.
	 */
	void setArgumentType(ProgramArgument arg, String type) {
		if(arg != null) {
			if(type!=null)
				arg.setArgument_type(type);
		}
	}
	
	/**
	 * An empty default is stored as null; the default itself must not be null.
	 */
	void setArgumentDefault(ProgramArgument arg, String def) {
		if(arg != null) {
			if(def.length()==0)
				arg.setDefault_value(null);
			else
				arg.setDefault_value(def);
		}
	}
	
	void setArgumentInOut(ProgramArgument arg, boolean out) { 
		if(arg != null) {
			arg.setOut_argument(out);
		}
	}
	/**
	 * Records the loaded argument count and announces it; as with every setter, an equal value
	 * fires no event.
	 */
	public void setOriginalNumberOfArguments(int originalNumberOfArguments) {
		int tmp = this.originalNumberOfArguments;
		this.originalNumberOfArguments = originalNumberOfArguments;
		propertyChangeSupport.firePropertyChange(ORIGINAL_NUMBER_OF_ARGUMENTS, tmp, this.originalNumberOfArguments);
	}
	public int getOriginalNumberOfArguments() {
		return originalNumberOfArguments;
	}
	
	
    /**
     * Inner class, so every argument uses the enclosing model's active list and event support; its
     * position is never stored but derived from that list.
     */
    public class ProgramArgument {
    	String argument_name = null;
    	String argument_type;
    	String default_value;
    	Boolean out_argument = Boolean.FALSE;
    	
    	/**
    	 * Set by every setter and by moves, and cleared only through setUpdated, so it marks
    	 * arguments changed since the caller last reset it.
    	 */
    	boolean updated = false;

    	public ProgramArgument() {}
       	/**
       	 * Copies the values but not the updated flag or a position; the copy belongs to whichever
       	 * model instance creates it.
       	 */
       	public ProgramArgument(ProgramArgument pa) {
       		this.argument_name = pa.argument_name;
       		this.argument_type = pa.argument_type;
       		this.default_value = pa.default_value;
       		this.out_argument = pa.out_argument;
       	}


    	/**
    	 * Moves this argument within the active list and flags each argument whose index changed:
    	 * in [A,B,C,D], moving D to 1 gives [A,D,B,C] and flags indexes 1 to 3; a target out of
    	 * range is ignored.
    	 */
    	public void setArgument_position(int position) {
    		if(getArgument_position()==position)
    			return;
    		if(position >= 0 && position < getNumber_of_arguments()) {
    			updated = true;
    			int delPos = getArgument_position();
    			program_arguments.remove(delPos);
    			program_arguments.add(position, this);
    			int from = Math.min(position, delPos);
    			int to = Math.max(position, delPos);
    			for(int i=from; i <= to; i++)
    				program_arguments.get(i).updated = true;
				propertyChangeSupport.firePropertyChange(ARGUMENT_POSITION, delPos, getArgument_position());
    		}
    	}
    	/**
    	 * The index of this argument in the active list, or -1 when it is not in that list, for
    	 * example after a type switch.
    	 */
    	public int getArgument_position() {
    		return program_arguments.indexOf(this);
    	}
    	
		/**
		 * Like the other setters here, marks the argument updated before firing, even if the value
		 * is unchanged.
		 */
		public void setArgument_name(String argument_name) {
			updated = true;
			String tmp = this.argument_name;
    		this.argument_name = argument_name;
			propertyChangeSupport.firePropertyChange(ARGUMENT_NAME, tmp, argument_name);
		}
		public String getArgument_name() {
			return argument_name;
		}
		
		public void setArgument_type(String argument_type) {
			updated = true;
			String tmp = this.argument_type;
    		this.argument_type = argument_type;
			propertyChangeSupport.firePropertyChange(ARGUMENT_TYPE, tmp, argument_type);
		}
		public String getArgument_type() {
			return argument_type;
		}
		
		public void setDefault_value(String default_value) {
			updated = true;
			String tmp = this.default_value;
    		this.default_value = default_value;
			propertyChangeSupport.firePropertyChange(DEFAULT_VALUE, tmp, default_value);
		}
		public String getDefault_value() {
			return default_value;
		}
	
		public void setOut_argument(Boolean out_argument) {
			updated = true;
			Boolean tmp = this.out_argument;
			this.out_argument = out_argument;
			propertyChangeSupport.firePropertyChange(OUT_ARGUMENT, tmp, out_argument);
		}
		public Boolean isOut_argument() {
			return out_argument;
		}
		
		public String toString()  {
			return "ARG[" + argument_name + "," + argument_type + "," + default_value + "," + out_argument +  "]";
		}
		/**
		 * The only way to clear the updated flag set by the other setters and by moves.
		 */
		public void setUpdated(boolean updated) {
			this.updated = updated;
		}
		public boolean isUpdated() {
			return updated;
		}
    }

}
