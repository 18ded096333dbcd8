/*
 * Renders named StringTemplate templates into text, choosing the template group that best matches
 * a database version. A single lazily built instance registers a classpath group loader and the
 * angle-bracket lexer once. Callers then pass one of the name constants and an attribute map to
 * generate, either with a version string or through a connection name or Connection that yields
 * one. Versions map to groups named DBMS_SCHEDULER plus underscored version parts, falling back to
 * shorter versions and finally to the plain base group, and every loaded group is cached in one
 * shared map. The rendering methods log any Throwable they catch at SEVERE level instead of
 * throwing it.
 */
package oracle.dbtools.scheduler.generator;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.editors.jobclass.JobClassEditor;
import oracle.javatools.db.DBException;

import org.antlr.stringtemplate.CommonGroupLoader;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

public class DBMSSchedulerCodeGenerator{
	/**
	 * Set once under the class lock, and volatile so that a thread reading it outside the lock
	 * sees a fully constructed instance.
	 */
	private static volatile DBMSSchedulerCodeGenerator _instance;
	/**
	 * Each name constant below is a template name within a group and is passed as templateName to
	 * generate or getTemplate, so its string must match a template defined in the group files.
	 */
	public static final String JOB_CLASS_CREATE = "JOB_CLASS_CREATE";
	public static final String JOB_CLASS_CREATE_LIKE = "JOB_CLASS_CREATE_LIKE";
	public static final String JOB_CLASS_UPDATE = "JOB_CLASS_UPDATE";
	public static final String JOB_CLASS_RESOURCE_CONSUMER_LIST = "JOB_CLASS_RESOURCE_CONSUMER_LIST";
	public static final String JOB_CLASS_SERVICE_NAMES_LIST = "JOB_CLASS_SERVICE_NAMES_LIST";
	public static final String JOB_CLASS_MODEL_UPDATE = "JOB_CLASS_MODEL_UPDATE";
	public static final String JOB_CLASS_MODEL_UPDATE_LIKE = "JOB_CLASS_MODEL_UPDATE_LIKE";
	public static final String JOB_CLASS_NAMES = "JOB_CLASS_NAMES";
	public static final String JOB_CLASS_DATA = "JOB_CLASS_DATA";

	public static final String CHAIN_LIST = "CHAIN_LIST";
	public static final String CHAIN_UPDATE = "CHAIN_UPDATE";
	public static final String CHAIN_CREATE = "CHAIN_CREATE";
	public static final String ENABLE_DISABLE = "ENABLE_DISABLE";

	public static final String CREDENTIAL_LIST = "CREDENTIAL_LIST";
	public static final String CREDENTIAL_CREATE = "CREDENTIAL_CREATE";
	public static final String CREDENTIAL_CREATE_LIKE = "CREDENTIAL_CREATE_LIKE";
	public static final String CREDENTIAL_UPDATE = "CREDENTIAL_UPDATE";
	public static final String CREDENTIAL_MODEL_UPDATE = "CREDENTIAL_MODEL_UPDATE";
	public static final String CREDENTIAL_DATA = "CREDENTIAL_DATA";
	public static final String CREDENTIAL_MODEL_UPDATE_LIKE = "CREDENTIAL_MODEL_UPDATE_LIKE";

	public static final String JOB_LIST = "JOB_LIST";
	public static final String JOB_UPDATE = "JOB_UPDATE";
	public static final String JOB_UPDATE_BASIC = "JOB_UPDATE_BASIC";
	public static final String JOB_UPDATE_PROG_SCHED = "JOB_UPDATE_PROG_SCHED";
	public static final String JOB_UPDATE_PROG_INLINE_SCHED = "JOB_UPDATE_PROG_INLINE_SCHED";
	public static final String JOB_UPDATE_INLINE_PROG_SCHED = "JOB_UPDATE_INLINE_PROG_SCHED";
	public static final String JOB_UPDATE_PROG_EVENT = "JOB_UPDATE_PROG_EVENT";
	public static final String JOB_UPDATE_INLINE_PROG_EVENT = "JOB_UPDATE_INLINE_PROG_EVENT";
	public static final String JOB_CREATE = "JOB_CREATE";
	public static final String JOB_CREATE_LIKE = "JOB_CREATE_LIKE";
	public static final String JOB_DATA = "JOB_DATA";
	public static final String JOB_DROP = "JOB_DROP";
	
