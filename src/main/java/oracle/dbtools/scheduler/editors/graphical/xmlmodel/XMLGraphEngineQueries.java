package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.query.Query;
import oracle.javatools.util.Version;

/**
 * The queries of a generator, one per minimum server version; chooses the one for a connection.
 */
public class XMLGraphEngineQueries {

    private List<Query> queries = new ArrayList<Query>();

    public void addQuery(Query query) {
        queries.add(query);
    }

    /**
     * @return the query with the highest minimum version the connected server reaches (a query
     * without a minimum version fits every server), or null when none fits
     */
    public Query getQuery(Connection connection) {
        Version dbVersion = DBUtil.getDbVersion(connection);
        Query chosen = null;
        Version chosenVersion = null;
        for (Query query : queries) {
            Version minVersion = new Version(query.getMinVersion() == null ? "0" : query.getMinVersion());
            if (minVersion.compareTo(dbVersion) <= 0 && (chosenVersion == null || minVersion.compareTo(chosenVersion) > 0)) {
                chosen = query;
                chosenVersion = minVersion;
            }
        }
        return chosen;
    }
}
