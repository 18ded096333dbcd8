/*
 * Checks the scheduler SQL generator in three ways. A template named for the connected server must
 * render to a query that really runs. An unknown template must yield null. Concurrent renders of
 * one template with different attributes must each keep their own. Generation takes either a live
 * connection or a version string, plus a template name and an attribute map.
 */
package oracle.dbtools.scheduler.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.ResultSetWrapper;
import oracle.dbtools.raptor.utils.Connections;

public class DBMSSchedulerCodeGeneratorTest {

    @Test
    public void rendersForTheConnectedServerFromTheBaseGroupAndTheQueryRuns() throws Exception {
        Connection c = Connections.getInstance().getConnection("scheduler");
        // No group exists for 11.2.0.4.0, 11.2.0.4, … 11: the base group answers.
        String sql = DBMSSchedulerCodeGenerator.getInstance().generate(c, "CURRENT_SCHEMA", null);
        assertNotNull(sql);
        // The rendered text runs as-is with no binds, and the USER column of its first row must
        // match the SCHEDULER_DB_USER setting.
        ResultSetWrapper rs = DBUtil.getInstance(c).executeQuery(sql, null);
        try {
            ResultSet r = rs.getResultSet();
            assertTrue(r.next());
            assertEquals(Connections.setting("SCHEDULER_DB_USER", "DEMO"), r.getString("USER"));
        } finally {
            // Closed in finally, so a failed assertion does not leave the result set open.
            rs.close();
        }
    }

    @Test
    public void unknownTemplateGivesNull() {
        // An unknown template name gives null rather than an exception.
        assertNull(DBMSSchedulerCodeGenerator.getInstance().generate("11.2.0.4.0", "NO_SUCH_TEMPLATE", null));
    }

    @Test
    public void twoThreadsRenderingOneTemplateKeepTheirOwnAttributes() throws Exception {
        // A render loop for PROC_B runs on the common pool while this thread loops for PROC_A;
        // neither may see output lacking its own name.
        CompletableFuture<String> other = CompletableFuture.supplyAsync(() -> renderMany("PROC_B"));
        assertNull(renderMany("PROC_A"));
        assertNull(other.get());
    }

    /** Renders the same template many times; the first output without the given name, or null. */
    private static String renderMany(String procName) {
        // 2000 renders give the two threads many chances to interleave; any render that lost its
        // own attribute ends the loop early.
        for (int i = 0; i < 2000; i++) {
            String sql = DBMSSchedulerCodeGenerator.getInstance().generate("11.2.0.4.0", "PROGRAM_MODEL_PROCEDURE_ARGUMENTS",
                    Collections.singletonMap("procName", procName));
            if (sql == null || !sql.contains("object_name = '" + procName + "'")) {
                // String.valueOf turns a null render into the text "null", so a null result still
                // fails the caller's assertNull.
                return String.valueOf(sql);
            }
        }
        return null;
    }
}
