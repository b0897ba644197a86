package com.zallador.platform.jaas;

import javax.security.auth.spi.LoginModule;

/**
 * Obtains a Login Module instance.
 */
public interface LoginModuleFactory
{
    /**
     * Create a new LoginModule instance
     * @return the LoginModule instance
     */
    LoginModule createLoginModule();
}
