/*
 * Holds the editable properties of a scheduler job class, together with the choice lists for
 * resource consumer group and service. Each change is announced through PropertyChangeSupport
 * under the string constants below. Each setter stores the value first and then fires, so a
 * registered JobClassPropertyPanelModelChangeListener can record which properties were touched.
 * The static block resolves the three public ResultSet readers as Method constants, and
 * JobClassPropertyPanelDBTask calls them reflectively after its query; the lookup strings must
 * therefore match those method names and their single ResultSet parameter. The copy constructor
 * and quotedForTemplate produce detached copies with no listeners.
 */
package oracle.dbtools.scheduler.panels.jobclass;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class JobClassPropertyPanelModel {
    public static enum LoggingLevel {
       FULL, RUNS, OFF};
    
    /**
     * A new support object is created per instance, so copies made by the copy constructor start
     * with no listeners.
     */
    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    /*
     * Property change names
     */
    public static final String NAME = "name";
    public static final String COMMENTS = "comments";
    public static final String LOGGING_LEVEL = "logging_level";
    public static final String LOG_HISTORY = "log_history";
    public static final String RESOURCE_CONSUMER_GROUP = "resource_consumer_group";
    public static final String SERVICE = "service";

    /**
     * These events carry validation messages rather than job class attributes.
     */
    public static final String NAME_VALID_MSG = "namevalidmsg";
    public static final String LOG_HISTORY_VALID_MSG = "log_historyvalidmsg";

    public static final String RESOURCE_CONSUMER_GROUP_LIST = "ResourceConsumerGroupList";
    public static final String SERVICE_NAME_LIST = "ServiceNameList";
    
    public static final Method RESOURCE_CONSUMER_GROUP_LIST_UPDATE_METHOD;
    public static final Method SERVICE_NAME_LIST_UPDATE_METHOD;
    public static final Method MODEL_UPDATE_METHOD;
    
    static {
        // Each lookup swallows its exception, so a renamed method leaves its constant null. The
        // task only notices this when it calls invoke.
        Method mt = null;
        try {
            mt = JobClassPropertyPanelModel.class.getMethod("setModelFromResultSet", new Class[] { ResultSet.class });
        } catch (Exception e) {
        }
        MODEL_UPDATE_METHOD = mt;
        // Reset so that a failed lookup cannot leave the previous method in the next constant.
        mt = null;
        try {
            mt = JobClassPropertyPanelModel.class.getMethod("setResourceConsumerGroupListFromResultSet", new Class[] { ResultSet.class });
        } catch (Exception e) {
        }
        RESOURCE_CONSUMER_GROUP_LIST_UPDATE_METHOD = mt;
        
        mt = null;
        try {
            mt = JobClassPropertyPanelModel.class.getMethod("setServiceNameListFromResultSet", new Class[] { ResultSet.class });
        } catch (Exception e) {
        }
        SERVICE_NAME_LIST_UPDATE_METHOD = mt;   
    }

    private String name;
    private String comments;
    private LoggingLevel logging_Level;
    private Integer log_History;
    private String resource_consumer_group;
    private String service;
    private String nameValidMsg;
    private String log_HistoryValidMsg;

    private List<String> resource_consumer_groupList;
    private List<String> serviceList;

    
    public  JobClassPropertyPanelModel() {        
    }
    /**
     * The two lists are copied into new Vectors, so editing a copy's list leaves the original
     * unchanged. nameValidMsg and log_HistoryValidMsg are not copied, and a null source gives an
     * empty model.
     */
    public  JobClassPropertyPanelModel(JobClassPropertyPanelModel model) {        
        this();
        if (model != null) {
            this.name = model.name;
            this.comments = model.comments;
            this.logging_Level = model.logging_Level;
            this.log_History = model.log_History; 
            this.resource_consumer_group = model.resource_consumer_group;
            this.service = model.service;

            if (model.resource_consumer_groupList != null) {
                this.resource_consumer_groupList = new Vector<String>(model.resource_consumer_groupList);
            } else {
                this.resource_consumer_groupList = null;
            }
            
            if (model.serviceList != null) {
                this.serviceList = new Vector<String>(model.serviceList);
            } else {
                this.serviceList = null;
            }
        }
    }
    /**
     * A copy for the statement templates: its comments have every single quote doubled, so they
     * can stand inside a quoted SQL literal.
     */
    public JobClassPropertyPanelModel quotedForTemplate() {
        JobClassPropertyPanelModel quoted = new JobClassPropertyPanelModel(this);
        // Assigned directly, so no event fires. replaceAll treats the single quote literally here,
        // so "it's" becomes "it''s", and null stays null.
        quoted.comments = comments == null ? null : comments.replaceAll("'", "''");
        return quoted;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Reads the NAME column of every row. No rows gives an empty list, not null. Because Vector
     * equality compares elements, a reload with the same names fires no event.
     */
    public void setServiceNameListFromResultSet(ResultSet rs) throws SQLException {
        List<String> l = new Vector<String>();
        while (rs.next()) {
            String s = rs.getString("NAME");
            l.add(s);        
        }
        setServiceList(l);
    }

    /**
     * Same pattern as the service list, reading the CONSUMER_GROUP column.
     */
    public void setResourceConsumerGroupListFromResultSet(ResultSet rs) throws SQLException {
        List<String> l = new Vector<String>();
        while (rs.next()) {
            String s = rs.getString("CONSUMER_GROUP");
            l.add(s);        
        }
        setResource_consumer_groupList(l);
    }    
    
    /**
     * Only the first row is read, and an empty result leaves the model untouched. The setters fire
     * in this order, one event per changed field.
     */
    public void setModelFromResultSet(ResultSet rs) throws SQLException {
        if (rs.next()) {
            setName(rs.getString("JOB_CLASS_NAME"));
            setResource_consumer_group(rs.getString("RESOURCE_CONSUMER_GROUP"));
            setService(rs.getString("SERVICE"));
            // JDBC getInt returns 0 for SQL NULL, so a missing history is stored as 0, not null.
            setLog_history(rs.getInt("LOG_HISTORY"));
            setComments(rs.getString("COMMENTS"));
            LoggingLevel level;
            try {
                // valueOf is case-sensitive and rejects null. "FULL" maps to FULL, while null,
                // "full" or any unknown text falls back to OFF.
                level = LoggingLevel.valueOf(rs.getString("LOGGING_LEVEL"));
            } catch (Exception e) {
                level = JobClassPropertyPanelModel.LoggingLevel.OFF;
            }            
            setLogging_level(level);            
        }
    }    
    
    /**
     * PropertyChangeSupport fires nothing when the old and new values are equal and non-null, so
     * setting the same name again reports no change. The setters below follow the same rule.
     */
    public void setName(String value) {
        String oldValue = this.name;
        this.name = value;
        propertyChangeSupport.firePropertyChange(NAME, oldValue, value);
    }

    public String getName() {
        return name;
    }
    
    public void setComments(String value) {
        String oldValue = this.comments;
        this.comments = value;
        propertyChangeSupport.firePropertyChange(COMMENTS, oldValue, value);
    }

    public String getComments() {
        return comments;
    }
    
    public void setLogging_level(LoggingLevel value) {
        LoggingLevel oldValue = this.logging_Level;
        this.logging_Level = value;
        propertyChangeSupport.firePropertyChange(LOGGING_LEVEL, oldValue, value);
    }

    public LoggingLevel getLogging_level() {
        return logging_Level;
    }
    
    public void setLog_history(Integer value) {
        Integer oldValue = this.log_History;
        this.log_History = value;
        propertyChangeSupport.firePropertyChange(LOG_HISTORY, oldValue, value);
    }

    public Integer getLog_history() {
        return log_History;
    }
    
    public void setResource_consumer_group(String value) {
        String oldValue = this.resource_consumer_group;
        this.resource_consumer_group = value;
        propertyChangeSupport.firePropertyChange(RESOURCE_CONSUMER_GROUP, oldValue, value);
    }

    public String getResource_consumer_group() {
        return resource_consumer_group;
    }    

    /**
     * The caller's list is stored as given, not copied.
     */
    public void setResource_consumer_groupList(List<String> value) {
        List<String> oldValue = this.resource_consumer_groupList;
        this.resource_consumer_groupList = value;
        propertyChangeSupport.firePropertyChange(RESOURCE_CONSUMER_GROUP_LIST, oldValue, value);
    }
    
    /**
     * Callers get a read-only view, and an unset list comes back empty. A null list and an empty
     * list therefore look the same to callers.
     */
    public List<String> getResource_consumer_groupList() {
        if (resource_consumer_groupList != null) {
            return Collections.unmodifiableList(resource_consumer_groupList);
        } else {
            return Collections.emptyList();
        }
    }
        
    public void setService(String value) {
        String oldValue = this.service;
        this.service = value;
        propertyChangeSupport.firePropertyChange(SERVICE, oldValue,  value);
    }

    public String getService() {
        return service;
    }
    
    public void setServiceList(List<String> value) {
        List<String> oldValue = this.serviceList;
        this.serviceList = value;
        propertyChangeSupport.firePropertyChange(SERVICE_NAME_LIST, oldValue, value);
    }

    public List<String> getServiceList() {
        if (serviceList != null) {
            return Collections.unmodifiableList(serviceList);
        } else {
            return Collections.emptyList();
        }
    }
    
    /**
     * Validation messages also fire events, so a change listener records them as changes too.
     */
    public void setNameValidMsg(String value) {
        String oldValue = this.nameValidMsg;
        this.nameValidMsg = value;
        propertyChangeSupport.firePropertyChange(NAME_VALID_MSG, oldValue, value);
    }

    public String getNameValidMsg() {
        return nameValidMsg;
    }

    public void setLog_HistoryValidMsg(String value) {
        String oldValue = this.log_HistoryValidMsg;
        this.log_HistoryValidMsg = value;
        propertyChangeSupport.firePropertyChange(LOG_HISTORY_VALID_MSG, oldValue, value);
    }

    public String getLog_HistoryValidMsg() {
        return log_HistoryValidMsg;
    }
}
