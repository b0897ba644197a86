package com.zallador.platform.repository.git.internal;

import com.zallador.platform.repository.git.GitRepositoryState;

import org.eclipse.jgit.lib.ObjectId;

/**
 * Default implementation of {@link GitRepositoryState}. This implementation represents a repository state as a git commit ID.
 * 
 */
public class GitRepositoryStateImpl implements GitRepositoryState {

	/**
	 * The repository state id.
	 */
	private final ObjectId commitId;
	
	private static final long serialVersionUID = 1L;

	
	/**
	 * Creates a new repository state.
	 * 
	 * @param commitId
	 *            the repository state id
	 */
	GitRepositoryStateImpl(String commitId) {
		// Only null or blank ids are rejected here. The string is not trimmed, so anything that is
		// not a full hex object id is left for ObjectId.fromString to reject.
		if (commitId == null || commitId.trim().length() == 0) {
			throw new IllegalArgumentException("Commit id must not be null or empty");
		}
		
		this.commitId = ObjectId.fromString(commitId);
	}
	
	public String getId() {
		return commitId.name();
	}
	
	@Override
	public ObjectId getCommitId() {
		return this.commitId;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Requires the exact class, so another GitRepositoryState with the same commit never
		// compares equal.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		final GitRepositoryState gitState = (GitRepositoryState) o;
		return getCommitId().equals(gitState.getCommitId());
	}
	
	@Override
	public int hashCode() {
		return getCommitId().hashCode();
	}
	
	@Override
	public String toString() {
		return getId();
	}
	
}
