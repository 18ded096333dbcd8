/*
 * Holds the attributes of one scheduler database destination for a property panel, along with
 * validation messages and the list of owner schemas. Every setter records the old value and fires
 * a change event through one shared PropertyChangeSupport, so registered listeners follow each
 * edit. Three public Method constants point by reflection at the ResultSet loaders, so callers can
 * invoke them to fill the model from a query result. The copy constructor duplicates the
 * attributes and the schema list, but not the listeners or the validation messages.
 */
package oracle.dbtools.scheduler.panels.dbdestination;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Property-change model of a scheduler database destination.
 */
public class DBDestinationPropertyPanelModel
{
  /**
   * Property names
   */
  public static final String OWNER           = "owner";
  public static final String NAME            = "destination_name";
  public static final String CONNECT_INFO    = "connect_info";
  public static final String AGENT           = "agent";
  public static final String ENABLED         = "enabled";
  public static final String COMMENTS        = "comments";
  public static final String NAME_VALID_MSG  = "namevalidmsg";
  public static final String AGENT_VALID_MSG = "agentvalidmsg";
  public static final String CONNECT_INFO_VALID_MSG = "connect_infovalidmsg";
  public static final String SCHEMA_LIST     = "schemaList";
  
  /**
   * Each constant is resolved once, when the class loads, and is null if the public method cannot
   * be found.
   */
  public static final Method SCHEMA_LIST_UPDATE_METHOD =
    modelUpdate("setSchemaNameListFromResultSet", ResultSet.class);
  public static final Method MODEL_UPDATE_METHOD =
    modelUpdate("setModelFromResultSet", ResultSet.class);
  public static final Method SCHEMA_UPDATE_METHOD =
    modelUpdate("setSchemaFromResultSet", ResultSet.class);
  
  /**
   * Shared by all setters. PropertyChangeSupport sends no event when the old and new values are
   * equal and non-null, so setting the same value again notifies no listeners.
   */
  private transient PropertyChangeSupport propertyChangeSupport =
    new PropertyChangeSupport(this);

  private String owner;
  private String destination_name;
  private String connect_info;
  private String agent;
  private Boolean enabled;
  private String comments;
  private String nameValidMsg;
  private String connectInfoValidMsg;
  private List<String> schemasList;
  

  public DBDestinationPropertyPanelModel()
  {
    super();
  }

