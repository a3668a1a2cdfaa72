package me.soldador.advanced.util;

/**
 * Объект, который можно заранее отключить вызовом destruct()
 */
public interface Destructible {
	
	/**
	 * The default does nothing, so implementors only override it when they hold something to
	 * release.
	 */
	default void destruct() {}
}
