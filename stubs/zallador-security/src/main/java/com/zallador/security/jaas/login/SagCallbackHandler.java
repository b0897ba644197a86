// Stand-in for com.zallador.security.jaas.login.SagCallbackHandler of the security library.
package com.zallador.security.jaas.login;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers the name and password callbacks of a login module from the given credentials.
 */
public class SagCallbackHandler implements CallbackHandler {

    private final SagCredentials credentials;

    public SagCallbackHandler(SagCredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (callback instanceof NameCallback) {
                ((NameCallback) callback).setName(credentials.getUserName());
            } else if (callback instanceof PasswordCallback) {
                ((PasswordCallback) callback).setPassword(credentials.getPassword());
            } else {
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}
