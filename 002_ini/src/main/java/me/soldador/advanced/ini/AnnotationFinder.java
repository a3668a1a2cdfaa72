package me.soldador.advanced.ini;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class AnnotationFinder {

    /**
     * Every class in the package of mainClass and its sub-packages, from class-path directories
     * and jars, that carries the annotation. Classes are loaded without being initialised and
     * come back sorted by name, so the order is the same on every run.
     */
    public static List<Class<?>> findClassesWithAnnotation(Class<?> mainClass, ClassLoader classLoader, Class<? extends Annotation> annotation) {
        // For example me.soldador.advanced.ini becomes me/soldador/advanced/ini.
        String packagePath = mainClass.getPackageName().replace('.', '/');
        // A set, so a class found under several roots is loaded and listed once.
        Set<String> entryNames = new TreeSet<>();
        List<Class<?>> classes = new ArrayList<>();
        try {
            Enumeration<URL> urls = classLoader.getResources(packagePath);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("jar")) {
                    JarURLConnection jarURLConnection = (JarURLConnection) url.openConnection();
                    // Uncached, so closing this jar leaves the class loader's own copy open.
                    jarURLConnection.setUseCaches(false);
                    try (JarFile jarFile = jarURLConnection.getJarFile()) {
                        // The trailing slash keeps entries under this package, including
                        // sub-packages, and drops a sibling package whose name merely starts the
                        // same.
                        jarFile.stream().map(entry -> entry.getName()).filter(name -> name.startsWith(packagePath + "/")).forEach(entryNames::add);
                    }
                } else {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> paths = Files.walk(root)) {
                        // Builds names in jar-entry form from the path relative to the package
                        // root; backslashes become slashes. Directory names also go in and are
                        // skipped below.
                        paths.forEach(path -> entryNames.add(packagePath + "/" + root.relativize(path).toString().replace('\\', '/')));
                    }
                }
            }
            for (String entryName : entryNames) {
                if (entryName.endsWith(".class")) {
                    // A nested class file like Outer$Inner.class yields the binary name
                    // Outer$Inner, which forName accepts.
                    Class<?> aClass = Class.forName(entryName.substring(0, entryName.length() - ".class".length()).replace('/', '.'), false, classLoader);
                    if (aClass.isAnnotationPresent(annotation)) {
                        classes.add(aClass);
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot scan the package of " + mainClass.getName(), e);
        }
        return classes;
    }
}
