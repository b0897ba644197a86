package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;
import java.util.Collection;

/**
 * The ConfigurationManager provide the SPI for loading and updating configuration instances of
 * product components.
 * <p>
 * Each ConfigurationManager is related to a particular component Configuration Type id. The
 * ConfigurationManager is capable of handling all types of configurations related to this
 * Configuration Type which might be related to different runtime components.
 * </p>
 * 
 */
public interface ConfigurationManager
{

  /**
   * Gets the type of configurations the manager is capable to handle
   * 
   * @return the related ConfigurationType which is unique by its ID.
   * @throws IOException
   */
  ConfigurationType getConfigurationType()
                                          throws IOException;

  /**
   * Gets a list of the Configuration Instances related to the given runtime component
   * 
   * @param runtimeComponent
   * @return the collection of the Configuration Instances related to the given runtime component
   * @throws IOException
   * @throws PlatformManagerException
   */
  Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent)
                                                                                                  throws IOException,
                                                                                                  PlatformManagerException;

  /**
   * Loads the given configuration instance of the given runtime component into memory.
   * <p>
   * Returns the according information model of the configuration
   * </p>
   * 
   * @param runtimeComponent
   * @param configurationInstance
   * @param configurationStatus
   *          Status of the configuration for certain operation after the loading, Update,
   *          ReplaceUpdate, ApplyURLUpdate, ApplyIDUpdate and ApplyReplace
   * @return the information model of the <code>ConfigurationInstance</code>
   * @throws IOException
   * @throws PlatformManagerException
   */
  Object loadConfiguration(RuntimeComponentEx runtimeComponent,
                           ConfigurationInstance configurationInstance,
                           ConfigurationStatus configurationStatus)
                                                                               throws IOException,
                                                                               PlatformManagerException;

  /**
   * Updates the given configuration instance of the given runtime component using the given
   * information model object.<br>
   * The given information model could be slightly different from the loaded one. The
   * ConfigurationManager is responsible to detect the differences, create the corresponding
   * commands and modify the configuration instance. Before applying the new configuration, the
   * ConfigurationManager is also responsible to validate the configuration. In case of any issues,
   * the ConfigurationManager returns the result with the validation messages.
   * 
   * @param runtimeComponent
   * @param configurationInstance
   * @param configuration
   * @return Result of the applied configuration
   * @throws IOException
   * @throws PlatformManagerException
   */
  ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent,
                                          ConfigurationInstance configurationInstance,
                                          Object configuration)
                                                               throws IOException,
                                                               PlatformManagerException;

  /**
   * Creates a configuration instance of the given runtime component using the given information
   * model object
   * 
   * @param runtimeComponent
   * @param configuration
   * @return the information model of the created configuration instance
   * @throws IOException
   * @throws PlatformManagerException
   */
  ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configuration)
                                                                                                      throws IOException,
                                                                                                      PlatformManagerException;

  /**
   * 
   * Deletes the given configuration instance of the given runtime component
   * 
   * @param runtimeComponent
   * @param configurationInstance
   * @return Status of the configuration for certain opeartion. update, replaceUpdate,
   *         applyURLUpdate, applyIDUpdate and applyReplace.
   * @throws IOException
   * @throws PlatformManagerException
   */
  ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent,
                                          ConfigurationInstance configurationInstance)
                                                                                      throws IOException,
                                                                                      PlatformManagerException;

}
