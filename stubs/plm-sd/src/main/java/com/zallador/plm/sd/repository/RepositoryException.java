package com.zallador.plm.sd.repository;

/** Stand-in for com.zallador.plm.sd.repository.RepositoryException. */
public class RepositoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public RepositoryException(String message) {
        super(message);
    }

    public RepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
