/*
 * Unchecked counterpart to NirvanaSPMException, wrapping either another exception or a plain
 * message, so callers need not declare it.
 */
package com.zallador.platform.management.nirvana.exception;

public class NirvanaSPMRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -4562155755656835754L;

    public NirvanaSPMRuntimeException(Exception exception) {
        super(exception);
    }

    public NirvanaSPMRuntimeException(String message) {
        super(message);
    }
}
