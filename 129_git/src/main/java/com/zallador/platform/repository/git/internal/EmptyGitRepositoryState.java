/*
 * Stands in for a git repository with no state: both state accessors throw
 * UnsupportedOperationException, so callers must recognise this type before asking for an id.
 */
package com.zallador.platform.repository.git.internal;

import com.zallador.platform.repository.git.GitRepositoryState;

import org.eclipse.jgit.lib.ObjectId;

/**
 * Represents an empty repository state.
 * 
 */
public class EmptyGitRepositoryState implements GitRepositoryState {

	private static final long serialVersionUID = 1L;

	/**
	 * No commit id exists here, so there is no id string to return.
	 */
	public String getId() {
		throw new UnsupportedOperationException("An empty git repository does not have a state id");
	}

	@Override
	public ObjectId getCommitId() {
		throw new UnsupportedOperationException("An empty git repository does not have a commit id");
	}

	@Override
	public String  toString() {
		return EmptyGitRepositoryState.class.getSimpleName();
	}
}
