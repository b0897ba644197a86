// Stand-in for com.zallador.security.authz.AuthorizationException of the security library.
package com.zallador.security.authz;

import com.zallador.security.jaas.principals.SagGeneralSecurityException;

/**
 * Authorization refused.
 */
public class AuthorizationException extends SagGeneralSecurityException {

    private static final long serialVersionUID = 1L;

    public AuthorizationException(String errorNumber, String message, Throwable cause) {
        super(errorNumber, message, cause);
    }
}
