package com.zallador.platform.repository.git;

import com.zallador.platform.lar.repository.lock.RepositoryInternal;
import com.zallador.platform.lar.repository.lock.RepositoryLockable;
import com.zallador.platform.repository.Diff;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.RepositoryException;
import com.zallador.platform.repository.git.util.GitWrapper;

/**
 * Manages a git repository.
 * 
 */
public interface GitRepository  extends Repository, RepositoryLockable, RepositoryInternal {

	/**
	 * Responsible for returning the git wrapper of the repository.
	 *
	 * @return the {@link GitWrapper} for the repository
	 */
	GitWrapper getGitWrapper();

	/**
	 * Returns the configured branch for the git repository.
	 * 
	 * @return the branch
	 */
	String getBranch();
	
	/**
	 * Checks if git repositories should be initialized and cloned only when needed or always and importantly if when index operations are triggered for this repository changes should automatically be pushed to remote.
	 * If set value is true then changes will not be pushed to remote.
	 * If set value is false then changes will be persisted to remote immediately.
	 * 
	 * @return boolean
	 */
	boolean isLazyInitialization();

	/**
	 * Computes the changes between two states of the repository.
	 *
	 * @param startRepositoryState the state to compare from
	 * @param endRepositoryState the state to compare to
	 * @return the files added, removed and modified between the two states
	 * @throws RepositoryException if the changes cannot be obtained
	 */
	Diff diff(GitRepositoryState startRepositoryState, GitRepositoryState endRepositoryState) throws RepositoryException;
	
}
