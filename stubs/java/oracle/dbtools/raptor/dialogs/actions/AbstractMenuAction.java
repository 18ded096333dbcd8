// Host stand-in: a menu item's action class; the host gives it the context and arguments, then launches it.
package oracle.dbtools.raptor.dialogs.actions;

import oracle.ide.Context;

public abstract class AbstractMenuAction {
    private Context context = new Context();

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setArgs(String args) {
    }

    public abstract void launch();
}
