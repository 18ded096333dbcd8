/*
 * Collects the property names reported by program model change events into a sorted set, so
 * callers can ask whether anything changed and walk the names alphabetically. Each isX method
 * tests for one property name constant of ProgramPropertyPanelModel. Names stay recorded until
 * clear is called, and a name reported twice is kept once.
 */
package oracle.dbtools.scheduler.panels.program;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Records the names of changed program model properties, kept in sorted order, until clear is
 * called.
 */
public class ProgramPropertyPanelModelChangeListener implements
	PropertyChangeListener, Iterable<String> {

	Set<String> changed = new TreeSet<String>();

	public void propertyChange(PropertyChangeEvent e) {
		// An event whose old and new values are both null carries no change and is not recorded;
		// an event with only one null value still counts.
		if (e.getOldValue() == null && e.getNewValue() == null) {
			// ignore null changes
			return;
		}
		String p = e.getPropertyName();
		// An event without a property name, which java.beans uses for several properties at once,
		// is skipped.
		if (p != null) {
			changed.add(p);
		}
	}

	public void clear() {
		changed.clear();
	}

	/**
	 * The iterator runs over the live set, so calling clear or receiving an event during iteration
	 * makes it fail.
	 */
	public Iterator<String> iterator() {
		return this.changed.iterator();
	}

	public boolean hasChanged() {
		return changed.size() > 0;
	}

	public boolean isOwner() {
		return changed.contains(ProgramPropertyPanelModel.OWNER);
	}

	public boolean isProgram_name() {
		return changed.contains(ProgramPropertyPanelModel.PROGRAM_NAME);
	}

	public boolean isComments() {
		return changed.contains(ProgramPropertyPanelModel.COMMENTS);
	}

	public boolean isProgram_type() {
		return changed.contains(ProgramPropertyPanelModel.PROGRAM_TYPE);
	}

	public boolean isProgram_action() {
		return changed.contains(ProgramPropertyPanelModel.PROGRAM_ACTION);
	}

	public boolean isEnabled() {
		return changed.contains(ProgramPropertyPanelModel.ENABLED);
	}

	public boolean isNumber_of_arguments() {
		return changed.contains(ProgramPropertyPanelModel.NUMBER_OF_ARGUMENTS);
	}
}
