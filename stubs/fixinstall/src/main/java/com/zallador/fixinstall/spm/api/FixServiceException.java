package com.zallador.fixinstall.spm.api;

/** Stand-in for the update manager API's com.zallador.fixinstall.spm.api.FixServiceException. */
public class FixServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public FixServiceException(String message) {
        super(message);
    }

    public FixServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
