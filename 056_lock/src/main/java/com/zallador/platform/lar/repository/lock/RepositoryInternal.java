package com.zallador.platform.lar.repository.lock;

/**
 * This interface provides internal API for a repository.
 * The API is used by internal classes in this package.
 * It is not part of publicly intended API for a developer.
 */
public interface RepositoryInternal {
	/**
	 * Processes all managed files in the local store and removes any unused directory or file.
	 * This method attempts to free up space in local store.
	 */
	void cleanState();

	/**
	 * Processes all managed files in the local store and removes any unused directory or file. This method attempts to
	 * free up space in local store. The local store should be locked (see {@link RepositoryLockable#tryLock()})
	 * before the clean.
	 *
	 * @param registryToClean which registry to clean, if null all registries will be processed.
	 */
	void cleanState(String registryToClean);
}
