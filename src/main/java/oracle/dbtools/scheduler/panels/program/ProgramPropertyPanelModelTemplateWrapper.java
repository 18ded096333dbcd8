/*
 * Presents a ProgramPropertyPanelModel to the SQL template with values prepared for string
 * literals. It extends the model but reads every value from a wrapped model set by setModel,
 * doubling single quotes, uppercasing names and turning empty text into null. Argument lists are
 * rebuilt on each call from wrapped arguments, whose positions are shifted to start at one. A
 * wrapper made with the no-arg constructor needs setModel before any getter, since each getter
 * reads through the wrapped model.
 */
package oracle.dbtools.scheduler.panels.program;

import java.util.List;
import java.util.Vector;

public class ProgramPropertyPanelModelTemplateWrapper extends ProgramPropertyPanelModel {
    /**
     * Every getter reads through this reference, so the wrapper always reflects the model's
     * current values.
     */
    ProgramPropertyPanelModel model;

    
    public ProgramPropertyPanelModelTemplateWrapper() {
    }
    
    public ProgramPropertyPanelModelTemplateWrapper(ProgramPropertyPanelModel mod) {
        setModel(mod);
    }
    
    public void setModel(ProgramPropertyPanelModel mod) {
        model = mod;
    }
    
    /**
     * Quotes are doubled, e.g. it's becomes it''s, and empty text becomes null.
     */
    public String getComments() {
        String value = model.getComments();
        if (value != null && value.length() != 0)
            value = value.replaceAll("'", "''");
        else
            value = null;
        return value;
    }
    
    /**
     * Quotes are doubled and the result is uppercased, e.g. o'prog becomes O''PROG; unlike
     * comments, empty text stays empty rather than null.
     */
    public String getProgram_name() {
        String value = model.getProgram_name();
        if (value != null)
            value = value.replaceAll("'", "''").toUpperCase();
        return value;
    }
    
    public Boolean getDetached() {
        return model.getDetached();
    }
    
    public boolean getEnabled() {
        return model.getEnabled();
    }
    
    /**
     * A new list is built on each call, so adding to or removing from it does not change the
     * model.
     */
    public List<ProgramArgument> getExecutableArguments() {
        List<ProgramArgument> newArgs = new Vector<ProgramArgument>();
        List<ProgramArgument> args = model.getExecutableArguments();
        for (ProgramArgument arg: args){
            newArgs.add(new ProgramArgumentTemplateWrapper(arg));
        }
        return newArgs;
    }
    
    public String getExecutablePath() {
        return model.getExecutablePath();
    }
    
    public Integer getMax_failures() {
        return model.getMax_failures();
    }
    
    public Long getMax_run_duration() {
        return model.getMax_run_duration();
    }
    
    public Integer getMax_runs() {
        return model.getMax_runs();
    }
    
    public String getNls_env() {
        return model.getNls_env();
    }
    
    public int getNumber_of_arguments() {
        return model.getNumber_of_arguments();
    }
    
    public String getOwner() {
        return model.getOwner();
    }
    
    public String getPlsql_block() {
        return model.getPlsql_block();
    }
    
    public Integer getPriority() {
        return model.getPriority();
    }
    
    /**
     * Never returns null: a null action becomes an empty string before quotes are doubled.
     */
    public String getProgram_action() {
        String value = model.getProgram_action();
        if (value == null)
            value = "";
        return value.replaceAll("'", "''");
    }
    
    public String getProgram_nameValidMsg() {
        return model.getProgram_nameValidMsg();
    }
    
    public String getProgram_type() {
        return model.getProgram_type();
    }
    
    /**
     * getSQL passes this list to the template as "arguments", so each entry carries the escaped
     * name and one-based position.
     */
    public List<ProgramArgument> getProgramArguments() {
        List<ProgramArgument> newArgs = new Vector<ProgramArgument>();
        List<ProgramArgument> args = model.getProgramArguments();
        for (ProgramArgument arg: args){
            newArgs.add(new ProgramArgumentTemplateWrapper(arg));
        }
        return newArgs;
    }
    
    public Integer getSchedule_limit() {
        return model.getSchedule_limit();
    }
    
    public List<ProgramArgument> getstoredProcedureArguments() {
        List<ProgramArgument> newArgs = new Vector<ProgramArgument>();
        List<ProgramArgument> args = model.getstoredProcedureArguments();
        for (ProgramArgument arg: args){
            newArgs.add(new ProgramArgumentTemplateWrapper(arg));
        }
        return newArgs;
    }
    
    public String getStoredProcName() {
        return model.getStoredProcName();
    }
    
    public String getStoredProcSchema() {
        return model.getStoredProcSchema();
    }
    
    public Integer getWeight() {
        return model.getWeight();
    }
        
    public int getOriginalNumberOfArguments() {
        return model.getOriginalNumberOfArguments();
    }
    
    /**
     * Wraps one model argument, applying the same escaping as the outer class to its name and
     * default.
     */
    private class ProgramArgumentTemplateWrapper extends ProgramArgument {
        ProgramArgument argument;
        
        public ProgramArgumentTemplateWrapper(ProgramArgument arg) {
            argument = arg;
        }

        /**
         * Quotes are doubled and the name is uppercased; empty text becomes null.
         */
        public String getArgument_name() {
            String value = argument.getArgument_name();
            if (value != null && value.length() != 0)
                value = value.replaceAll("'", "''").toUpperCase();
            else
                value = null;
            return value;
        }
        
        /**
         * Positions are stored from zero, so a stored 0 is given to the template as 1.
         */
        public int getArgument_position() {
            return argument.getArgument_position() + 1;
        }
        
        public String getArgument_type() {
            return argument.getArgument_type();
        }
        
        /**
         * Quotes are doubled, e.g. a'b becomes a''b; empty text becomes null.
         */
        public String getDefault_value() {
            String value = argument.getDefault_value();
            if (value != null && value.length() != 0)
                value = value.replaceAll("'", "''");
            else
                value = null;
            return value;
        }
        
        public boolean isUpdated() {
            return argument.isUpdated();
        }
        
        public Boolean isOut_argument() {
            return argument.isOut_argument();
        }
        
        public String toString() {
            return argument.toString();
        }
    }

}
