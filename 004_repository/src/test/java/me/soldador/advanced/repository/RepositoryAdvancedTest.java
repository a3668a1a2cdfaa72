/*
 * Tests RepositoryAdvanced, which runs each call through an entity manager from a factory for the
 * persistence unit test, shared by the whole class. Before each test the table is emptied and
 * refilled with alice 120, bob 300, carol 40 and dave 200. The tests check that save writes id and
 * version back into the object, that failed transactions are rolled back, that managers are closed
 * when a query fails, and the find, list, count and page methods.
 */
package me.soldador.advanced.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RepositoryAdvancedTest {

    /**
     * Shared by every test in the class and closed once in close.
     */
    private static final EntityManagerFactory ENTITY_MANAGER_FACTORY = Persistence.createEntityManagerFactory("test");
    /**
     * An empty anonymous subclass bound to Hero and the shared factory.
     */
    private final RepositoryAdvanced<Hero> repository = new RepositoryAdvanced<>(Hero.class, ENTITY_MANAGER_FACTORY) {
    };

    @BeforeEach
    void fillTable() {
        // The factory and its database outlive a single test, so earlier rows are removed first.
        repository.delete(repository.list());
        List.of(new Hero("alice", 120), new Hero("bob", 300), new Hero("carol", 40), new Hero("dave", 200)).forEach(repository::save);
    }

    @AfterAll
    static void close() {
        ENTITY_MANAGER_FACTORY.close();
    }

    private List<String> names(List<Hero> heroes) {
        return heroes.stream().map(Hero::getName).toList();
    }

    @Test
    void saveCopiesIdAndVersionBackSoTheSameInstanceSavesAgain() {
        Hero erin = repository.save(new Hero("erin", 10));
        // A positive id shows the generated key was copied into the passed object.
        assertTrue(erin.getId() > 0);
        assertEquals(1, erin.getVersion());
        erin.setExp(20);
        // The return value is ignored; the version read from erin itself shows save writes the new
        // version into the object it was given.
        repository.save(erin);
        assertEquals(2, erin.getVersion());
        // A fresh read shows the update reached the database.
        assertEquals(20, repository.find(erin.getId()).orElseThrow().getExp());
    }

    @Test
    void aFailedTransactionIsRolledBackSoTheNextSaveGetsItsRow() {
        // bob is now a detached copy at version 1.
        Hero bob = repository.find("name", "bob").orElseThrow();
        // With no handler, the exception thrown inside the transaction reaches the caller
        // unchanged.
        assertThrows(IllegalStateException.class, () -> repository.transaction(entityManager -> {
            // The flush writes the change and bumps the version in the database; only the rollback
            // after the throw undoes both.
            entityManager.find(Hero.class, bob.getId()).setExp(301);
            entityManager.flush();
            throw new IllegalStateException("failed");
        }));
        bob.setExp(302);
        // The row is still at version 1, so saving the version 1 copy succeeds and gives version
        // 2.
        assertEquals(2, repository.save(bob).getVersion());
        assertEquals(302, repository.find(bob.getId()).orElseThrow().getExp());
    }

    @Test
    void aFailedQueryRollsBackAndClosesItsManager() {
        List<EntityManager> managers = new ArrayList<>();
        // A proxy that forwards every call to the real factory and keeps each EntityManager it
        // hands out, so the test can inspect them afterwards.
        EntityManagerFactory factory = (EntityManagerFactory) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {EntityManagerFactory.class}, (proxy, method, args) -> {
            Object result = method.invoke(ENTITY_MANAGER_FACTORY, args);
            if (result instanceof EntityManager entityManager) {
                managers.add(entityManager);
            }
            return result;
        });
        RepositoryAdvanced<Hero> watched = new RepositoryAdvanced<>(Hero.class, factory) {
        };
        // An unknown field name fails the query with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> watched.find("nosuch", 1));
        assertThrows(IllegalArgumentException.class, () -> watched.find(Map.of("nosuch", 1)));
        // Page 0 is rejected as well.
        assertThrows(IllegalArgumentException.class, () -> watched.page(0, 2));
        // Three managers for three failed calls, so each call opened exactly one.
        assertEquals(3, managers.size());
        // Every manager was closed even though its call threw.
        managers.forEach(entityManager -> assertFalse(entityManager.isOpen()));
    }

    @Test
    void findsByIdFieldAndMap() {
        Hero bob = repository.find("name", "bob").orElseThrow();
        assertEquals("bob", repository.find(bob.getId()).orElseThrow().getName());
        // Every map entry must match, so name and exp together find the same bob.
        assertEquals(bob.getId(), repository.find(Map.of("name", "bob", "exp", 300)).orElseThrow().getId());
        assertTrue(repository.find(Map.of("name", "bob", "exp", 1)).isEmpty());
    }

    @Test
    void saveDefaultIfNotExist() {
        // bob exists, so his stored 300 is returned and the default is not saved.
        assertEquals(300, repository.saveDefaultIfNotExist("name", "bob", new Hero("bob", 0)).getExp());
        // The map form works the same way: carol keeps her 40.
        assertEquals(40, repository.saveDefaultIfNotExist(Map.of("name", "carol"), new Hero("carol", 0)).getExp());
        assertEquals(5, repository.saveDefaultIfNotExist("name", "erin", new Hero("erin", 5)).getExp());
        assertEquals(6, repository.saveDefaultIfNotExist(Map.of("name", "fay"), new Hero("fay", 6)).getExp());
        // Four heroes plus erin and fay gives 6; bob and carol were not saved again.
        assertEquals(6, repository.count());
    }

    @Test
    void deletesOneAndAList() {
        repository.delete(repository.find("name", "alice").orElseThrow());
        repository.delete(repository.list("exp", 300));
        // alice and bob are gone; a page of 10 sorted by name ascending holds the two left.
        assertEquals(List.of("carol", "dave"), names(repository.page(1, 10, null, "name", false)));
    }

    @Test
    void listAndCountWithAndWithoutFilter() {
        assertEquals(4, repository.list().size());
        assertEquals(List.of("bob"), names(repository.list("exp", 300)));
        assertEquals(List.of("dave"), names(repository.list(Map.of("name", "dave", "exp", 200))));
        assertEquals(4, repository.count());
        assertEquals(1, repository.count("name", "carol"));
        assertEquals(0, repository.count(Map.of("name", "carol", "exp", 41)));
    }

    @Test
    void pagesWithAndWithoutFilterSortedBothWays() {
        // Pages start at 1 and false sorts ascending by exp: carol 40, alice 120.
        assertEquals(List.of("carol", "alice"), names(repository.page(1, 2, null, "exp", false)));
        assertEquals(List.of("dave", "bob"), names(repository.page(2, 2, null, "exp", false)));
        // true sorts descending: bob 300, dave 200.
        assertEquals(List.of("bob", "dave"), names(repository.page(1, 2, null, "exp", true)));
        assertEquals(List.of("alice"), names(repository.page(1, 2, Map.of("name", "alice"))));
        // No filter and a size of 10, larger than the four rows, so every hero comes back.
        assertEquals(4, repository.page(1, 10).size());
    }
}
