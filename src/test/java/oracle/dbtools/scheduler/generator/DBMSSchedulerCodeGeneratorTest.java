package oracle.dbtools.scheduler.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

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
        ResultSetWrapper rs = DBUtil.getInstance(c).executeQuery(sql, null);
        try {
            ResultSet r = rs.getResultSet();
            assertTrue(r.next());
            assertEquals(Connections.setting("SCHEDULER_DB_USER", "DEMO"), r.getString("USER"));
        } finally {
            rs.close();
        }
    }

    @Test
    public void unknownTemplateGivesNull() {
        assertNull(DBMSSchedulerCodeGenerator.getInstance().generate("11.2.0.4.0", "NO_SUCH_TEMPLATE", null));
    }
}
