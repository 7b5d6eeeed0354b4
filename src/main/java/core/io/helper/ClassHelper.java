/*
 * Finds and loads the classes of a package tree that sit in plain folders on the class path.
 * getClasses asks the context class loader for every resource matching the package path and passes
 * each folder to findClasses. findClasses walks that folder recursively, builds dotted names from
 * the folder names, and appends each loaded class to the single shared result list.
 */
package core.io.helper;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ClassHelper {
    /**
     * Classes of the package and its sub-packages found in class-path folders.
     */
    @SuppressWarnings("rawtypes")
    public static List<Class> getClasses(String packageName)
            throws ClassNotFoundException, IOException, URISyntaxException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        List<Class> result = new ArrayList<>();
        // Dots become slashes because class-loader resources are named by path. Several roots can
        // match one package, and each is scanned.
        Enumeration<URL> resources = classLoader.getResources(packageName.replace('.', '/'));
        while (resources.hasMoreElements()) {
            URL resource = resources.nextElement();
            // Resources with any other protocol, such as entries inside a jar, are skipped, so
            // classes packed in archives are not returned.
            if ("file".equals(resource.getProtocol())) {
                findClasses(new File(resource.toURI()), packageName, classLoader, result);
            }
        }
        return result;
    }

    @SuppressWarnings("rawtypes")
    private static void findClasses(File directory, String packageName, ClassLoader classLoader, List<Class> result)
            throws ClassNotFoundException {
        File[] files = directory.listFiles();
        // listFiles returns null when the path cannot be listed, and that branch then ends
        // quietly.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String fileName = file.getName();
            if (file.isDirectory()) {
                findClasses(file, packageName + "." + fileName, classLoader, result);
            } else if (fileName.endsWith(".class")) {
                // For example, "Item.class" in package "core.model" gives "core.model.Item".
                String className = packageName + "." + fileName.substring(0, fileName.length() - ".class".length());
                result.add(Class.forName(className, true, classLoader));
            }
        }
    }
}
