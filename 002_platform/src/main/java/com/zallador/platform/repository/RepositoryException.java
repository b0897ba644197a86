package com.zallador.platform.repository;

/**
 * Signals a failure of a repository operation. Unchecked: repository methods throw it without
 * declaring it.
 */
public class RepositoryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RepositoryException(final String message) {
        super(message);
    }

    public RepositoryException(final Throwable cause) {
        super(cause);
    }

    public RepositoryException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
