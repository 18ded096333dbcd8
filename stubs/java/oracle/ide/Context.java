// Host stand-in: the IDE's action context (node, view, selection, event and named properties).
package oracle.ide;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.view.View;

public class Context {
    private Node node;
    private View view;
    private Element[] selection = new Element[0];
    private EventObject event;
    private final Map<String, Object> properties = new HashMap<>();

    public Context() {
    }

    public Context(View view, Node node) {
        this.view = view;
        this.node = node;
        if (node != null) {
            selection = new Element[] { node };
        }
    }

    public Context(Context other) {
        this(other.view, other.node);
        selection = other.selection;
        event = other.event;
        properties.putAll(other.properties);
    }

    public Node getNode() {
        return node;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public Element[] getSelection() {
        return selection;
    }

    public void setSelection(Element[] selection) {
        this.selection = selection == null ? new Element[0] : selection;
    }

    public EventObject getEvent() {
        return event;
    }

    public void setEvent(EventObject event) {
        this.event = event;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }
}
