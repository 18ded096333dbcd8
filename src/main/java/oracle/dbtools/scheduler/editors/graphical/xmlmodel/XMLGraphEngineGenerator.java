/*
 * Holds, for a generator defined in XML, the graph definitions it was built for and the queries it
 * runs; XMLGraphEngineQueries picks one of those queries for each connection by server version.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineDefinitions;

/**
 * Base of the XML-defined generators: the definitions they belong to and their queries.
 */
public abstract class XMLGraphEngineGenerator {

    private GraphEngineDefinitions definitions;
    /**
     * The constructor does not set this, so getQueries returns null until setQueries is called.
     */
    private XMLGraphEngineQueries queries;

    public XMLGraphEngineGenerator(GraphEngineDefinitions definitions) {
        this.definitions = definitions;
    }

    public GraphEngineDefinitions getDefinitions() {
        return definitions;
    }

    public XMLGraphEngineQueries getQueries() {
        return queries;
    }

    public void setQueries(XMLGraphEngineQueries queries) {
        this.queries = queries;
    }
}
