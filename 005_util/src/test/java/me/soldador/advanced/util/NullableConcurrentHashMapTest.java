/*
 * Checks that NullableConcurrentHashMap answers null or false and changes nothing for every call
 * where a plain ConcurrentHashMap would throw NullPointerException on a null key, value or
 * function, and that it behaves like a normal map otherwise.
 */
package me.soldador.advanced.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class NullableConcurrentHashMapTest {

	@Test
	void nullsAreDroppedWhereConcurrentHashMapWouldThrow() {
		NullableConcurrentHashMap<String, Integer> map = new NullableConcurrentHashMap<>();
		assertNull(map.put(null, 1));
		assertNull(map.put("a", null));
		assertNull(map.putIfAbsent(null, 1));
		assertNull(map.get(null));
		assertFalse(map.containsKey(null));
		assertFalse(map.containsValue(null));
		assertFalse(map.contains(null));
		assertNull(map.remove(null));
		assertFalse(map.remove("a", null));
		assertNull(map.replace(null, 1));
		assertFalse(map.replace("a", null, 1));
		// A null key gives null even though a default of 7 is passed.
		assertNull(map.getOrDefault(null, 7));
		assertNull(map.computeIfAbsent(null, key -> 1));
		assertNull(map.computeIfPresent("a", null));
		assertNull(map.compute(null, (key, value) -> 1));
		assertNull(map.merge("a", 1, null));
		// None of the calls with a null key, value or function stored anything.
		assertTrue(map.isEmpty());

		assertNull(map.put("a", 1));
		assertEquals(1, map.putIfAbsent("a", 2));
		// merge adds the old 1 and the new 2, giving 3.
		assertEquals(3, map.merge("a", 2, Integer::sum));
		// The remapping function sees 3 and returns 4.
		assertEquals(4, map.compute("a", (key, value) -> value + 1));
		assertEquals(5, map.computeIfAbsent("b", key -> 5));
		assertTrue(map.replace("b", 5, 6));
		// A missing non-null key does get the default.
		assertEquals(7, map.getOrDefault("c", 7));
		// Compares equal to a plain map with the same entries.
		assertEquals(Map.of("a", 4, "b", 6), map);
		assertTrue(map.remove("b", 6));
		assertEquals(4, map.remove("a"));
		assertTrue(map.isEmpty());
	}
}
