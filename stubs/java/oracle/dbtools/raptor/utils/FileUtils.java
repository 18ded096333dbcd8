// Host stand-in: lists the resources of a package, from class folders and jars alike.
package oracle.dbtools.raptor.utils;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class FileUtils {
    private FileUtils() {
    }

    public static List<URL> getFilesInPackage(String pkg, String extension) throws IOException {
        String path = pkg.replace('.', '/');
        List<URL> found = new ArrayList<>();
        Enumeration<URL> roots = FileUtils.class.getClassLoader().getResources(path);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                File[] files = new File(root.getPath().replace("%20", " ")).listFiles();
                if (files != null) {
                    java.util.Arrays.sort(files);
                    for (File f : files) {
                        if (f.isFile() && f.getName().endsWith(extension)) {
                            found.add(f.toURI().toURL());
                        }
                    }
                }
            } else if ("jar".equals(root.getProtocol())) {
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                    String name = e.nextElement().getName();
                    if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0 && name.endsWith(extension)) {
                        found.add(FileUtils.class.getClassLoader().getResource(name));
                    }
                }
            }
        }
        return found;
    }
}
