/*
 * Before each test it builds a fresh ElA over database repository, empties the Player table and
 * refills it with alice 120, bob 300, carol 40 and dave 200. Each test then calls RepositoryA
 * query methods, each in its own transaction, and checks results against those four rows. After
 * each test the ElA is destroyed.
 */
package me.soldador.advanced.ela;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RepositoryATest extends H2ServerTest {

    private final PlayerRepository repository = new PlayerRepository();
    private ElA elA;

    @BeforeEach
    void fillTable() {
        // The H2 server runs for the whole class, so rows from earlier tests are still in the
        // database here.
        elA = new ElA(RepositoryATest.class, RepositoryATest.class.getClassLoader(), urlProvider("repository", null), List.of(Player.class));
        elA.init();
        elA.transaction((EntityManager entityManager) -> {
            // Deletes every row left over from an earlier test before inserting the four players.
            repository.delete(entityManager, repository.list(entityManager));
            List.of(new Player("alice", 120), new Player("bob", 300), new Player("carol", 40), new Player("dave", 200))
                    .forEach(player -> repository.save(entityManager, player));
        });
    }

    @AfterEach
    void destroy() {
        elA.destroy();
    }

    /**
     * Typed as a Function, so the call resolves to the transaction overload that returns the
     * function's result.
     */
    private <R> R inTransaction(Function<EntityManager, R> function) {
        return elA.transaction(function);
    }

    private List<String> names(List<Player> players) {
        return players.stream().map(Player::getName).toList();
    }

    @Test
    void findsByMapFieldAndId() {
        // Both map entries must match: alice has exp 120, so she is found.
        Player alice = inTransaction(entityManager -> repository.find(entityManager, Map.of("name", "alice", "exp", 120))).orElseThrow();
        assertEquals(alice.getId(), inTransaction(entityManager -> repository.find(entityManager, "name", "alice")).orElseThrow().getId());
        assertEquals("alice", inTransaction(entityManager -> repository.find(entityManager, alice.getId())).orElseThrow().getName());
        // A null id gives an empty Optional rather than an error.
        assertTrue(inTransaction(entityManager -> repository.find(entityManager, (Long) null)).isEmpty());
        // The name matches but exp 1 does not, so nothing is found.
        assertTrue(inTransaction(entityManager -> repository.find(entityManager, Map.of("name", "alice", "exp", 1))).isEmpty());
    }

    @Test
    void findOrSaveDefaultIfNotExist() {
        // bob exists, so his stored 300 comes back and the default with 0 is not saved.
        assertEquals(300, inTransaction(entityManager -> repository.findOrSaveDefaultIfNotExist(entityManager, "name", "bob", new Player("bob", 0))).getExp());
        // erin is missing, so the default is saved and returned with its exp of 7.
        assertEquals(7, inTransaction(entityManager -> repository.findOrSaveDefaultIfNotExist(entityManager, Map.of("name", "erin"), new Player("erin", 7))).getExp());
        // Four players plus erin gives 5; bob was not saved again.
        assertEquals(5L, (long) inTransaction(entityManager -> repository.count(entityManager)));
    }

    @Test
    void listAndCountWithAndWithoutFilter() {
        assertEquals(4, inTransaction(entityManager -> repository.list(entityManager)).size());
        assertEquals(List.of("bob"), names(inTransaction(entityManager -> repository.list(entityManager, "exp", 300))));
        assertEquals(List.of("dave"), names(inTransaction(entityManager -> repository.list(entityManager, Map.of("name", "dave", "exp", 200)))));
        assertEquals(4L, (long) inTransaction(entityManager -> repository.count(entityManager)));
        assertEquals(1L, (long) inTransaction(entityManager -> repository.count(entityManager, "name", "carol")));
        // carol has 40, so exp 41 excludes her and the count is 0.
        assertEquals(0L, (long) inTransaction(entityManager -> repository.count(entityManager, Map.of("name", "carol", "exp", 41))));
    }

    @Test
    void pagesSortedAscendingAndDescending() {
        // Pages start at 1 and false sorts ascending: exp order is carol 40, alice 120, dave 200,
        // bob 300, so page 1 of size 2 is carol and alice.
        assertEquals(List.of("carol", "alice"), names(inTransaction(entityManager -> repository.page(entityManager, 1, 2, null, "exp", false))));
        // Page 2 of size 2 holds the next two in ascending exp order, dave 200 and bob 300.
        assertEquals(List.of("dave", "bob"), names(inTransaction(entityManager -> repository.page(entityManager, 2, 2, null, "exp", false))));
        // true sorts descending: bob 300 then dave 200.
        assertEquals(List.of("bob", "dave"), names(inTransaction(entityManager -> repository.page(entityManager, 1, 2, null, "exp", true))));
        // Filter only, no sort field; one player matches, so the page holds just alice.
        assertEquals(List.of("alice"), names(inTransaction(entityManager -> repository.page(entityManager, 1, 2, Map.of("name", "alice")))));
    }

    @Test
    void deletesOneAndAList() {
        elA.transaction((EntityManager entityManager) -> {
            repository.delete(entityManager, repository.find(entityManager, "name", "alice").orElseThrow());
            // Runs in the same transaction as the single delete, removing bob, the only player
            // with 300.
            repository.delete(entityManager, repository.list(entityManager, "exp", 300));
        });
        // A page size of 10 covers every row left, sorted by name ascending.
        assertEquals(List.of("carol", "dave"), names(inTransaction(entityManager -> repository.page(entityManager, 1, 10, null, "name", false))));
    }

    @Test
    void namedQuery() {
        // Runs Player.byName with carol bound to its name parameter.
        assertEquals(40, inTransaction(entityManager -> repository.namedQuery(entityManager, "Player.byName", "name", "carol")).orElseThrow().getExp());
        // A null value gives an empty Optional, not an error; every stored player has a name.
        assertTrue(inTransaction(entityManager -> repository.namedQuery(entityManager, "Player.byName", "name", null)).isEmpty());
    }
}
