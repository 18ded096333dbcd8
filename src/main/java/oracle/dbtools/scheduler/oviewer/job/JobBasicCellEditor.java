/*
 * Builds inline editors for the job basic-properties grid by mapping each row through
 * JobEditorUtil.basicRowMap; getValue reads the component built last.
 */
package oracle.dbtools.scheduler.oviewer.job;

import javax.swing.JComponent;
import javax.swing.JTable;

import oracle.dbtools.raptor.controls.celleditor.ICellEditor;

public class JobBasicCellEditor implements ICellEditor {
   JComponent renderer = null;

   @Override
   public JComponent getComponent(final JTable table, final Object value, final int row, final int col) {
    	  // Reset first so an out-of-range row returns null, not the previous row's editor.
    	  renderer = null;
    	  if (row >= 0 && row < JobEditorUtil.basicRowMap.size()){  	
    		  renderer = JobEditorUtil.getEditorFor(JobEditorUtil.basicRowMap.get(row), value);
    	  }
          return renderer;
   }

   public Object getValue() {        
	   return JobEditorUtil.getValue(renderer);
   }  
}
