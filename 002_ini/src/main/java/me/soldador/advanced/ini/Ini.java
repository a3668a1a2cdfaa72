/*
 * Keeps Initer instances keyed by fully qualified class name and builds them by constructor
 * injection. scan registers every class carrying @Bean, creating each through
 * getOrCreateInstanceOfThisClazz. That method recursively creates and stores constructor arguments
 * before storing the object itself, so dependencies sit earlier in the map than their dependents.
 * init then calls each instance's init in map order, and destroy calls them in reverse before
 * emptying the map.
 */
package me.soldador.advanced.ini;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Ini {

    /**
     * Keys are Class.getName values, and the LinkedHashMap's insertion order is the order that
     * init walks.
     */
    private Map<String, Initer> clazzPathIniterMap = new LinkedHashMap<>();

    /**
     * Re-putting an already registered class replaces its instance, but the key keeps its original
     * position in the iteration order.
     */
    public <T extends Initer> T put(T initer) {
        clazzPathIniterMap.put(initer.getClass().getName(), initer);
        return initer;

    }

    /**
     * Matches the exact class name only, so an instance stored under a subclass is not found
     * through its supertype; the cast is unchecked.
     */
    public <T extends Initer> T get(Class<T> initerClazz) {
        return (T) clazzPathIniterMap.get(initerClazz.getName());
    }

    public void init() {
        String clazzPath = null;
        try {
            // Only ConcurrentModificationException is caught, which happens if an init registers a
            // new Initer; it is printed with the failing class and rethrown.
            for (Map.Entry<String, Initer> clazzPathIniterEntry : clazzPathIniterMap.entrySet()) {
                clazzPath = clazzPathIniterEntry.getKey();
                clazzPathIniterEntry.getValue().init();
            }
        } catch (ConcurrentModificationException e) {
            System.out.println("ERROR IN METHOD --> " + clazzPath + ".init()");
            e.printStackTrace();
            throw e;
        }
    }

    public void destroy() {
        // destroy in reverse order of registration
        List<String> keyList = new ArrayList<>(clazzPathIniterMap.keySet());
        for (int i = keyList.size() - 1; i >= 0; i--) {
            clazzPathIniterMap.get(keyList.get(i)).destroy();
        }
        clazzPathIniterMap.clear();
    }

    public Map<String, Initer> getClazzPathIniterMap() {
        return clazzPathIniterMap;
    }

    public void setClazzPathIniterMap(Map<String, Initer> clazzPathIniterMap) {
        this.clazzPathIniterMap = clazzPathIniterMap;
    }

    /**
     * Reuses an instance already registered under the same name, and otherwise creates one; each
     * annotated class is assumed to implement Initer.
     */
    public void scan(Class<?> mainClass, ClassLoader classLoader) {
        List<Class<?>> classesWithAnnotation = AnnotationFinder.findClassesWithAnnotation(mainClass, classLoader, Bean.class);
        for (Class aClass : classesWithAnnotation) {
            clazzPathIniterMap.put(aClass.getName(), getOrCreateInstanceOfThisClazz(aClass));
        }
    }

    public void scan(Class<?> mainClass) {
        scan(mainClass, mainClass.getClassLoader());
    }

    /**
     * The cache check comes first, so every class is constructed at most once and shared by all
     * the constructors that depend on it.
     */
    public Initer getOrCreateInstanceOfThisClazz(Class<? extends Initer> initerClazz) {
        Initer initer = clazzPathIniterMap.get(initerClazz.getName());
        if (initer != null) return initer;

        checkRecursion(initerClazz);

        // Only the first public constructor is used, and getConstructors does not promise an
        // order, so a class is expected to declare one; with none, this index throws.
        Constructor constructor = initerClazz.getConstructors()[0];
        Class[] parameterTypes = constructor.getParameterTypes();
        Initer[] objects = new Initer[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            objects[i] = getOrCreateInstanceOfThisClazz(parameterTypes[i]);
        }
        Initer object = null;
        try {
            object = (Initer) constructor.newInstance(objects);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Could not create " + initerClazz.getName(), e);
        }
        // newInstance builds exactly initerClazz, so this key equals initerClazz.getName() and
        // later lookups hit the cache.
        clazzPathIniterMap.put(object.getClass().getName(), object);
        return object;
    }

    /**
     * CHECK RECURSION IN CLASSES
     */
    private void checkRecursion(Class<? extends Initer> initerClazz) {
        // Looks only one level deep: for each parameter type, it throws if that type's first
        // constructor takes initerClazz or a subclass of it, e.g. A(B) together with B(A).
        Constructor constructor = initerClazz.getConstructors()[0];
        Class[] parameterTypes = constructor.getParameterTypes();
        for (Class parameterType : parameterTypes) {
            for (Class aClass : parameterType.getConstructors()[0].getParameterTypes()) {
                if (initerClazz.isAssignableFrom(aClass)) {
                    // Raised before anything is constructed, so such a cycle stops with both class
                    // names rather than recursing without end.
                    throw new StackOverflowError("Recursive dependency detected between " + initerClazz.getSimpleName() + " and " + parameterType.getSimpleName() + " classes.");
                }
            }
        }
    }


}
