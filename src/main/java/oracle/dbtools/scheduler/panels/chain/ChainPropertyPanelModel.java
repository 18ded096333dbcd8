/*
 * Holds the string keys shared by ChainCreateAction's controls, submitted values and generator
 * model.
 */
package oracle.dbtools.scheduler.panels.chain;

public class ChainPropertyPanelModel
{
    public static final String OWNER = "owner";
    public static final String NAME = "name";
    public static final String COMMENTS = "comments";
    public static final String ENABLED = "enabled";    
}
