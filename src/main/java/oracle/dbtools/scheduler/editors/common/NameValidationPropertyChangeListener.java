package oracle.dbtools.scheduler.editors.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Validates one model property each time it changes. Subclasses check the value, set the model's
 * validation message themselves and return true when the value is invalid. Events of other
 * properties, the validation messages among them, are ignored.
 */
public abstract class NameValidationPropertyChangeListener implements PropertyChangeListener {

	private final String propertyName;

	public NameValidationPropertyChangeListener(String propertyName) {
		this.propertyName = propertyName;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (propertyName.equals(evt.getPropertyName())) {
			validateImpl();
		}
	}

	protected abstract boolean validateImpl();
}
