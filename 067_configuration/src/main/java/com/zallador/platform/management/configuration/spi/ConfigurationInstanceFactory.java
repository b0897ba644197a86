package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.util.Collection;

/**
 * ConfigurationInstanceFactory is an SPI interface. A concrete ConfigurationInstanceFactory can be
 * added to collect ConfigurationInstances available out-side the platform manager and add them to
 * the information known by the platform manager ConfigurationManager.
 * 
 */

public interface ConfigurationInstanceFactory
{

  /**
   * Creates the list of ConfigurationInstances available for the given runtime component
   * 
   * @param component
   *          Is the RuntimeComponent which refers the ConfigurationInstances
   * 
   * @return the list of ConfigurationInstances of the given component
   * @throws PlatformManagerException
   */
  Collection<ConfigurationInstance> createConfigurationInstances(RuntimeComponentEx component)
                                                                                              throws PlatformManagerException;
}