	public static final String PROGRAM_CREATE = "PROGRAM_CREATE";
	public static final String PROGRAM_UPDATE = "PROGRAM_UPDATE";
	public static final String PROGRAM_MODEL_UPDATE = "PROGRAM_MODEL_UPDATE";
	public static final String PROGRAM_MODEL_UPDATE_LIKE = "PROGRAM_MODEL_UPDATE_LIKE";
	public static final String PROGRAM_MODEL_PROGRAM_ARGUMENTS = "PROGRAM_MODEL_PROGRAM_ARGUMENTS";
	public static final String PROGRAM_MODEL_PROCEDURES = "PROGRAM_MODEL_PROCEDURES";
	/**
	 * Holds the same string as PROGRAM_MODEL_PROCEDURE_ARGUMENTS, so either constant selects the
	 * same template.
	 */
	public static final String PROGRAM_MODEL_PACKAGE_PROCEDURE_ARGUMENTS = "PROGRAM_MODEL_PROCEDURE_ARGUMENTS";
	public static final String PROGRAM_MODEL_PROCEDURE_ARGUMENTS = "PROGRAM_MODEL_PROCEDURE_ARGUMENTS";

	public static final String SCHEMAS_LIST = "SCHEMAS_LIST";
	public static final String CURRENT_SCHEMA = "CURRENT_SCHEMA";
    public static final String JOB_EDITOR_PROPERTIES = "JOB_EDITOR_PROPERTIES";
	
	/**
	 * Also the prefix of every group name: fetchTemplateGroup loads DBMS_SCHEDULER followed by a
	 * suffix such as _11_2, or by nothing for the base group.
	 */
	public static final String DBMS_SCHEDULER = "DBMS_SCHEDULER";//default group
	
	public static final String DB_DESTINATION_LIST = "DB_DESTINATION_LIST";
	public static final String DB_DESTINATION_UPDATE = "DB_DESTINATION_UPDATE";
	public static final String DB_DESTINATION_CREATE = "DB_DESTINATION_CREATE";
	public static final String DB_DESTINATION_PROPERTIES = "DB_DESTINATION_PROPERTIES";
	public static final String DB_DESTINATION_DATA = "DB_DESTINATION_DATA";
	public static final String CHAIN_DATA = "CHAIN_DATA";

	public static final String CHAIN_STEP_UPDATE = "CHAIN_STEP_UPDATE";
	public static final String CHAIN_RULE_UPDATE = "CHAIN_RULE_UPDATE";

	public static final String SCHEDULE_DATA = "SCHEDULE_DATA";
	public static final String SCHEDULE_CREATE = "SCHEDULE_CREATE";
	public static final String SCHEDULE_UPDATE = "SCHEDULE_UPDATE";
	
	public static final String CHAIN_STEP_CREATE = "CHAIN_STEP_CREATE";
	public static final String CHAIN_EVENT_STEP_CREATE = "CHAIN_EVENT_STEP_CREATE";
	
	public static final String CREATE_SCHEDULE = "CREATE_SCHEDULE";
	public static final String CREATE_EVENT_SCHEDULE = "CREATE_EVENT_SCHEDULE";
	
	public static final String CREATE_JOB = "CREATE_JOB";
	public static final String CREATE_JOB_BASIC = "CREATE_JOB_BASIC";
	public static final String CREATE_JOB_PROG_AND_SCHEDULE = "CREATE_JOB_PROG_AND_SCHEDULE";
	public static final String CREATE_JOB_PROG_AND_INLINE_SCHEDULE = "CREATE_JOB_PROG_AND_INLINE_SCHEDULE";
	public static final String CREATE_JOB_INLINE_PROG_AND_SCHEDULE = "CREATE_JOB_INLINE_PROG_AND_SCHEDULE";
	public static final String CREATE_JOB_INLINE_PROG_AND_EVENT = "CREATE_JOB_INLINE_PROG_AND_EVENT";
	public static final String CREATE_JOB_PROG_AND_EVENT = "CREATE_JOB_PROG_AND_EVENT";
	
