package com.zallador.platform.management.configuration.uibinding.spi;

import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.configurationuibinding.UiBinding;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

/**
 * Implementation of the {@link ConfigurationUiBinder} SPI interface for
 * declarative UI bindings.
 * 
 */
/*
 * The component's own properties bind the local users of the platform's runtime component (OSGI-SPM);
 * configurations of its PID (the class name; factory configurations for several) replace them.
 */
@Component(service = ConfigurationUiBinder.class, property = { "runtimeComponentId=OSGI-SPM", "configurationTypeId=COMMON-LOCAL-USERS",
    "category=*", "uiBindingPath=/uibinding/COMMON-LOCAL-USERS.xml" })
public class DeclarativeConfigurationUiBinder implements ConfigurationUiBinder
{

  /**
   * These fields stay null until activate is called.
   */
  private String uiBindingPath;
  private String runtimeComponentId;
  private String configurationTypeId;
  private String category;
  private static final String UI_BINDING_PATH_PROPERTY = "uiBindingPath";
  
  /**
   * This method reads the UI binding XML file from the path specified with the
   * uiBindingPath property. The XML contents are used to populate the
   * {@link UiBinding} object.
   * 
   * @param runtimeComponent
   *          the runtime component to be used for creating Configuration
   *          UI binding
   * @param configurationType
   *          the ConfigurationType to be used for creating Configuration
   *          UI binding
   * @throws IOException
   *           if the uiBindingPath property is not defined or reading from
   *           the resource fails
   * @throws PlatformManagerException
   *           if the {@link UiBinding} instance cannot
   *           be created from the UI binding XML specified with the
   *           uiBindingPath property.
   * @return an {@link UiBinding} object that
   *         describes the UI binding
   */
  @Override
  public UiBinding createConfigurationUiBinding(RuntimeComponentEx runtimeComponent, ConfigurationType configurationType)
      throws IOException, PlatformManagerException
  {
    // Checked first because Class.getResourceAsStream throws NullPointerException for a null name.
    if (getUiBindingPath() == null)
    {
      throw new IOException(String.format(
          "uiBindingPath property is not defined for runtimeComponentId=%s and configurationTypeId=%s", runtimeComponentId,
          configurationTypeId));
    }
    // getClass() uses the runtime class. A path without a leading "/" is resolved relative to that
    // class's package and class loader, which may belong to a subclass.
    final InputStream resourceStream = getClass().getResourceAsStream(getUiBindingPath());
    if (resourceStream == null)
    {
      throw new IOException(String.format(
          "Cannot load UI Binding XML stream from %s for runtimeComponentId=%s and configurationTypeId=%s", getUiBindingPath(),
          runtimeComponentId, configurationTypeId));
    }

    // The factory already closes the stream itself, so this close is a second one on the same
    // stream.
    try (InputStream uiBindingStream = resourceStream)
    {
       return ConfigurationUiBindingFactory.newInstance().createConfigurationUiBinding(uiBindingStream);
    }

  }

  /**
   * @return the path to the UI binding XML
   */
  public String getUiBindingPath()
  {
    return uiBindingPath;
  }

  
  /**
   * @return the runtime component identifier associated with the configuration
   */  
  public String getRuntimeComponentId()
  {
    return runtimeComponentId;
  }

  /**
   * @return the configuration type identifier
   */
  public String getConfigurationTypeId()
  {
    return configurationTypeId;
  }
  
  /**
   * @return the category
   */
  public String getCategory()
  {
    return category;
  }
  
  /**
   * A missing category defaults to "*", the same as in the registry. Missing path or id properties
   * stay null, and the ids are used only in error messages.
   */
  @Activate
  public void activate(Map<String, String> properties)
  {
    uiBindingPath = properties.get(UI_BINDING_PATH_PROPERTY);
    runtimeComponentId = properties.get("runtimeComponentId");
    configurationTypeId = properties.get("configurationTypeId");
    if(properties.get("category") ==  null)
    {
      category = "*";
    }
    else
    {
      category = properties.get("category");
    }
  }

}
