// Host stand-in: a window part the user works in; it has a GUI, a context and a selection.
package oracle.ide.view;

import java.awt.Component;

import oracle.ide.Context;
import oracle.ide.model.Element;

public abstract class View {
    public abstract Component getGUI();

    public Context getContext() {
        return new Context(this, null);
    }

    public Element[] getSelection() {
        return getContext().getSelection();
    }
}
