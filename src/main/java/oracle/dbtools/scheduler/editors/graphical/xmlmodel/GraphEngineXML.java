package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineDefinitions;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdgeType;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.xml.sax.SAXException;

/**
 * Reads graph model files. Format:
 * <pre>
 * &lt;graphEngine name="object type the model is for, e.g. SCHJOB"&gt;
 *   &lt;nodeType id="SCHJOB" icon="SchedulerArb image key" [schema="schema of owner-less objects"]&gt;
 *     &lt;query [minversion="11.2"]&gt;              (one or more; the highest minversion the server reaches is used)
 *       &lt;sql&gt;SELECT ... WHERE owner = :OWNER AND job_name = :OBJECT_NAME&lt;/sql&gt;
 *       &lt;column id="ID|NAME|OWNER|TOOLTIP|NODETYPE" name="result column"/&gt;   (optional; the defaults are the ids)
 *     &lt;/query&gt;
 *   &lt;/nodeType&gt;
 *   &lt;edgeType id="JOB_PROGRAM" source="SCHJOB" target="SCHPROGRAM" directed="true"&gt;
 *     &lt;outbound&gt;&lt;query&gt;...the targets of the source :OWNER.:OBJECT_NAME...&lt;/query&gt;&lt;/outbound&gt;
 *     &lt;inbound&gt;&lt;query&gt;...the sources of the target :OWNER.:OBJECT_NAME...&lt;/query&gt;&lt;/inbound&gt;
 *   &lt;/edgeType&gt;
 * &lt;/graphEngine&gt;
 * </pre>
 * A node type with queries gets a node generator; each outbound or inbound part of an edge type
 * gets an edge generator. Edge queries return OWNER and NAME (or ID) of the other end.
 */
public class GraphEngineXML {

    private Document document;

    public GraphEngineXML() {
    }

    /**
     * Parses the given file and keeps its document for getDocument().
     * @return the name of the model the file describes
     */
    public String getModelName(URL url) throws ParserConfigurationException, SAXException, IOException {
        document = null;
        InputStream in = url.openStream();
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
        return document.getDocumentElement().getAttribute("name");
    }

    /**
     * @return the document parsed by the last getModelName call
     */
    public Document getDocument() {
        return document;
    }

    /**
     * Builds a new model from the document: definitions, an empty graph and the generators.
     */
    public GraphEngineModel processDocument(Document document) {
        Element root = document.getDocumentElement();

        GraphEngineModel model = new GraphEngineModel(root.getAttribute("name"));
        GraphEngineDefinitions definitions = new GraphEngineDefinitions(model);
        model.setDefinitions(definitions);
        model.setGraph(new XMLGraphEngineGraph(model));

        for (Element element : getChildren(root, "nodeType")) {
            GraphEngineNodeType nodeType = new GraphEngineNodeType(element.getAttribute("id"));
            nodeType.setIcon(getAttribute(element, "icon"));
            nodeType.setSchema(getAttribute(element, "schema"));
            definitions.addNodeDefinition(nodeType);

            if (!getChildren(element, "query").isEmpty()) {
                XMLGraphEngineNodeGenerator generator = new XMLGraphEngineNodeGenerator(definitions);
                generator.setQueries(getQueries(element));
                definitions.setNodeGenerator(nodeType.getTypeId(), generator);
            }
        }

        for (Element element : getChildren(root, "edgeType")) {
            GraphEngineNodeType source = definitions.getNodeDefinition(element.getAttribute("source"));
            GraphEngineNodeType target = definitions.getNodeDefinition(element.getAttribute("target"));
            if (source == null || target == null) {
                throw new IllegalArgumentException("Edge type " + element.getAttribute("id") + " links an undefined node type");
            }
            GraphEngineEdgeType edgeType = new GraphEngineEdgeType(element.getAttribute("id"), source, target,
                "true".equals(element.getAttribute("directed")));
            definitions.addEdgeDefinition(edgeType);

            for (Element outbound : getChildren(element, "outbound")) {
                XMLGraphEngineEdgeGenerator generator = new XMLGraphEngineEdgeGenerator(definitions, edgeType, true);
                generator.setQueries(getQueries(outbound));
                definitions.addEdgeGeneratorOutboundFrom(source.getTypeId(), generator);
            }
            for (Element inbound : getChildren(element, "inbound")) {
                XMLGraphEngineEdgeGenerator generator = new XMLGraphEngineEdgeGenerator(definitions, edgeType, false);
                generator.setQueries(getQueries(inbound));
                definitions.addEdgeGeneratorInboundTo(target.getTypeId(), generator);
            }
        }

        return model;
    }

    private static XMLGraphEngineQueries getQueries(Element parent) {
        XMLGraphEngineQueries queries = new XMLGraphEngineQueries();
        for (Element element : getChildren(parent, "query")) {
            Query query = new Query();
            query.setMinVersion(getAttribute(element, "minversion"));
            for (Element sql : getChildren(element, "sql")) {
                query.setSql(sql.getTextContent().trim());
            }
            List<Column> cols = new ArrayList<Column>();
            for (Element colElement : getChildren(element, "column")) {
                Column col = new Column();
                col.setID(colElement.getAttribute("id"));
                col.setName(colElement.getAttribute("name"));
                cols.add(col);
            }
            query.setCols(cols);
            queries.addQuery(query);
        }
        return queries;
    }

    private static List<Element> getChildren(Element parent, String name) {
        List<Element> children = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && node.getNodeName().equals(name)) {
                children.add((Element)node);
            }
        }
        return children;
    }

    /**
     * @return the attribute's value, or null when it is absent or empty
     */
    private static String getAttribute(Element element, String name) {
        String value = element.getAttribute(name);
        return value.length() == 0 ? null : value;
    }
}