	public static final String CHAIN_CREATE_RULE = "CHAIN_CREATE_RULE";
	public static final String RESOURCE_CONSUMER_GROUP_LIST="RESOURCE_CONSUMER_GROUP_LIST";
	public static final String RESOURCE_CONSUMER_GROUP_LIST_WITH_NULL="RESOURCE_CONSUMER_GROUP_LIST_WITH_NULL";
	public static final String SERVICE_LIST = "SERVICE_LIST";
	public static final String SERVICE_LIST_WITH_NULL = "SERVICE_LIST_WITH_NULL";  
	public static final String AGENT_LIST="AGENT_LIST";
	public static final String AGENT_LIST_WITH_NULL="AGENT_LIST_WITH_NULL";
	
	public static final String SELECT_RULE="SELECT_RULE";
	public static final String SELECT_STEP = "SELECT_STEP";
	public static final String CHAIN_RULE_DELETE = "CHAIN_RULE_DELETE";
	public static final String CHAIN_STEP_DELETE = "CHAIN_STEP_DELETE";
	public static final String DESTINATION_LIST_WITH_NULL = "DESTINATION_LIST_WITH_NULL";
	public static final String CREDENTIAL_LIST_WITH_NULL = "CREDENTIAL_LIST_WITH_NULL";
	public static final String PROGRAM_LIST = "PROGRAM_LIST";
	public static final String PROGRAM_LIST_WITH_NULL="PROGRAM_LIST_WITH_NULL"; 
	public static final String JOB_CLASS_LIST="JOB_CLASS_LIST";
	public static final String SCHEDULE_LIST="SCHEDULE_LIST";
	
	public static final String GET_ENABLED = "GET_ENABLED";
	public static final String ENABLE = "ENABLE";
	public static final String DISABLE = "DISABLE";
	
	/**
	 * Shared by both lookup methods and keyed two ways: by the raw version string passed to
	 * getTemplateGroup and by the group-name suffix used in fetchTemplateGroup. Hashtable makes
	 * each single get and put synchronized.
	 */
	private Map<String, StringTemplateGroup> templateGroups = new Hashtable<String, StringTemplateGroup>();
	private DBMSSchedulerCodeGenerator(){
		// The group loader and default lexer are static settings of StringTemplateGroup, so they
		// apply to every group loaded by name in the process and must be set before the first
		// loadGroup call.
		initGroupLoader();
	}
	public static DBMSSchedulerCodeGenerator getInstance(){
		// Double-checked locking: the unlocked check skips synchronization once the instance
		// exists, and the locked re-check stops two threads that both saw null from building two
		// instances.
		if(_instance==null){
			synchronized(DBMSSchedulerCodeGenerator.class){
				if(_instance==null){
					_instance = new DBMSSchedulerCodeGenerator();
				}
			}
		}
		return _instance;
	}
	private void initGroupLoader(){
		try {
			// Group files are looked up under this classpath directory, and the null argument
			// leaves the loader without an error listener.
			StringTemplateGroup.registerGroupLoader(new CommonGroupLoader("oracle/dbtools/scheduler/generator/templates", null));
			// Templates in groups loaded after this use angle-bracket delimiters, as in <name>.
			StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
		} catch (Exception e) {
		}
	}

