package com.zallador.platform.lar.repository.lock;

import com.zallador.platform.repository.Diff;
import com.zallador.platform.repository.RepositoryException;
import com.zallador.platform.repository.RepositoryState;

import java.util.List;

/**
 * Locking is re-entrant in AbstractRepository, so every tryLock that returns true must be matched
 * by exactly one unlock from the same thread. There, tryLock returns false both on timeout and on
 * interrupt, so a false result never means the lock is held. When the calling thread moves from
 * not holding the lock to holding it, sync(null, true) runs before tryLock returns. If that sync
 * fails, the lock is released and the exception reaches the caller. isLocked reports a hold by any
 * thread, while isLockedByCurrentThread reports only the caller's own hold.
 */
public interface RepositoryLockable {
	/**
	 * Attempts to acquire the lock to this repository with default wait timeout.
	 *
	 * @return true if repository lock acquired, false otherwise.
	 */
	boolean tryLock();

	/**
	 * Attempts to acquire the lock to this repository with timeout.
	 *
	 * @param timeoutInSeconds time to wait.
	 * @return true if repository lock acquired, false otherwise.
	 */
	boolean tryLock(int timeoutInSeconds);

	/**
	 * Release repository lock.
	 */
	void unlock();

	/**
	 * Is this repository locked.
	 *
	 * @return true if repository is locked, false otherwise.
	 */
	boolean isLocked();

	/**
	 * Is this repository locked by the current thread.
	 *
	 * @return true if repository is locked by the current thread, false otherwise.
	 */
	boolean isLockedByCurrentThread();

	/**
	 * Synchronizes the local store based on an overlay represented by given RepositoryState.
	 *
	 * @param newState   the new state.
	 * @param syncSystem indicates whether to sync system
	 * @return the reconcile diff between the previous and the given overlay.
	 * @throws RepositoryException if the synchronization fails
	 */
	Diff sync(RepositoryState newState, boolean syncSystem) throws RepositoryException;

	/**
	 * Synchronize all the enabled registries from the overlays back into the local store.
	 *
	 * @param force indicates whether to override any conflicts
	 * @return true if the operation succeeded without any conflicts or force overwrite, false in any other case
	 * @throws RepositoryException if the synchronization fails
	 */
	boolean syncBack(boolean force) throws RepositoryException;

	/**
	 * Synchronize enabled registries from the overlays back into the local store.
	 * List is provided with an empty list representing nothing to synchronize and null representing all registries.
	 *
	 * @param force      indicates whether to override any conflicts
	 * @param registries the registries to synchronize
	 * @return true if the operation succeeded, false in any other case
	 * @throws RepositoryException if the synchronization fails
	 */
	boolean syncBack(boolean force, List<String> registries) throws RepositoryException;

	/**
	 * Synchronize the content of a {@code source} overlay into the {@code target} overlay.
	 *
	 * @param force      indicates whether to override any conflicts
	 * @param source     the unique ID of the source overlay to use
	 * @param targetName the logical name of the target overlay to use
	 * @return true if the operation succeeded without any conflicts or force overwrite, false in any other case
	 * @throws RepositoryException if the synchronization fails
	 */
	boolean syncBack(boolean force, String source, String targetName) throws RepositoryException;

	/**
	 * Synchronize all the enabled registries from the overlays into the local store ignoring any conflicts.
	 *
	 * @param force indicates if local state should be synced first
	 * @return true if the operation succeeded without any conflicts, false in any other case
	 * @throws RepositoryException if the synchronization fails
	 * @see #syncBackForce(boolean, String, String)
	 */
	boolean syncBackForce(boolean force) throws RepositoryException;

	/**
	 * Synchronize the content of a {@code source} overlay into the {@code target} overlay ignoring any conflicts, overwriting any
	 * files in {@code target} that have the same path as those in {@code source}.
	 *
	 * @param force      indicates if local state should be synced first
	 * @param source     the unique ID of the source overlay to use
	 * @param targetName the logical name of the target overlay to use
	 * @return true if the operation succeeded, false in any other case
	 * @throws RepositoryException if the synchronization fails
	 */
	boolean syncBackForce(boolean force, String source, String targetName) throws RepositoryException;

	/**
	 * Synchronizes all enabled registries from the local store to the overlays.
	 *
	 * @param syncSystem indicates whether to sync system
	 * @return the sync diff
	 * @throws RepositoryException if the synchronization fails
	 */
	Diff syncLocal(boolean syncSystem) throws RepositoryException;
}
