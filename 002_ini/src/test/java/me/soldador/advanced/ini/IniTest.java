/*
 * Exercises Ini: scanning a class's package for @Bean classes, building each through its
 * constructor with the beans it needs, running init and destroy in dependency order, and direct
 * put and get.
 */
package me.soldador.advanced.ini;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.soldador.advanced.ini.scanned.Consumer;
import me.soldador.advanced.ini.scanned.Producer;

import org.junit.jupiter.api.Test;

class IniTest {

    public static class CycleA implements Initer {
        public CycleA(CycleB cycleB) {
        }
    }

    public static class CycleB implements Initer {
        public CycleB(CycleA cycleA) {
        }
    }

    @Test
    void scanBuildsBeansWithTheirDependenciesAndInitsThemInOrder() {
        Ini ini = new Ini();
        // Scans the package of Consumer; NotABean lacks @Bean, so only Producer and Consumer
        // should be registered.
        ini.scan(Consumer.class);

        // Keys are class names, and Producer comes first because Consumer needs it to be built.
        assertEquals(List.of(Producer.class.getName(), Consumer.class.getName()), List.copyOf(ini.getClazzPathIniterMap().keySet()));
        // Consumer received the same Producer instance that Ini holds, not a second one.
        assertSame(ini.get(Producer.class), ini.get(Consumer.class).getProducer());

        // EVENTS is a static list shared by all tests, so it is cleared before recording.
        Producer.EVENTS.clear();
        ini.init();
        ini.destroy();
        // Init runs in dependency order and destroy in the reverse order.
        assertEquals(List.of("init Producer", "init Consumer", "destroy Consumer", "destroy Producer"), Producer.EVENTS);
        // Destroy also removes every bean from the map.
        assertTrue(ini.getClazzPathIniterMap().isEmpty());
    }

    @Test
    void twoClassesThatTakeEachOtherAreRejected() {
        // Each constructor needs the other, so creating one recurses until the stack runs out.
        assertThrows(StackOverflowError.class, () -> new Ini().getOrCreateInstanceOfThisClazz(CycleA.class));
    }

    @Test
    void putThenGetByExactClass() {
        Ini ini = new Ini();
        // put returns the instance it stored, and get finds it by its exact class.
        Producer producer = ini.put(new Producer());
        assertSame(producer, ini.get(Producer.class));
    }
}
