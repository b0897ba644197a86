/*
 * Static helpers that lock or unlock a Repository only when it implements RepositoryLockable. Any
 * other repository passes through unlocked, and the only effect is an optional debug log. Locking
 * uses the no-argument tryLock and throws RepositoryLockTimeoutException when the lock is not
 * granted. Lock holds nest, so each lockRepository call should be matched by one unlockRepository
 * on the same thread.
 */
package com.zallador.platform.lar.repository.lock;

import com.zallador.platform.g11n.Resources;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.RepositoryLockTimeoutException;
import com.zallador.platform.slf4j.LoggerFactory;

import java.nio.file.Paths;

import org.slf4j.Logger;

/**
 * Utility class for Repository lock related operations
 */
public final class RepositoryLockableUtil {

	private static final Logger LOG = LoggerFactory.getLogger(RepositoryLockableUtil.class);

	private RepositoryLockableUtil() {
		// Throwing here, not just hiding the constructor, also makes reflective instantiation
		// fail.
		throw new IllegalStateException("Utility class");
	}

	public static void lockRepository(final Repository repository, final boolean logPollingMessage) {
		if (repository instanceof RepositoryLockable) {
			if (logPollingMessage) {
				LOG.debug("Trying to acquire repository lock during a registry CRUD operation.");
			}

			RepositoryLockable repositoryLockable = (RepositoryLockable) repository;
			// Read before tryLock only to choose which debug message to log; it has no effect on
			// locking.
			boolean lockAlreadyObtained = repositoryLockable.isLocked();

			if (repositoryLockable.tryLock()) {
				if (logPollingMessage) {
					if (lockAlreadyObtained) {
						LOG.debug("Increased lock count on already locked repository at {}", repository.getLocalStore());
					} else {
						LOG.debug("Acquired lock on repository at {}", repository.getLocalStore());
					}
				}
			} else {
				// Failed to lock, throw an exception as CRUD was aborted
				LOG.debug(Resources.getMessage(com.zallador.platform.repository.Messages.class.getClassLoader(),
						"OGILARE0025", repository.getLocalStore()));
				// The exception message names only the last path element of the local store, while
				// the debug line above logs the full path.
				throw new RepositoryLockTimeoutException(Resources.getMessage(com.zallador.platform.repository.Messages.class.getClassLoader(),
						"OGILARE0025", Paths.get(repository.getLocalStore()).getFileName()));
			}
		} else {
			// No exception is thrown here, so work on a non-lockable repository goes ahead without
			// any lock.
			if (logPollingMessage) {
				LOG.debug("Repository located at {} cannot be locked as it is not an instance of {}",
						repository.getLocalStore(), RepositoryLockable.class.getName());
			}
		}
	}

	public static void unlockRepository(final Repository repository, final boolean logPollingMessage) {
		if (repository instanceof RepositoryLockable) {
			RepositoryLockable repositoryLockable = (RepositoryLockable) repository;
			// With the ReentrantLock in AbstractRepository, calling this when the current thread
			// holds no lock throws IllegalMonitorStateException.
			repositoryLockable.unlock();
			if (logPollingMessage) {
				LOG.debug("Released lock on repository at {}", repository.getLocalStore());
			}
		} else {
			if (logPollingMessage) {
				LOG.debug("Repository located at {} cannot be unlocked as it is not an instance of {}", repository.getLocalStore(),
						RepositoryLockable.class.getName());
			}
		}
	}

	/**
	 * Same as the two-argument form with the debug logging turned on.
	 */
	public static void lockRepository(final Repository repository) {
		lockRepository(repository, true);
	}

	/**
	 * Same as the two-argument form with the debug logging turned on.
	 */
	public static void unlockRepository(final Repository repository) {
		unlockRepository(repository, true);
	}
}
