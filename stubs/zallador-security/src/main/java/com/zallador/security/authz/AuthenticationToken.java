// Stand-in for com.zallador.security.authz.AuthenticationToken of the security library.
package com.zallador.security.authz;

import com.zallador.security.jaas.login.SagCredentials;

/**
 * Credentials to log in with, and the JAAS realm to log in to.
 */
public class AuthenticationToken {

    private final SagCredentials credentials;
    private final String realm;

    public AuthenticationToken(SagCredentials credentials, String realm) {
        this.credentials = credentials;
        this.realm = realm;
    }

    public SagCredentials getCredentials() {
        return credentials;
    }

    public String getRealm() {
        return realm;
    }
}
