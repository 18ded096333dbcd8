package oracle.dbtools.scheduler.editors.chain;

/**
 * One chain step as read from the database. Not final: the graph viewer derives its BEGIN and END
 * pseudo-steps from it.
 */
public class StepData {
    private String name;
    private String stepType;
    private String programOwner;
    private String programName;
    private String eventScheduleName;
    private String chainOwner;
    private String skip;
    private String pause;
    private String restartOnError;
    private String source;

    public StepData(String name, String stepType, String programOwner, String programName,
                    String eventScheduleName, String chainOwner, String skip, String pause,
                    String restartOnError, String source) {
        this.name = name;
        this.stepType = stepType;
        this.programOwner = programOwner;
        this.programName = programName;
        this.eventScheduleName = eventScheduleName;
        this.chainOwner = chainOwner;
        this.skip = skip;
        this.pause = pause;
        this.restartOnError = restartOnError;
        this.source = source;
    }

    /**
     * The step name. It is also the vertex label and the key the rules refer to.
     */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