  /**
   * The schema list is copied into a new Vector, so later changes to the original's list do not
   * reach the copy. The validation messages start as null, and the copy begins with no listeners.
   */
  public DBDestinationPropertyPanelModel(DBDestinationPropertyPanelModel original)
  {
    this();
    if(original != null)
    {
        this.destination_name  = original.destination_name;
        this.owner             = original.owner;
        this.comments          = original.comments;
        this.connect_info      = original.connect_info;
        this.enabled           = original.enabled;
        this.agent             = original.agent;
       if(original.schemasList != null)
            this.schemasList = new Vector<String>(original.schemasList);
        else
            this.schemasList = null;
     }
  }
    
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
      this.propertyChangeSupport.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
      this.propertyChangeSupport.removePropertyChangeListener(listener);
  }

  private void firePropertyChange(String propertyName, Object oldValue,
                                  Object newValue)
  {
      this.propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
  }
    
  /**
   * Reads only the first row, and each setter fires its own event. With no row the model is
   * unchanged and nothing is fired.
   */
  public void setModelFromResultSet(ResultSet rs) throws SQLException
  {
    if(rs.next())
    {
        setOwner(rs.getString("OWNER"));
        setDestination_name(rs.getString("DESTINATION_NAME"));
        setConnect_info(rs.getString("CONNECT_INFO"));
        setAgent(rs.getString("AGENT"));
        // Tri-state: null stays null, "TRUE" in any letter case gives true, and any other text
        // gives false.
        setEnabled(rs.getString("ENABLED") == null ? null : rs.getString("ENABLED").equalsIgnoreCase("TRUE"));
        setComments(rs.getString("COMMENTS"));
    }
  }

  public void setSchemaFromResultSet(ResultSet rs) throws SQLException
  {
    if(rs.next())
    {
        // Reads the column labelled "USER" from the first row only.
        setOwner(rs.getString("USER"));
    }
  }
    
  /**
   * Replaces the whole list and fires a single SCHEMA_LIST event; an empty result gives an empty
   * list, not null.
   */
  public void setSchemaNameListFromResultSet(ResultSet rs) throws SQLException
  {
    List<String> schemasList = new Vector<String>();
    while (rs.next())
    {
     schemasList.add(rs.getString("USERNAME"));
    }
    setSchemasList(schemasList);
  }

  public void setDestination_name(String name)
  {
    String oldValue = this.destination_name;
    this.destination_name = name;
    firePropertyChange(NAME, oldValue, name);
  }

  public String getDestination_name()
  {
    return destination_name;
  }

  public void setComments(String comments)
  {
    String oldValue = this.comments;
    this.comments = comments;
    firePropertyChange(COMMENTS, oldValue, comments);
  }

  public String getComments()
  {
    return comments;
  }

  public void setOwner(String owner)
  {
    String oldValue = this.owner;
    this.owner = owner;
    firePropertyChange(OWNER, oldValue, owner);
  }

  public String getOwner()
  {
    return owner;
  }

  public void setConnect_info(String connect_info)
  {
    String oldValue = this.connect_info;
    this.connect_info = connect_info;
    firePropertyChange(CONNECT_INFO, oldValue, connect_info);
  }

  public String getConnect_info()
  {
    return connect_info;
  }
  
  public void setEnabled(Boolean enabled)
  {
      Boolean oldValue = this.enabled;
      this.enabled = enabled;
      firePropertyChange(ENABLED, oldValue, enabled);
  }
  
  public Boolean getEnabled()
  {
      return enabled;
  }
  
  public void setAgent(String agent)
  {
    String oldValue = this.agent;
    this.agent = agent;
    firePropertyChange(AGENT, oldValue, agent);
  }

  public String getAgent()
  {
    return agent;
  }
    
  public void setSchemasList(List<String> aList) 
  {
    List<String> oldList = this.schemasList;
    this.schemasList = aList;
    firePropertyChange(SCHEMA_LIST, oldList, aList);
  }
 
  /**
   * Returns a read-only view, and an empty list when no schema list has been set, so callers never
   * get null.
   */
  public List<String> getSchemasList()
  {
    if (this.schemasList != null)
      return Collections.unmodifiableList(this.schemasList);
    return Collections.emptyList();
  }

  public void setNameValidMsg(String nameValidMsg)
  {
    String oldValue = this.nameValidMsg;
    this.nameValidMsg = nameValidMsg;
    this.propertyChangeSupport.firePropertyChange(NAME_VALID_MSG, oldValue, nameValidMsg);
  }

  public String getNameValidMsg()
  {
    return nameValidMsg;
  }
  
  public void setConnectInfoValidMsg(String connect_infoValidMsg)
  {
    String oldValue = this.connectInfoValidMsg;
    this.connectInfoValidMsg = connect_infoValidMsg;
    this.propertyChangeSupport.firePropertyChange(CONNECT_INFO_VALID_MSG, oldValue, connect_infoValidMsg);
  }

  public String getConnectInfoValidMsg()
  {
    return connectInfoValidMsg;
  }

  /**
   * getMethod finds only public methods, inherited ones included. Any lookup failure, such as a
   * missing method or a security refusal, gives null instead of an exception.
   */
  private static Method modelUpdate(String methodName, Class<?>... paramType)
  {
      Method m;
      try
      {
        m = DBDestinationPropertyPanelModel.class.getMethod(methodName, paramType);
      }
      catch(Exception e)
      {
        m = null;
      }
      return m;
  }  

};
