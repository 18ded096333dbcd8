/*
 * Shows the properties of one scheduler job in a read-only panel. createViewerUI builds the panel
 * and toolbar once, and updateContent queues a background task that looks up the job by name and
 * pushes selected result columns into the panel's fields on the Swing event thread.
 */
package oracle.dbtools.scheduler.editors.job;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.images.RaptorImage;
import oracle.dbtools.raptor.oviewer.base.ViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.javatools.icons.OracleIcons;

public class JobEditor extends ViewerEditor {
    /**
     * Created by createViewerUI and written to by the background task through its value fields.
     */
    JobPropertiesPanel m_Gui;
    /**
     * Node of the current context, captured in updateContent and read later by the task on its
     * worker thread.
     */
    ViewerNode m_ViewerNode;
    IdeAction m_refreshAction;
    IdeAction m_editAction;

    /**
     * Command IDs are found or created by name in static fields, so all editor instances share
     * them.
     */
    static final int REFRESH_CMD  = Ide.findOrCreateCmdID( "REFRESH_CMD" );
    static final int EDIT_CMD = Ide.findOrCreateCmdID( "EDIT_CMD" );


    @Override
    protected void cleanUp() {
    }

    @Override
    protected JComponent createViewerUI() {
        // Later calls return the cached panel, which also keeps the toolbar actions from being
        // added twice.
        if(m_Gui != null)
            return m_Gui;
        m_Gui = new JobPropertiesPanel();
        m_refreshAction  = IdeAction.get( REFRESH_CMD, null,
            SchedulerArb.getString("JOBCLASSPANEL.REFRESH"), null, null, OracleIcons.getIcon("refresh.png"),
                null, true
            ).newLocalAction( this );
        m_editAction = IdeAction.get( EDIT_CMD, null,
            SchedulerArb.getString("JOBCLASSPANEL.EDIT"), null, null, RaptorImage.getIcon("edit_code.png"),
                null, true
            ).newLocalAction( this );

        getToolbar().add(m_refreshAction);
        getToolbar().add(m_editAction);

        return m_Gui;
    }

    @Override
    public Object getPrintable() {
        return null;
    }

    @Override
    protected void updateContent(boolean needRefresh) {
        // The SQL takes one positional parameter, the job name; its columns 1, 2, 4, 9 and 10
        // supply job name, schema, job type, destination and credential.
        final String query = DBMSSchedulerCodeGenerator.getInstance().getQuery("JOB_EDITOR_PROPERTIES", "DBMS_SCHEDULER");
        // For any other kind of node the panel is left untouched.
        Node n = getContext().getNode();
        if(n instanceof ViewerNode){
            m_ViewerNode = (ViewerNode)n;
        }
        else
            return;

        JobPropertiesPanelTask task =  new JobPropertiesPanelTask(){

            @Override
            public String getConnectionName() {
                return m_ViewerNode.getDBObject().getConnectionName();
            }

            @Override
            public String getQuery() {
                return query;
            }

            @Override
            protected Boolean doWork() throws TaskException {  
                Connection conn = m_ViewerNode.getDBObject().getConnection();
                // A node without an object name reports failure without touching the connection.
                if(m_ViewerNode.getDBObject().getObjectName() == null)
                    return false;
                // The lock covers statement preparation and the whole read, and is released in
                // finally even on error.
                DBUtil.getConnectionResolver().lock(conn);
                try (PreparedStatement ps = conn.prepareStatement(getQuery())) {
                    // The name is upper-cased before binding, so a node named myjob is looked up
                    // as MYJOB.
                    ps.setString(1, m_ViewerNode.getDBObject().getObjectName().toUpperCase());
                    ResultSet rs = ps.executeQuery();                    
                    updateGui(rs);                    
                } catch (SQLException e) {
                    // Any SQL error ends the task with false and leaves the panel as it was.
                    return false;
                } finally {
                    DBUtil.getConnectionResolver().unlock(conn);
                }                

                return true;
            }
            
            private void updateGui(ResultSet rs) {
                try {
                    // Only the first row is used; with no rows the fields keep their earlier text.
                    if (rs.next()) {
                        final String jobName = rs.getString(1);
                        final String schemaName = rs.getString(2);
                        // Columns 3 and 5 to 8 are read and discarded.
                        rs.getString(3);
                        final String jobTypeName = rs.getString(4);                      
                        rs.getString(5);
                        rs.getString(6);
                        rs.getString(7);
                        rs.getString(8);
                        final String destinationName = rs.getString(9);
                        final String credentialName = rs.getString(10);
                        // Values are copied into finals so the update can run on the event thread
                        // after this worker has moved on.
                        SwingUtilities.invokeLater(new Runnable(){
                            @Override
                            public void run() {
                               m_Gui.m_jobNameValue.setText(jobName);
                               m_Gui.m_schemaNameValue.setText(schemaName);
                               m_Gui.m_jobTypeNameValue .setText(jobTypeName);
                               m_Gui.m_destinationNameValue .setText(destinationName);
                               m_Gui.m_credentialNameValue .setText(credentialName);
                            }                            
                        });
                    }
                    rs.close();
                } catch (SQLException e) {

                }
            }
        };
        // The task is queued rather than run here, so updateContent returns before the query has
        // finished.
        RaptorTaskManager.getInstance().addTask(task);
    }   

}
