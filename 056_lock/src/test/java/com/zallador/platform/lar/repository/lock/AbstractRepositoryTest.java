/*
 * Tests the lock of AbstractRepository through a subclass whose sync counts its calls and can be
 * made to throw; every other repository operation is stubbed. The tests expect the lock to be
 * reentrant for its holder and to sync only when it is first taken. They also expect other threads
 * to time out while it is held, and the lock to be released again when that first sync throws.
 */
package com.zallador.platform.lar.repository.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.platform.repository.Diff;
import com.zallador.platform.repository.RepositoryException;
import com.zallador.platform.repository.RepositoryState;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class AbstractRepositoryTest {

    /** Counts the first-lock syncs; fails them while failSync is set. */
    static class CountingRepository extends AbstractRepository {
        /**
         * Number of sync calls, each of which the tests expect from an outermost lock acquisition
         * only.
         */
        int syncs;
        /**
         * When true, sync throws RepositoryException after counting the call.
         */
        boolean failSync;

        @Override
        public Diff sync(RepositoryState newState, boolean syncSystem) {
            syncs++;
            if (failSync) {
                throw new RepositoryException("sync failed");
            }
            return null;
        }

        /**
         * Stubs that only complete the abstract contract, answering false or null.
         */
        @Override public boolean syncBack(boolean force) { return false; }
        @Override public boolean syncBack(boolean force, List<String> registries) { return false; }
        @Override public boolean syncBack(boolean force, String source, String targetName) { return false; }
        @Override public boolean syncBackForce(boolean force) { return false; }
        @Override public boolean syncBackForce(boolean force, String source, String targetName) { return false; }
        @Override public Diff syncLocal(boolean syncSystem) { return null; }
        @Override public void cleanState() { }
        @Override public void cleanState(String registryToClean) { }
    }

    @Test
    void reentrantLockSyncsOnlyOnTheOutermostAcquisition() {
        CountingRepository repo = new CountingRepository();
        assertTrue(repo.tryLock());
        // The nested acquisition does not sync again, so syncs stays at 1. One unlock still leaves
        // the lock held; the second releases it.
        assertTrue(repo.tryLock());
        assertEquals(1, repo.syncs);
        repo.unlock();
        assertTrue(repo.isLockedByCurrentThread());
        repo.unlock();
        assertFalse(repo.isLocked());
        // Locking again after the full release syncs again, raising the count to 2.
        assertTrue(repo.tryLock(1));
        assertEquals(2, repo.syncs);
        repo.unlock();
    }

    @Test
    void lockHeldByAnotherThreadTimesOut() throws Exception {
        CountingRepository repo = new CountingRepository();
        assertTrue(repo.tryLock());
        // supplyAsync runs tryLock(1) on another thread, which fails while the test thread holds
        // the lock.
        assertFalse(CompletableFuture.supplyAsync(() -> repo.tryLock(1)).get());
        repo.unlock();
        assertTrue(CompletableFuture.supplyAsync(() -> {
            // This task locks and unlocks inside the same task, so the lock is released by the
            // thread that took it.
            boolean locked = repo.tryLock(1);
            repo.unlock();
            return locked;
        }).get());
    }

    @Test
    void failedFirstSyncReleasesTheLock() {
        CountingRepository repo = new CountingRepository();
        repo.failSync = true;
        // The sync exception propagates out of tryLock, and the lock must not remain held
        // afterwards.
        assertThrows(RepositoryException.class, repo::tryLock);
        assertFalse(repo.isLocked());
    }
}
