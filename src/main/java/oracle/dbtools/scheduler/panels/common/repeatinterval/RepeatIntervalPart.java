/*
 * Contract each clause tab meets: parse from a full interval string, return its clause text,
 * report changes.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval;

import java.beans.PropertyChangeListener;

public interface RepeatIntervalPart {

	public void initialise(String repeatInterval);

	public String getClauseString();

	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener);

}
