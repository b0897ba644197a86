/*
 * Gives a repository a timed, reentrant lock built on a fair ReentrantLock. A thread's first
 * acquisition runs a full sync(null, true) while it holds the lock, so the store is current before
 * any locked work begins. If that sync fails, the lock is released and the exception is passed on.
 */
package com.zallador.platform.lar.repository.lock;

import com.zallador.platform.g11n.Resources;
import com.zallador.platform.repository.RepositoryException;
import com.zallador.platform.slf4j.LoggerFactory;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;

public abstract class AbstractRepository implements RepositoryLockable, RepositoryInternal {
	private static final Logger LOG = LoggerFactory.getLogger(AbstractRepository.class);

	private static final int DEFAULT_TIMEOUT_IN_SECONDS = 30;

	/**
	 * Fair, so waiting threads get the lock in arrival order; each successful tryLock needs its
	 * own unlock.
	 */
	private final ReentrantLock lock = new ReentrantLock(true);

	@Override
	public final boolean tryLock() {
		return tryLock(DEFAULT_TIMEOUT_IN_SECONDS);
	}

	@Override
	public final boolean tryLock(final int timeoutInSeconds) {
		boolean locked;
		try {
			locked = lock.tryLock(timeoutInSeconds, TimeUnit.SECONDS);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();// preserve interrupt status
			LOG.warn(Resources.getMessage(Messages.class.getClassLoader(), Messages.ERROR_INTERRUPTED_WHILE_WAITING_FOR_LOCK), ex);
			// The lock is not held here, so an interrupt looks to callers like a timeout.
			return false;
		}

		// Execute first-time sync while holding the repository lock, after lock is granted
		if (locked && this.lock.getHoldCount() == 1) {
			// A hold count of 1 means this call took the lock fresh. A nested call sees 2 or more
			// and skips the sync.
			try {
				LOG.debug("Syncing repository upon first lock");
				sync(null, true);
			} catch (RepositoryException ex) {
				LOG.error(Resources.getMessage(Messages.class.getClassLoader(), Messages.ERROR_UNABLE_TO_SYNC), ex);
				// Release the lock again since the first sync failed
				this.lock.unlock();
				// The lock is already released, so the caller must not call unlock after this
				// exception.
				throw ex;
			}
		}
		return locked;
	}

	@Override
	public final void unlock() {
		lock.unlock();
	}

	@Override
	public final boolean isLocked() {
		return lock.isLocked();
	}

	@Override
	public final boolean isLockedByCurrentThread() {
		return lock.isHeldByCurrentThread();
	}
}
