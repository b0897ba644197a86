package com.zallador.platform.management.configuration.uibinding.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.configurationuibinding.UiBinding;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;

/**
 * Creates an instance of {@link UiBinding} class
 * based on the provided {@link ConfigurationType} and {@link RuntimeComponentEx}
 * */
public interface ConfigurationUiBinder
{
  /**
   * Creates an instance of {@link UiBinding} class based on the provided
   * {@link ConfigurationType} and {@link RuntimeComponentEx}
   * 
   * @param runtimeComponent
   *          the runtime component to be used for creating Configuration
   *          UI binding
   * @param configurationType
   *          the ConfigurationType to be used for creating Configuration
   *          UI binding
   * @return an object describing the UI binding
   * @throws IOException
   *           if reading from resource or file fails
   * @throws PlatformManagerException
   *           if the UI binding cannot be created
   */
  public UiBinding createConfigurationUiBinding(RuntimeComponentEx runtimeComponent, ConfigurationType configurationType) throws IOException,
      PlatformManagerException;

}
