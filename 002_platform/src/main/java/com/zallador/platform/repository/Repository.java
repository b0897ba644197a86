package com.zallador.platform.repository;

import java.net.URI;

/**
 * Represents an interface for repository access and synchronization operations.
 */
public interface Repository {

    /**
     * Kind of change recorded for each URI in a Diff and passed to RepositoryJob. A nested enum in
     * an interface is implicitly public and static.
     */
    static enum Change {
        /**
         * These constant names appear verbatim in the duplicate-entry error built by DiffBuilder,
         * so renaming them changes that message text.
         */
        ADDED, REMOVED, MODIFIED
    }

    /**
     * Get the repository type. The type should
     * be (if possible) vendor and technology agnostic and should represent the role of the repository.
     *
     * @return the repository type
     */
    public String getType();

    /**
     * Get the repository name. If provided, the name should represent
     * the location of the repository.
     *
     * @return the repository name
     */
    public String getName();

    /**
     * Get the repository base URI inside the installation.
     *
     * @return the local base URI
     */
    public URI getLocalStore();

    /**
     * Get the repository base URI outside the installation.
     * If the repository location is not remote then the return value should be <code>null</code>.
     *
     * @return the remote base URI
     */
    public URI getRemoteStore();

    /**
     * Synchronize the repository. If a current repository state is supplied then the DIFF operation
     * between this state and the supplied one will be performed during synchronization. If <code>null</code>
     * the whole repository content should be synchronized.
     *
     * @param currentState the current repository state
     * @return the DIFF comparison against the provided state
     * @throws RepositoryException
     */
    public Diff sync(RepositoryState currentState) throws RepositoryException;

    /**
     * Synchronize the repository. The whole repository content should be synchronized.
     *
     * @return the DIFF comparison against the state obtained as part of this operation
     * @throws RepositoryException
     */
    public default Diff sync() throws RepositoryException {
        // Delegates with null. An implementation that only provides sync(RepositoryState) must
        // treat null as a request to synchronize the whole repository, otherwise this variant does
        // not do what it promises.
        return sync(null);
    }

    /**
     * Synchronize the remote repository with the current local changes.
     * <p>
     * In some environments the remote repository  content can be modified outside of this component life cycle.
     * This creates the possibility of synchronization conflicts which must be handled within the syncBack operation.
     * It is not recommended to perform syncBack in environments where the external repository modification
     * frequency is high.
     *
     * @throws RepositoryException
     */
    public boolean syncBack() throws RepositoryException;

    /**
     * Synchronize the remote repository with the current local changes.
     * <p>
     * The procedure should be executed despite the possible synchronization conflicts. In general
     * this method should be used only when the repository content has been tracked based on the
     * diff operations. Further actions by the user are required if strict content consistency is required/expected.
     *
     * @throws RepositoryException
     */
    public boolean syncBackForce() throws RepositoryException;

    /**
     * Synchronize the local repository with the contents of the remote
     * repository.
     * <p>
     * In some environments the remote repository  content can be modified outside of this component life cycle.
     * This creates the possibility of synchronization conflicts which must be handled within the sync operation.
     * It is not recommended to perform this operation in environments where the external repository modification
     * frequency is high.
     *
     * @return The repository diff.
     * @throws RepositoryException
     */
    public Diff syncLocal() throws RepositoryException;

    /**
     * Get the time of the last synchronization operation with the target storage.
     *
     * @return the time of the last synchronization operation with the target storage
     */
    public long getLastUpdate();

    public Diff getInitialSyncDiff();
}
