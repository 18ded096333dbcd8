// Host stand-in: registers the XML definitions a plug-in keeps in a package: navigator trees
// (root element <navigator>) and object viewers (root element <viewers>).
package oracle.dbtools.raptor.oviewer.base;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import oracle.dbtools.raptor.navigator.DatabaseNavigator;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.raptor.utils.FileUtils;

public final class ViewerAddin {
    private ViewerAddin() {
    }

    public static void registerPackage(String pkg) {
        try {
            for (URL url : FileUtils.getFilesInPackage(pkg, ".xml")) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.openStream());
                String root = doc.getDocumentElement().getTagName();
                if ("navigator".equals(root)) {
                    DatabaseNavigator.register(doc);
                } else if ("viewers".equals(root)) {
                    XMLBasedEditor.register(doc);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(ViewerAddin.class.getName()).log(Level.SEVERE, "cannot register " + pkg, e);
        }
    }
}
