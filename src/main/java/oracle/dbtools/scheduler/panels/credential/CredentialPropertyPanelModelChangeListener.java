/*
 * Records the names of properties that a PropertyChangeSupport source reports as changed, so after
 * editing a caller can ask which credential fields changed and then clear the record before the
 * next round. Names go into a TreeSet, so repeated changes to one property count once and
 * iteration runs in alphabetical order.
 */
package oracle.dbtools.scheduler.panels.credential;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class CredentialPropertyPanelModelChangeListener implements 
	PropertyChangeListener, Iterable<String>{

    Set<String> changed = new TreeSet<String>();

    public void propertyChange( PropertyChangeEvent e ) {
    	// PropertyChangeSupport still delivers events whose old and new values are both null, for
    	// example setPassword(null) when no password was set, so those are dropped here.
    	if (e.getOldValue() == null && e.getNewValue() == null){
    		// ignore null changes
    		return;
    	}
        String p = e.getPropertyName();
        if ( p != null ) {
            changed.add( p );
        }
    }

    public void clear() {
        changed.clear();
    }

    public Iterator<String> iterator() {
        return this.changed.iterator();
    }

    /**
     * True once any property has been recorded since the last clear.
     */
    public boolean hasChanged() {
        return changed.size() > 0;
    }

    public boolean isName() {
        return changed.contains(CredentialPropertyPanelModel.NAME);
    }
	
	public boolean isComments() {
		return changed.contains(CredentialPropertyPanelModel.COMMENTS);
	}

	public boolean isUsername() {
		return changed.contains(CredentialPropertyPanelModel.USERNAME);
	}
	public boolean isPassword() {
		return changed.contains(CredentialPropertyPanelModel.PASSWORD);
	}

	public boolean isDatabase_role() {
		return changed.contains(CredentialPropertyPanelModel.DATABASE_ROLE);
	}

	public boolean isWindows_domain() {
		return changed.contains(CredentialPropertyPanelModel.WINDOWS_DOMAIN);
	}
}
