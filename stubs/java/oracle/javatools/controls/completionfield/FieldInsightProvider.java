// Host stand-in: supplies the choices a completion field offers at a position.
package oracle.javatools.controls.completionfield;

import javax.swing.ListCellRenderer;
import javax.swing.text.Document;

public interface FieldInsightProvider {
    boolean handlesInsight(Document document, int pos);

    Object[] getInsightData(Document document, int pos);

    void completeInsight(Document document, int pos, Object data);

    boolean isAutoPopupChar(char c);

    ListCellRenderer getCellRenderer();
}
