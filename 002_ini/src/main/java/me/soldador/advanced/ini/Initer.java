/*
 * Lifecycle hooks that Ini calls on each registered object; both default to doing nothing.
 */
package me.soldador.advanced.ini;

public interface Initer {
    default void init() {
    }

    default void destroy() {
    }
}
