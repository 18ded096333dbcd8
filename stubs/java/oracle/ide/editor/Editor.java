// Host stand-in: a view that shows one node in the editor area.
package oracle.ide.editor;

import oracle.ide.Context;
import oracle.ide.controls.Toolbar;
import oracle.ide.model.Element;
import oracle.ide.view.View;

public abstract class Editor extends View {
    private Context context = new Context(this, null);

    public void open() throws OpenAbortedException {
    }

    public void close() {
    }

    public Toolbar getToolbar() {
        return null;
    }

    public void activate() {
    }

    public void deactivate() {
    }

    public void editorShown() {
    }

    public void editorHidden() {
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Element[] getSelection() {
        return getSelectionFromUI();
    }

    protected Element[] getSelectionFromUI() {
        return context.getSelection();
    }

    public Object getEditorAttribute(String key) {
        return null;
    }
}
