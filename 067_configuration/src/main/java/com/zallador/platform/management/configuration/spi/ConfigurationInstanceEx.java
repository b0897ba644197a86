package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;

/**
 * Internal interface of <code>ConfigurationInstance</code> instances.
 * 
 */
public interface ConfigurationInstanceEx extends ConfigurationInstance
{
  /**
   * 
   * @return the owning configuration manager of the configuration instance
   */
  ConfigurationManager getConfigurationManager();
}
