// Host stand-in: an IDE command as a Swing action; its controllers handle and enable it.
package oracle.ide.controller;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.view.View;

public class IdeAction extends AbstractAction {
    private static final Map<Integer, IdeAction> actions = new HashMap<>();

    private final int commandId;
    private final IdeAction global;
    private final Object view;
    private final List<Controller> controllers = new ArrayList<>();

    protected IdeAction(int commandId, IdeAction global, Object view) {
        this.commandId = commandId;
        this.global = global;
        this.view = view;
    }

    public static synchronized IdeAction get(int cmdId, String className, String name, String category,
            Integer mnemonic, Icon icon, Object data, boolean enabled) {
        IdeAction action = actions.get(cmdId);
        if (action == null) {
            action = new IdeAction(cmdId, null, null);
            action.putValue(NAME, name);
            action.putValue(SMALL_ICON, icon);
            if (mnemonic != null && mnemonic != 0) {
                action.putValue(MNEMONIC_KEY, mnemonic);
            }
            action.setEnabled(enabled);
            actions.put(cmdId, action);
        }
        return action;
    }

    public IdeAction newLocalAction(Object view) {
        IdeAction local = new IdeAction(commandId, this, view);
        for (Object key : getKeys()) {
            local.putValue((String) key, getValue((String) key));
        }
        local.setEnabled(isEnabled());
        return local;
    }

    public int getCommandId() {
        return commandId;
    }

    public void addController(Controller controller) {
        if (!controllers.contains(controller)) {
            controllers.add(controller);
        }
    }

    public void removeController(Controller controller) {
        controllers.remove(controller);
    }

    public void putValueDirectly(String key, Object value) {
        putValue(key, value);
    }

    public void setName(String name) {
        putValue(NAME, name);
    }

    public boolean getState() {
        return Boolean.TRUE.equals(getValue(SELECTED_KEY));
    }

    public void setState(boolean state) {
        putValue(SELECTED_KEY, state);
    }

    private List<Controller> allControllers() {
        List<Controller> all = new ArrayList<>(controllers);
        if (global != null) {
            all.addAll(global.controllers);
        }
        return all;
    }

    /** A context of the action's view (else the last active view) with the view's current selection. */
    private Context newContext() {
        Object v = view != null ? view : Ide.getMainWindow().getLastActiveView();
        if (v instanceof View) {
            Context context = new Context(((View) v).getContext());
            context.setView((View) v);
            context.setSelection(((View) v).getSelection());
            return context;
        }
        return new Context();
    }

    /** Asks the controllers, in order, to enable the action for the context; the first that answers wins. */
    public void updateAction(Context context) {
        for (Controller c : allControllers()) {
            if (c.update(this, context)) {
                return;
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Context context = newContext();
        context.setEvent(e);
        for (Controller c : allControllers()) {
            if (c.handleEvent(this, context)) {
                break;
            }
        }
        updateAction(context);
    }
}
