/*
 * A ConcurrentHashMap whose overridden lookup, update and compute methods treat a null key, value
 * or function as a no-op, where the base map would throw NullPointerException. Each override first
 * checks its nullable arguments and returns null or false if any is null. Otherwise it passes the
 * call unchanged to ConcurrentHashMap, so concurrency behaviour and stored entries stay those of
 * the base map.
 */
package me.soldador.advanced.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Потокобезопасная мапа, которая не принимает пустые значения
 * при использовании любых методов у класса
 */
public class NullableConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {
	
	@Nullable
	@Override public V get(@Nullable Object key) {
		if (key == null) {
			return null;
		}
		return super.get(key);
	}
	
	@Override public boolean containsKey(@Nullable Object key) {
		if (key == null) {
			return false;
		}
		return super.containsKey(key);
	}
	
	@Override public boolean containsValue(@Nullable Object value) {
		if (value == null) {
			return false;
		}
		return super.containsValue(value);
	}
	
	/**
	 * A null key or value stores nothing and returns null, which callers cannot tell apart from a
	 * put that found no previous mapping.
	 */
	@Nullable
	@Override public V put(@Nullable K key, @Nullable V value) {
		if (key == null || value == null) {
			return null;
		}
		return super.put(key, value);
	}
	
	@Nullable
	@Override public V remove(@Nullable Object key) {
		if (key == null) {
			return null;
		}
		return super.remove(key);
	}
	
	@Nullable
	@Override public V putIfAbsent(@Nullable K key, @Nullable V value) {
		if (key == null || value == null ) {
			return null;
		}
		return super.putIfAbsent(key, value);
	}
	
	@Override public boolean remove(@Nullable Object key, @Nullable Object value) {
		if (key == null || value == null) {
			return false;
		}
		return super.remove(key, value);
	}
	
	@Override public boolean replace(@Nullable K key, @Nullable V oldValue, @Nullable V newValue) {
		if (key == null || oldValue == null || newValue == null) {
			return false;
		}
		return super.replace(key, oldValue, newValue);
	}
	
	@Nullable
	@Override public V replace(@Nullable K key, @Nullable V value) {
		if (key == null || value == null) {
			return null;
		}
		return super.replace(key, value);
	}
	
	/**
	 * A null key returns null here, not defaultValue; for example getOrDefault(null, 5) yields
	 * null.
	 */
	@Nullable
	@Override public V getOrDefault(@Nullable Object key, @Nullable V defaultValue) {
		if (key == null) return null;
		return super.getOrDefault(key, defaultValue);
	}
	
	@Nullable
	@Override public V computeIfAbsent(@Nullable K key, @Nullable Function<? super K, ? extends V> mappingFunction) {
		if (key == null || mappingFunction == null) {
			return null;
		}
		return super.computeIfAbsent(key, mappingFunction);
	}
	
	@Nullable
	@Override public V computeIfPresent(
		@Nullable K key, @Nullable BiFunction<? super K, ? super V, ? extends V> remappingFunction
	) {
		if (key == null || remappingFunction == null) {
			return null;
		}
		return super.computeIfPresent(key, remappingFunction);
	}
	
	/**
	 * With non-null arguments the base behaviour applies, so a remapping function that returns
	 * null removes the entry for that key.
	 */
	@Nullable
	@Override public V compute(
		@Nullable K key, @Nullable BiFunction<? super K, ? super V, ? extends V> remappingFunction
	) {
		if (key == null || remappingFunction == null) {
			return null;
		}
		return super.compute(key, remappingFunction);
	}
	
	/**
	 * Legacy Hashtable-style alias of containsValue, guarded the same way so a null value reports
	 * false rather than throwing.
	 */
	@Override public boolean contains(@Nullable Object value) {
		if (value == null) {
			return false;
		}
		return super.contains(value);
	}
	
	/**
	 * Any null among key, value or function leaves the map unchanged and returns null.
	 */
	@Nullable
	@Override public V merge(
		@Nullable K key, @Nullable V value, @Nullable BiFunction<? super V, ? super V, ? extends V> remappingFunction
	) {
		if (key == null || value == null || remappingFunction == null) {
			return null;
		}
		return super.merge(key, value, remappingFunction);
	}
}
