/*
 * Tests UnitA, which owns an entity manager factory and a list of repositories it starts and stops
 * with itself. The first test records whether the factory is open when a repository's init and
 * destroy run. The second repeats ElA's failure checks: a failed commit returns null and a
 * function failing after a flush is rolled back.
 */
package me.soldador.advanced.ela;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import jakarta.persistence.EntityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UnitATest extends H2ServerTest {

    @Test
    void startsItsRepositoriesAfterTheFactoryAndStopsThemBeforeIt() {
        List<String> events = new ArrayList<>();
        // A one-element array, because the anonymous repository must reach the unit, which is
        // built only after it.
        UnitA[] unit = new UnitA[1];
        // Overrides init and destroy to record whether the factory is open at the moment each is
        // called.
        RepositoryA<Player> repository = new RepositoryA<>() {
            @Override
            public void init() {
                events.add("init, factory open: " + unit[0].getEntityManagerFactory().isOpen());
            }

            @Override
            public void destroy() {
                events.add("destroy, factory open: " + unit[0].getEntityManagerFactory().isOpen());
            }
        };
        // Hands the recording repository to the unit so that init and destroy of the unit reach
        // it.
        unit[0] = new UnitA(UnitATest.class, UnitATest.class.getClassLoader(), urlProvider("unit", null), List.of(Player.class), List.of(repository), true);
        unit[0].init();

        unit[0].transaction((EntityManager entityManager) -> {
            repository.save(entityManager, new Player("carol", 40));
        });
        List<Player> players = unit[0].transaction((EntityManager entityManager) -> repository.list(entityManager));
        // The function form returns the list read inside the transaction.
        assertEquals("carol", players.get(0).getName());

        unit[0].destroy();
        // The factory is open at both calls: repositories start after it opens and stop before it
        // closes.
        assertEquals(List.of("init, factory open: true", "destroy, factory open: true"), events);
    }

    @Test
    void aFailedCommitGivesNoResultAndAFailedFunctionIsRolledBack() {
        PlayerRepository repository = new PlayerRepository();
        // Built without a repository list; the repository is used only through transactions.
        UnitA unit = new UnitA(UnitATest.class, UnitATest.class.getClassLoader(), urlProvider("unit-failures", null), List.of(Player.class));
        unit.init();
        unit.transaction((EntityManager entityManager) -> {
            repository.save(entityManager, new Player("dave", 200));
        });

        List<Exception> exceptions = new ArrayList<>();
        // A name longer than its column fails only when the commit flushes it.
        assertNull(unit.transaction((EntityManager entityManager) -> repository.save(entityManager, new Player("dave-the-second", 1)), exceptions::add));
        // The flushed delete is rolled back when the function throws, so dave is still there for
        // the next transaction.
        unit.transaction((EntityManager entityManager) -> {
            repository.delete(entityManager, repository.find(entityManager, "name", "dave").orElseThrow());
            entityManager.flush();
            throw new IllegalStateException("failed");
        }, exceptions::add);
        unit.transaction((EntityManager entityManager) -> {
            repository.delete(entityManager, repository.find(entityManager, "name", "dave").orElseThrow());
        }, exceptions::add);
        // One exception from the failed commit and one from the thrown IllegalStateException; the
        // last delete reported nothing.
        assertEquals(2, exceptions.size());
        // Zero rows: dave, the only player, was removed by the last delete.
        assertEquals(0L, unit.transaction((EntityManager entityManager) -> repository.count(entityManager)));
        unit.destroy();
    }
}
