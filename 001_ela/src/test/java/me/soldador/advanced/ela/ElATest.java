/*
 * Runs ElA against the H2 test server: init first, then transactions that take a consumer or a
 * function with an optional exception handler, then destroy. One test shows that rows saved in one
 * transaction are read back in the next and that a failure goes to the handler with a null result.
 * The other shows that a failed commit arrives as a RollbackException and that a function failing
 * after a flush leaves the database as it was.
 */
package me.soldador.advanced.ela;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import jakarta.persistence.EntityManager;
import jakarta.persistence.RollbackException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ElATest extends H2ServerTest {

    @Test
    void savesInOneTransactionAndReadsBackInAnother() {
        PlayerRepository repository = new PlayerRepository();
        // Passes this test class, its class loader, a provider for database ela with no extra
        // parameters, and the single entity class Player.
        ElA elA = new ElA(ElATest.class, ElATest.class.getClassLoader(), urlProvider("ela", null), List.of(Player.class));
        // Must run before the first transaction.
        elA.init();

        elA.transaction((EntityManager entityManager) -> {
            repository.save(entityManager, new Player("alice", 120));
            repository.save(entityManager, new Player("bob", 300));
        });
        // count returns a Long, hence 2L.
        assertEquals(2L, elA.transaction((EntityManager entityManager) -> repository.count(entityManager)));
        assertEquals(300, elA.transaction((EntityManager entityManager) -> repository.find(entityManager, "name", "bob")).orElseThrow().getExp());

        List<Exception> exceptions = new ArrayList<>();
        IllegalStateException failure = new IllegalStateException("failed");
        // With a handler given, the exception thrown inside goes to the handler and the
        // transaction returns null instead of throwing.
        assertNull(elA.transaction((EntityManager entityManager) -> {
            throw failure;
        }, exceptions::add));
        // The handler receives the very same instance that was thrown, not a wrapper.
        assertEquals(List.of(failure), exceptions);
        elA.destroy();
    }

    @Test
    void aFailedCommitOrFunctionIsRolledBackAndReportedWithNoResult() {
        PlayerRepository repository = new PlayerRepository();
        ElA elA = new ElA(ElATest.class, ElATest.class.getClassLoader(), urlProvider("ela-failures", null), List.of(Player.class));
        elA.init();
        elA.transaction((EntityManager entityManager) -> {
            repository.save(entityManager, new Player("alice", 120));
        });

        List<Exception> exceptions = new ArrayList<>();
        // A name longer than its column fails only when the commit flushes it.
        assertNull(elA.transaction((EntityManager entityManager) -> repository.save(entityManager, new Player("alice-the-second", 1)), exceptions::add));
        // The oversized name fails at commit, so the handler gets the JPA RollbackException rather
        // than a database exception.
        assertInstanceOf(RollbackException.class, exceptions.get(0));

        // The flushed delete of a failed function is rolled back, so the next delete gets the row.
        elA.transaction((EntityManager entityManager) -> {
            repository.delete(entityManager, repository.find(entityManager, "name", "alice").orElseThrow());
            // The flush sends the delete to the database before the throw, so only a rollback can
            // undo it.
            entityManager.flush();
            throw new IllegalStateException("failed");
        }, exceptions::add);
        elA.transaction((EntityManager entityManager) -> {
            repository.delete(entityManager, repository.find(entityManager, "name", "alice").orElseThrow());
        }, exceptions::add);
        // One exception from the failed commit and one from the thrown IllegalStateException; the
        // final delete succeeded and reported nothing.
        assertEquals(2, exceptions.size());
        // Zero rows: the only player, alice, was removed by the last delete.
        assertEquals(0L, elA.transaction((EntityManager entityManager) -> repository.count(entityManager)));
        elA.destroy();
    }
}
