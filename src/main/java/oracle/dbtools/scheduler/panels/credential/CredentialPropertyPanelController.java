/*
 * A thin layer between the panel and CredentialPropertyPanelModel: each setter forwards its value
 * unchanged to the matching model setter, and the description is stored as the model's comments.
 * The model is fixed at construction; if it is null, every setter does nothing.
 */
package oracle.dbtools.scheduler.panels.credential;

public class CredentialPropertyPanelController
{
    CredentialPropertyPanelModel model;
    
    public CredentialPropertyPanelController(CredentialPropertyPanelModel model)
    {
        this.model = model;
    }
    
    public void setName(String name)
    {
        if(model != null)
        {
            model.setName(name);
        }
    }
    
    /**
     * The panel's description field maps onto the model's comments property.
     */
    public void setDescription(String description)
    {
        if(model != null)
        {
            model.setComments(description);
        }
    }
    
    public void setSchema(String schema)
    {
        if(model != null)
        {
            model.setSchema(schema);
        }
    }
    
    public void setUsername(String username)
    {
        if(model != null)
        {
            model.setUsername(username);
        }
    }
    
    public void setDatabase_role(String database_role)
    {
        if(model != null)
        {
            model.setDatabase_role(database_role);
        }
    }
    
    public void setWindows_domain(String windows_domain)
    {
        if(model != null)
        {
            model.setWindows_domain(windows_domain);
        }
    }
    
    /**
     * The array is passed on as given; the panel sends null for an empty password field.
     */
    public void setPassword(char[] password)
    {
        if(model != null)
        {
            model.setPassword(password);
        }
    }
}
