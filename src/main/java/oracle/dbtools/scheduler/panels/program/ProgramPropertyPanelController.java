/*
 * Forwards edits made in the program property panel into the shared ProgramPropertyPanelModel.
 * Every setter checks that a model is present and does nothing when it is null; most map
 * one-to-one onto a model setter, with the description stored as the model's comments. Argument
 * edits pass the model's own ProgramArgument objects back, so the panel must use the instances it
 * got from the model. The package-private setters are reached only by panel classes in this
 * package.
 */
package oracle.dbtools.scheduler.panels.program;

/**
 * Controller for the Program Property Panel Model
 */
public class ProgramPropertyPanelController {
    /**
     * Set once in the constructor and shared with the dialog and its listeners, so changes here
     * reach them through the model.
     */
    ProgramPropertyPanelModel model;
    
    public ProgramPropertyPanelController(ProgramPropertyPanelModel model) {
        this.model = model;
    }

    public void setProgram_name(String name) {
        if (model!=null)
            model.setProgram_name(name);
    }
    
    /**
     * The panel's description field is stored as the model's comments, which the template wrapper
     * later escapes.
     */
    public void setDescription(String description) {
        if (model!=null)
            model.setComments(description);
    }
    
    public void setOwner(String owner) {
        if (model!=null)
            model.setOwner(owner);
    }
    
    public void setEnabled(boolean enabled) {
        if (model!=null)
            model.setEnabled(enabled);
    }
    
    public void setDatabase_role(String database_role) {
        if (model!=null) {
        }
    }
    
    public void setWindows_domain(String windows_domain) {
        if (model!=null) {
        }
    }

    /**
     * Inserts a new argument at the given index with no name and no default, typed with the first
     * entry of the model's executable argument type list.
     */
    public void createProgramArgument(int index){
        if (model!=null) {
            model.createProgramArgument(null,index,ProgramPropertyPanelModel.getExecutable_argument_types().get(0),null,false);
        }
    }
    
    public void removeProgramArgument(int index){
        if (model!=null) {
            model.removeProgramArgument(index);
        }
    }
            
    void setExecutablePath(String item) {
        if (model!=null) {
            model.setExecutablePath(item);
        }
    }
                
    void setStoredProcSchema(String item) {
        if (model!=null) {
            model.setStoredProcSchema(item);
        }
    }
    
    void setStoredProcName(String item) {
        if (model!=null) {
            model.setStoredProcName(item);
        }
    }
            
    /**
     * The argument must be an instance held by the model, since the model updates that object in
     * place.
     */
    void setArgumentPosition(ProgramPropertyPanelModel.ProgramArgument argument,int position){
        if (model!=null) {
            model.setArgumentPosition(argument,position);
        }
    }
    
    void setArgumentName(ProgramPropertyPanelModel.ProgramArgument argument,String item){
        if (model!=null) {
            model.setArgumentName(argument,item);
        }
    }
    
    void setArgumentType(ProgramPropertyPanelModel.ProgramArgument argument,String item){
        if (model!=null) {
            model.setArgumentType(argument,item);
        }
    }
    
    void setArgumentDefault(ProgramPropertyPanelModel.ProgramArgument argument,String item){
        if (model!=null) {
            model.setArgumentDefault(argument,item);
        }
    }
    
    void setArgumentInOut(ProgramPropertyPanelModel.ProgramArgument argument, boolean item){
        if (model!=null) {
            model.setArgumentInOut(argument,item);
        }
    }

    void setProgram_type(String item){
        if (model!=null) {
            model.setProgram_type(item);
        }
    }
    
    void setPLSQLBlock(String item){
        if (model!=null) {
            model.setPlsql_block(item);
        }
    }
}
