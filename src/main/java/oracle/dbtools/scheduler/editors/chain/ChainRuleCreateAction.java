/*
 * Builds the dialog that creates a chain rule and produces the DBMS_SCHEDULER code for it. The
 * setters supply the chain name, the source and target steps and the start-rule or end-rule flags.
 * These fields decide the default condition and action. createControls looks up the chain owner
 * under a connection lock, then builds the fields. The condition field suggests reserved words
 * through a completion provider. getSQL gathers the edited values into the model for the
 * CHAIN_CREATE_RULE template.
 */
package oracle.dbtools.scheduler.editors.chain;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ListCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.CompletionTextAction;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.dialogs.job.JobCreateAction;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.javatools.controls.completionfield.FieldInsightProvider;
import oracle.javatools.ui.search.SearchMatcher;

/**
 * Each control key below is also the name under which getSQL reads that control's value.
 */
public class ChainRuleCreateAction extends ActionDialog {
    private static final String SCHEMA = "schema";
    private static final String SOURCE_STEP = "Source Step";
    private static final String CHAIN_NAME = "Chain Name";
    private static final String PROGRAM = "Program";
    private static final String TARGET_STEP = "Target Step";
    private static final String CONDITION = "Condition";
    private static final String ACTION = "Action";
    private static final String RULE_NAME = "Rule Name";
    private static final String COMMENTS = "Comments";
    /**
     * Source and target step names and the start and end flags, set before createControls and used
     * only for the default condition and action.
     */
    private String targetStep = null;
    private String sourceStep = null;
    private String chain_name;
    private boolean isStartRule = false;
    private boolean isEndRule = false;
    private String owner;

    protected List<ActionControl> createControls(Connection conn) {
        // If the lock cannot be taken, or the query finds no row or throws, owner keeps its
        // earlier value (null at first) and the dialog is still built. The finally block always
        // releases the lock.
        if (Connections.getInstance().lock(conn)) {
        ResultSetWrapper rsw = null;
        //Get Owner. We know chain name, just get the owner value.
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("CHAIN_NAME", chain_name);         
            DBUtil util = DBUtil.getInstance(conn);
            util.setRaiseError(true);
            rsw = util.executeOracleQuery(getQuery(conn, "getChainOwner"), map);
            if (rsw != null) {
                ResultSet rs = rsw.getResultSet();
                if (rs.next()) {
                    owner =rs.getString("owner");
                }
            }
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
        } finally {
            if (rsw != null) {
                rsw.close();
            }
            Connections.getInstance().unlock(conn);
        }
        }
        // Generate controls
        // Schema - Owner of the chain or rule or step
        SqlComboBoxActionControl schema_control = new SqlComboBoxActionControl(SCHEMA, Messages.getString("ChainRuleCreateAction.9"), conn, getQuery(conn, "getUsers"), null, owner);
        schema_control.setEditable(false);

        TextBoxActionControl chain_control = new TextBoxActionControl(CHAIN_NAME, Messages.getString("ChainRuleCreateAction.11"), chain_name);
        chain_control.setEditable(false);
        TextBoxActionControl rule_name_control = new TextBoxActionControl(RULE_NAME, Messages.getString("ChainRuleCreateAction.14"), null);
        
