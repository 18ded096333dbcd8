/*
 * Holds the steps and rules of one named chain for the graphical editor. Steps come in one at a
 * time through addStep and are keyed by their trimmed, upper-cased name. Rules are read in bulk
 * from a result set, and each keeps the step words found in its condition. getStepForRule joins
 * the two by looking up the step names in a rule's action. clear empties all three collections and
 * leaves the chain name.
 */
package oracle.dbtools.scheduler.editors.chain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This is a model related to Chain Graphical Editor. It manages chain steps & rules.
 */
public class ChainGraphModel implements IJGraphModel {
    /**
     * Step states and boolean operators allowed in a rule condition. getConditionList strips these
     * from a condition, and getReservedWords serves them as completion words.
     */
    private static final String[] reservedWords = new String[] { "NOT_STARTED", "SCHEDULED", "RUNNING", "PAUSED", 
                                                                 "STALLED", "SUCCEEDED", "FAILED", "STOPPED", "COMPLETED",
                                                                 "AND", "OR", "NOT"};
    /**
     * Built once per model from the array, so later changes to the array do not reach this set.
     */
    private HashSet<String> reservedSet = new HashSet<String>(Arrays.asList(reservedWords));
    private String CHAIN_NAME;
    
    /**
     * Step data keyed by trimmed, upper-cased step name; a second step with the same name replaces
     * the first.
     */
    private HashMap<String, StepData> stepHashMap;
    private List<RuleData> ruleDataList;
    /**
     * Only created, cleared and handed out here; callers fill it.
     */
    private HashMap<String, ChainNode> chainStepMap;
    
    public ChainGraphModel(String chain_name) {
        CHAIN_NAME = chain_name;
        chainStepMap = new HashMap<String, ChainNode>();
        stepHashMap = new HashMap<String, StepData>();
        ruleDataList = new LinkedList<RuleData>();
    }
    
    public void addStep(String stepName, String stepType, String programOwner, String programName, 
                        String eventScheduleName, String chain_owner, String skip, String pause, 
                        String restartOnError, String source) {
        // Upper-casing the key lets upper-cased rule actions find the step. A null stepName throws
        // a NullPointerException; the other values may be null, and only type, program owner and
        // program name are trimmed.
        StepData step = new StepData(stepName.trim().toUpperCase(), stepType != null ? stepType.trim() : stepType, 
                                     programOwner != null ? programOwner.trim() : programOwner, 
                                     programName != null ? programName.trim() : programName, 
                                     eventScheduleName, chain_owner, skip, pause, restartOnError, source);
        stepHashMap.put(step.getName(), step);
    }
    
    /**
     * Reads columns 1 to 4 as name, condition, action and comments. Condition and action are
     * trimmed and upper-cased. A null in columns 1 to 3 throws. A SQLException ends the loop
     * and is thrown on; the rules already added stay.
     */
    public void fillRuleDataList(ResultSet rsRule) throws SQLException {
    	try {
	        while(rsRule.next()) {
	            String ruleName = rsRule.getString(1).trim();
	            String condition = rsRule.getString(2).trim().toUpperCase();
	            String action = rsRule.getString(3).trim().toUpperCase();
	            String comments = rsRule.getString(4);
	            // The words of the upper-cased condition, with reserved words and duplicates
	            // removed.
	            List conditionList = getConditionList(condition);
	            ruleDataList.add(new RuleData(ruleName, condition, action, comments, conditionList));
	    	}
        } catch (SQLException e) {
            throw e;
        }
    }
    
    @Override
    public boolean setGraphModel() {
        
        boolean returnCode = true;
        
        // An empty step map means there is nothing to draw, so false is returned.
        if(stepHashMap.isEmpty()) {
            returnCode = false;
        }

        return returnCode;
    }

    public List<StepData> getStepForRule(RuleData rule) {
        // Getting list of Actions elements delimited by white spaces & commas 
        String[] actionSteps = rule.getRuleAction().split("[\\s,]+");
        List<StepData> retList = new Vector<StepData>();

        // Example: action START "STEP1", STEP2 splits into START, "STEP1" and STEP2; with quotes
        // removed, STEP1 and STEP2 are found if they are present. START is dropped unless a step
        // has that name. Steps are returned in action order.
        for (String actionStep : actionSteps) {
            actionStep = actionStep.replace("\"", "");

            if(stepHashMap.containsKey(actionStep)) {
                retList.add(stepHashMap.get(actionStep));
            }
        }

        return retList;
    }
    
    private List<String> getConditionList(String condition) {
        // Creating list of all the Conditions elements delimited by white spaces
        String[] records = condition.split(" ");
        LinkedList<String> conditionWords = new LinkedList<String>(Arrays.asList(records));
        
        // Deleting from list all the reserved words
        Iterator<String> it = conditionWords.iterator();
        while(it.hasNext()) {
            if(reservedSet.contains(it.next().toUpperCase())) {
                it.remove();
            }
        }
        
        // Deleting from list all the duplicated words
        HashSet<String> setOfConditionWords = new HashSet<String>(conditionWords);
        conditionWords.clear();
        conditionWords.addAll(setOfConditionWords);
        
        return conditionWords;
    }
    
    @Override
    public String getJGraphName() {
        return CHAIN_NAME;
    }

    @Override
	public void clear() {
        ruleDataList.clear();
        chainStepMap.clear();
        stepHashMap.clear();
	}

	public Map<String, StepData> getStepDataMap() {
	    return stepHashMap;
	}

	public List<RuleData> getRuleDataList() {
	    return ruleDataList;
	}

    public HashMap<String, ChainNode> getChainStepMap() {
        return chainStepMap;
    }

    /**
     * Returns the shared array itself, not a copy.
     */
    public static String[] getReservedWords() {
    	return reservedWords;
    }
}