	 // Tries the most specific version group first, dropping trailing version parts until one loads.
	 private StringTemplateGroup getTemplateGroup(String version)
	    {
	        // A null or empty version skips the version cache and goes straight to the base group.
	        if(version == null || version.length() == 0)
	            return fetchTemplateGroup("");
	        // Fast path without the lock for versions that are already resolved.
	        StringTemplateGroup group = templateGroups.get(version);
	        if(group != null)
	            return group;
	        synchronized(templateGroups)
	        {
	            // Re-checked under the lock so that only one thread runs the search and loads
	            // groups for a given version.
	            group = templateGroups.get(version);
	            if(group == null)
	            {
	                String parts[] = version.split("\\.");
	                for(int length = parts.length; length > 0; length--)
	                {
	                    String groupName = "";
	                    for(int i = 0; i < length; i++)
	                    {
	                        groupName = groupName + "_" + parts[i];
	                    }

	                    group = fetchTemplateGroup(groupName);
	                    if(group != null)
	                        break;
	                }

	                // No versioned group loaded, so the base DBMS_SCHEDULER group is used.
	                if(group == null)
	                    group = fetchTemplateGroup("");
	            }
	            // Caching under the version string lets the next call with the same version skip
	            // the whole search. A null result is not cached, so the search repeats next time.
	            if(group != null)
	                templateGroups.put(version, group);
	        }
	        return group;
	    }

	 private StringTemplateGroup fetchTemplateGroup(String groupName)
	    {
	        StringTemplateGroup group = templateGroups.get(groupName);
	        if(group != null)
	            return group;
	        // This is the same monitor that getTemplateGroup holds, and Java locks are reentrant,
	        // so the nested call from inside that block does not deadlock.
	        synchronized(templateGroups)
	        {
	            group = templateGroups.get(groupName);
	            if(group == null)
	            {
	                // A null result is treated as no such group, which lets getTemplateGroup try
	                // the next shorter name.
	                group = StringTemplateGroup.loadGroup(DBMS_SCHEDULER + groupName);
	                if(group != null)
	                    templateGroups.put(groupName, group);
	            }
	        }
	        return group;
	    }
	 public StringTemplate getTemplate(String version, String templateName){
		 try {
			 StringTemplate stringTemplate=null;
			 StringTemplateGroup sg = getTemplateGroup(version);
			 if (sg==null) {
                 return null;
             }
			 // A new instance of the group's template, so that two renders share no attributes.
			 stringTemplate = sg.getInstanceOf(templateName);
			 if(stringTemplate != null){
				 // Clears any attributes on the instance before it is handed out.
				 stringTemplate.reset();
			 }
			 return stringTemplate;
		} catch (Throwable e1) {
			// The logger is named after JobClassEditor, so these messages appear under that
			// class's logger rather than this one.
			Logger.getLogger(JobClassEditor.class.getName()).log(Level.SEVERE, e1.getLocalizedMessage(), e1);
		}
		return null;
	 }
	 public String generateForConnection(String connectionName,String templateName,Map<String,Object> attrs){
		try {
			// A DBException from looking up the named connection yields null, and nothing is
			// logged.
			return generate(Connections.getInstance().getConnection(connectionName),templateName,attrs);
		} catch (DBException e1) {
			return null;
		}
	 }
	 public String generate(Connection conn, String templateName, Map<String,Object> attrs){
		// The canonical version string taken from the connection is what getTemplateGroup splits
		// on dots to pick the group.
		return generate(DBUtil.getDbVersion(conn).toCanonicalString(),templateName,attrs);
	 }
	 public String generate(String version, String templateName, Map<String,Object> attrs){
		 String genStr=null;
		 try {
			StringTemplate stringTemplate=getTemplate(version, templateName);
			if(stringTemplate!=null){
				// Clears attributes a second time before this call's map is applied. With a null
				// map the template renders with no attributes set.
				stringTemplate.reset();
				if(attrs!=null){
					stringTemplate.setAttributes(attrs);
				}
				// toString does the rendering, substituting the attributes into the template.
				genStr=stringTemplate.toString();
				if(version.startsWith("10")) {
				    genStr=genStr.replaceAll("\r\n", "\n");
				}
			}

		} catch (Throwable e1) {
			Logger.getLogger(JobClassEditor.class.getName()).log(Level.SEVERE, e1.getLocalizedMessage(), e1);
		}
		 return genStr;
	 }
 
	 public String getQuery(String name, String ver)
	    {
	        // Uses the group's own template definition rather than a new instance and renders it
	        // with no attributes, so it suits templates that take none.
	        StringTemplate st = getTemplateGroup(ver).lookupTemplate(name);
	        if(st == null)
	        {
	            return null;
	        } else
	        {
	            return st.toString();
	        }
	    }

}
