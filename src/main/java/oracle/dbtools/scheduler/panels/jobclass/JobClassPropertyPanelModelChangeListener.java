/*
 * Records which model properties were set to a different value, by listening to
 * JobClassPropertyPanelModel events. A caller registers it, calls clear, lets the model setters
 * fire, and then asks hasChanged, one of the is methods, or iterates over the recorded names.
 */
package oracle.dbtools.scheduler.panels.jobclass;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class JobClassPropertyPanelModelChangeListener implements PropertyChangeListener, Iterable<String> {
    public JobClassPropertyPanelModelChangeListener () {        
    }

    /**
     * The TreeSet merges repeated events for one property and iterates the names in alphabetical
     * order.
     */
    Set<String> changed =new TreeSet<String>();
    public void propertyChange(PropertyChangeEvent evt) {
        // PropertyChangeSupport does deliver null-to-null events, so this skip keeps a set of null
        // on an unset property from counting as a change.
        if (evt.getOldValue() == null && evt.getNewValue() == null) {
            return;
        }
        String name = evt.getPropertyName();
        // By the java.beans convention a null name means an unspecified set of properties changed;
        // such events are ignored here.
        if (name != null) {
            changed.add(name);
        }
    }
    
    public void clear() {
        changed.clear();
    }

    public Iterator<String> iterator() {
        return changed.iterator();
    }

    /**
     * True for any recorded name, including the list and validation message events, not only the
     * six properties that have is methods below.
     */
    public boolean hasChanged() {
        return changed.size() > 0;
    }

   
    public boolean isName() {
        return changed.contains(JobClassPropertyPanelModel.NAME);        
    }

    public boolean isComments() {
        return changed.contains(JobClassPropertyPanelModel.COMMENTS);        
    }

    public boolean isLogging_level() {
        return changed.contains(JobClassPropertyPanelModel.LOGGING_LEVEL);        
    }

    public boolean isLog_history() {
        return changed.contains(JobClassPropertyPanelModel.LOG_HISTORY);        
    }

    public boolean isResource_consumer_group() {
        return changed.contains(JobClassPropertyPanelModel.RESOURCE_CONSUMER_GROUP);        
    }

    public boolean isService() {
        return changed.contains(JobClassPropertyPanelModel.SERVICE);        
    }

}
