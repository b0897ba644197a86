package com.zallador.fixinstall.spm.api;

/**
 * Stand-in for com.zallador.fixinstall.spm.api.NoManagerException: the installation has no update
 * manager (its folder does not exist).
 */
public class NoManagerException extends FixServiceException {

    private static final long serialVersionUID = 1L;

    public NoManagerException(String message) {
        super(message);
    }
}
