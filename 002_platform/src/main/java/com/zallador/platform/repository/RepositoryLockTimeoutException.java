package com.zallador.platform.repository;

/**
 * A <code>RepositoryLockTimeoutException</code> indicates that the lock attempt for repository has been started
 * but has not finished within the expected time-frame.
 *
 */
public class RepositoryLockTimeoutException extends RepositoryException {

    /**
     * Fixed so serialized instances stay readable across builds. Change it only when the
     * serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Construct a new instance.
     *
     * @param message The message.
     */
    public RepositoryLockTimeoutException(final String message) {
        // Being a RepositoryException subtype, a lock timeout is also caught by handlers written
        // for RepositoryException.
        super(message);
    }

    /**
     * Construct a new instance.
     *
     * @param cause The throwable cause.
     */
    public RepositoryLockTimeoutException(final Throwable cause) {
        super(cause);
    }

    /**
     * Construct a new instance.
     *
     * @param message The message.
     * @param cause   The throwable cause.
     */
    public RepositoryLockTimeoutException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
