package com.zallador.platform.jaas.proxy;

import javax.security.auth.spi.LoginModule;

/**
 * Interface to create {@linkplain javax.security.auth.spi.LoginModule LoginModule}s.
 *
 */
public interface LoginModuleFactoryRegistry {

  /**
   * Create a new <code>LoginModule</code> instance for the given name.
   *
   * @param factoryName name of the LoginModule
   *
   * @return new <code>LoginModule</code> instance for <code>factoryName</code>
   *
   * @throws IllegalStateException
   *           If the <code>LoginModule</code> cannot be created
   */
  LoginModule createLoginModule(String factoryName) throws IllegalStateException ;

}
