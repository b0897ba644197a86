package com.zallador.platform.jaas;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * JAAS login realm
 */
public interface LoginRealm
{
    /**
     * Get the realm name.
     * 
     * @return the realm name
     */
    String getName();

    /**
     * Create a new instance of the LoginContext using the provided subject and
     * callback handler.
     * 
     * @param subject the Subject to authenticate
     * @param handler the CallbackHandler used by various Modules to prompt for
     *            authentication challenge and response(s)
     * @return the LoginContext instance
     * @throws LoginException if an error occurs
     */
    LoginContext createLoginContext(Subject subject, CallbackHandler handler) throws LoginException;
}
