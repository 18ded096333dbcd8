// Host stand-in: offers an editor class for the nodes it weighs (NaN = not for this node).
package oracle.ide.editor;

import oracle.ide.Addin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public abstract class EditorAddin implements Addin {
    @Override
    public void initialize() {
    }

    public abstract Class getEditorClass();

    public abstract float getEditorWeight(Element element);

    public boolean isDuplicable() {
        return false;
    }

    public MenuSpec getMenuSpecification() {
        return null;
    }
}
