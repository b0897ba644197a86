package com.zallador.platform.repository.git;

import com.zallador.platform.repository.RepositoryState;

import org.eclipse.jgit.lib.ObjectId;

/**
 * Extends {@link RepositoryState} so that objects of this interface expose the commit id making up the repository state.
 */
public interface GitRepositoryState  extends RepositoryState {

	/**
	 * Gets the commit id making up this state.
	 * @return the object id of the commit.
	 */
	ObjectId getCommitId();
	
}
