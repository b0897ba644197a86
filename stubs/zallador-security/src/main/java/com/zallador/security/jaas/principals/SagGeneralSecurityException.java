// Stand-in for com.zallador.security.jaas.principals.SagGeneralSecurityException of the security library.
package com.zallador.security.jaas.principals;

import java.security.GeneralSecurityException;

/**
 * A security failure identified by an error number.
 */
public class SagGeneralSecurityException extends GeneralSecurityException {

    private static final long serialVersionUID = 1L;

    private final String errorNumber;

    public SagGeneralSecurityException(String errorNumber, String message, Throwable cause) {
        super(message, cause);
        this.errorNumber = errorNumber;
    }

    public String getErrorNumber() {
        return errorNumber;
    }
}
