// Stand-in for com.zallador.security.authz.AuthenticationException of the security library.
package com.zallador.security.authz;

import com.zallador.security.jaas.principals.SagGeneralSecurityException;

/**
 * Authentication refused.
 */
public class AuthenticationException extends SagGeneralSecurityException {

    private static final long serialVersionUID = 1L;

    public AuthenticationException(String errorNumber, String message, Throwable cause) {
        super(errorNumber, message, cause);
    }
}
