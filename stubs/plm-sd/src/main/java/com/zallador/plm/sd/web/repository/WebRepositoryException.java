package com.zallador.plm.sd.web.repository;

/** Stand-in for com.zallador.plm.sd.web.repository.WebRepositoryException. */
public class WebRepositoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