        // Default condition: TRUE for a start rule, otherwise the source step followed by
        // COMPLETED (source STEP1 gives STEP1 COMPLETED), or empty when there is no source.
        CompletionTextAction condition_control = new CompletionTextAction(CONDITION, Messages.getString("ChainRuleCreateAction.15"), isStartRule ? "TRUE" : sourceStep == null ? "" : sourceStep + " COMPLETED",
                new FieldInsightProvider() {
                
                private Logger logger = Logger.getLogger(this.getClass().getName());

                private DefaultListCellRenderer _renderer;

                // Completion is offered at every caret position.
                public boolean handlesInsight(Document document, int pos) {
                        return true;
                    }

                public Object[] getInsightData(Document document, int pos) {
                        ArrayList<String> completionList = new ArrayList<String>();
                        try {
                            // Only the text before the caret is examined.
                            String text = document.getText(0, pos);
                            
                            // Adding the reserved words that match the word being typed; all of them when no word has been started
                            String[] reservedWords = ChainGraphModel.getReservedWords();
                            List<String> reservedWordList = Arrays.asList(reservedWords);
                            if(reservedWordList != null) {
                                for(String word : reservedWordList) {
                                    // When nothing is typed or the last character is whitespace,
                                    // every reserved word is offered. Words the prefix matcher
                                    // accepts for the whole text go to the front, in reverse array
                                    // order because each is inserted at index 0. The rest follow
                                    // in array order.
                                    if (text.length() == 0 || Character.isWhitespace(text.charAt(text.length() - 1))) {
                                        if (SearchMatcher.getPrefixMatcher(text, true, true).matches(word)) {
                                            completionList.add(0, word);
                                        } else {
                                            completionList.add(word);
                                        }
                                    } else {
                                        // The current word begins after the last space. Example:
                                        // for STEP1 COM, the last space is at 5, so COM is
                                        // matched.
                                        int beginIndex = 0;
                                        if (text.lastIndexOf(" ") > 0 && text.lastIndexOf(" ") < text.length()) {
                                            beginIndex = text.lastIndexOf(" ");
                                        }
                                        // While a word is being typed, only the reserved words
                                        // that the substring matcher accepts for it are offered.
                                        if (SearchMatcher.getSubstringMatcher(text.substring(beginIndex + 1, text.length()), true).matches(word)) {
                                            completionList.add(word);
                                        }
                                    }
                                }
                            }

                        } catch (BadLocationException bl) {
                            logger.log(Level.WARNING, "", bl);
                        }

                        return completionList.toArray();
                    }

                // Replaces the current word with the chosen one. Example: STEP1 COM with COMPLETED
                // chosen becomes STEP1 COMPLETED. After whitespace the word is inserted at the
                // caret. Without a space past index 0, the whole document is replaced.
                public void completeInsight(Document document, int pos, Object data) {
                        try {
                            String text = document.getText(0, pos);
                            if (text.length() > 0 && text.lastIndexOf(" ") > 0) {
                                if (Character.isWhitespace(text.charAt(text.length() - 1))) {
                                    document.insertString(pos, (String) data, null);
                                } else if (pos - 1 > -1) {
                                    // Removes from just after the last space to the document's
                                    // end, so any text after the caret is also dropped.
                                    document.remove(text.lastIndexOf(" ") + 1, document.getLength() - text.lastIndexOf(" ") - 1);
                                    document.insertString(text.lastIndexOf(" ") + 1, (String) data, null);
                                }
                            } else {
                                document.remove(0, document.getLength());
                                document.insertString(0, (String) data, null);
                            }
                        } catch (BadLocationException bl) {
                            logger.log(Level.WARNING, "", bl);
                        }
                    }

                // Every typed character can open the completion popup.
                public boolean isAutoPopupChar(char ch) {
                        return true;
                    }

                // Created on first use and reused afterwards.
                public ListCellRenderer getCellRenderer() {
                        if (this._renderer == null) {
                            this._renderer = new DefaultListCellRenderer();
                        }
                        return this._renderer;
                    }

            });

        // Condition - SQL conditional expression of Boolean type that must evaluate to TRUE before the rule's Action is carried out
        TextBoxActionControl action_control = new TextBoxActionControl(ACTION, Messages.getString("ChainRuleCreateAction.16"), isEndRule ? targetStep : "START " + (targetStep != null ? "\"" + targetStep + "\"" : ""));
        // Action - SQL statement that is carried out if the rule's Condition evaluates to TRUE
        TextBoxActionControl comment_control = new TextBoxActionControl(COMMENTS, Messages.getString("ChainRuleCreateAction.20"), null);
        // Comments - user descriptive text
        List<ActionControl> controls = new ArrayList<ActionControl>();
        // Controls are shown in the order they are added.
        controls.add(schema_control);
        controls.add(chain_control);
        controls.add(rule_name_control);
        controls.add(condition_control);
        controls.add(action_control);
        controls.add(comment_control);
        return controls;
    }

    @Override
    protected String getSQL(Values values) {
        String version = getDBObject().getDBVersion();
        DBMSSchedulerCodeGenerator db_gen = DBMSSchedulerCodeGenerator.getInstance();
        // Each empty value below becomes null so that the template receives a missing value
        // instead of an empty string.
        String schemaName = values.get(SCHEMA);
        String ruleName = values.get(RULE_NAME);
        String chainName = values.get(CHAIN_NAME);
        String condition = values.get(CONDITION);
        String actionName = values.get(ACTION);
        String comments = values.get(COMMENTS);
        if ("".equals(schemaName)) {
            schemaName = null;
        }
        if ("".equals(ruleName)) {
            ruleName = null;
        }
        if ("".equals(chainName)) {
            chainName = null;
        }
        if ("".equals(condition)) {
            condition = null;
        }

        if ("".equals(actionName)) {
            actionName = null;
        }
        if ("".equals(comments)) {
            comments = null;
        }

        // Condition, action and comments pass through JobCreateAction.checkQuotes before they go
        // into the model.
        Map<String, Object> model = new TreeMap<String, Object>();

        model.put("schema", schemaName);
        model.put("rule_name", ruleName);
        model.put("condition", JobCreateAction.checkQuotes(condition));
        model.put("chain_name", chainName);
        model.put("action", JobCreateAction.checkQuotes(actionName));
        model.put("comments", JobCreateAction.checkQuotes(comments));
        Map<String, Object> extras = new TreeMap<String, Object>();
        extras.put("model", model);
        return db_gen.generate(version, "CHAIN_CREATE_RULE", extras);
    }

    @Override
    protected String getTitle() {
        return Messages.getString("ChainRuleCreateAction.28");
    }

    
    /**
     * These setters must run before createControls, which reads the fields for the owner query and
     * the defaults.
     */
    public void setChainName(String text) {
        chain_name = text;
    }

    public void setSourceStep(String text) {
        sourceStep = text;
    }

    public void setTargetStep(String text) {
        targetStep  = text;
    }
    
    public void setIsStartRule(boolean startRule) {
        isStartRule = startRule;
    }

    /**
     * Package-private, unlike the other setters.
     */
    void setIsEndRule(boolean b) {
        isEndRule = b;
    }
}
