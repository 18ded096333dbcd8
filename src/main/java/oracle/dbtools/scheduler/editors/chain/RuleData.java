package oracle.dbtools.scheduler.editors.chain;

import java.util.List;

/**
 * One chain rule as read from the database. It is the value of the edges drawn for the rule.
 */
public class RuleData {
    private String ruleName;
    private String condition;
    private String action;
    private String comments;
    private List<String> conditionList;

    /**
     * conditionList holds the words of the condition that are not reserved words, such as the
     * step names.
     */
    public RuleData(String ruleName, String condition, String action, String comments, List conditionList) {
        this.ruleName = ruleName;
        this.condition = condition;
        this.action = action;
        this.comments = comments;
        this.conditionList = conditionList;
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getRuleAction() {
        return action;
    }

    public List<String> getRuleConditionList() {
        return conditionList;
    }

    /**
     * A start rule is one whose condition is TRUE, in any case and with any surrounding blanks.
     * It starts its steps when the chain starts.
     */
    public boolean isStartRule() {
        return condition != null && condition.trim().equalsIgnoreCase("TRUE");
    }

    @Override
    public String toString() {
        return ruleName;
    }
}
