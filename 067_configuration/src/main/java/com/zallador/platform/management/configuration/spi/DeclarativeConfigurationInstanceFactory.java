/*
 * Turns declarative service properties into configuration instances for one configuration type.
 * The component is created only when configuration exists for it. activate stores the metadata
 * entries and the type id in fields. createConfigurationInstances reads those fields, so it
 * depends on activate having run first. Each entry is parsed by ConfigurationFactory, which uses
 * METADATA_PROPERTY to map each key in the entry to a setting.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;

/**
 * Creates declarative configuration instances based on general metaData provided as service
 * properties. Each metaData entry describes one configuration instance of the configured
 * configuration type.
 * 
 */
@Component(service = ConfigurationInstanceFactory.class, configurationPolicy = ConfigurationPolicy.REQUIRE)
public class DeclarativeConfigurationInstanceFactory implements ConfigurationInstanceFactory
{

  /**
   * Each metadata in this array defines a configuration instance (i.e.: path to local file)
   */
  public final static String PROPERTY_CONFIGURATION_METADATA     = "configurationMetaData";

  /**
   * Configuration type id for all configuration instances under metadata.
   */
  public final static String PROPERTY_CONFIGURATION_TYPE_ID      = "configurationTypeId";

  /**
   * Holds one key=value;key=value string per instance, such as
   * path=${profile}/conf/app.xml;displayName=App, which becomes one instance with the displayName
   * App.
   */
  private List<String>       configurationInstancesMetaData;
  /**
   * Shared by every instance that this factory creates.
   */
  protected String           configurationTypeId;

  /**
   * Enum to hold key value pairs for metadata
   * 
   * 
   */
  public enum METADATA_PROPERTY
  {
    /**
     * These are the only keys an entry may use. Any other key is rejected while the entry is
     * parsed.
     */
    PATH("path"), ENCODING("encoding"), DISPLAY_NAME("displayName"), CONFIGURATION_INSTANCE_ID("configurationInstanceId"), DESCRIPTION(
                                                                                                                                       "description"), UPDATE_STATUS(
                                                                                                                                                                     "updateStatus");

    private final String property;

    private METADATA_PROPERTY(String property)
    {
      this.property = property;
    }

    public String getPropertyKey()
    {
      return property;
    }

    /**
     * 
     * @param input
     * @return metadata_PROPERTY key, or null if the input is not supported
     */
    public static METADATA_PROPERTY fromPropertyKey(String input)
    {
      METADATA_PROPERTY result = null;
      for (METADATA_PROPERTY current : METADATA_PROPERTY.values())
      {
        String propertyKey = current.getPropertyKey();
        // Keys match without regard to case, so "DISPLAYNAME" and "displayName" both give
        // DISPLAY_NAME. None of the constants has a null key.
        if (input == propertyKey || null != propertyKey && propertyKey.equalsIgnoreCase(input))
        {
          result = current;
          break;
        }
      }
      // Returns null for an unknown key. ConfigurationFactory.validateKey then turns that null
      // into an IllegalArgumentException that lists the supported keys.
      return result;
    }
  }

  /**
   * Reads the metaData entries and the configuration type id connected to these declarative
   * instances
   * 
   * @param properties
   */
  @Activate
  public void activate(@SuppressWarnings("rawtypes")
  Map properties)
  {
    if (properties != null)
    {
      // The metadata property must be a String array, because any other type fails this cast.
      String[] configurationsMetadata = (String[]) properties.get(PROPERTY_CONFIGURATION_METADATA);
      this.configurationTypeId = (String) properties.get(PROPERTY_CONFIGURATION_TYPE_ID);
      // A missing type id, missing metadata or an empty array is treated as a misconfiguration, so
      // activation fails.
      if (configurationsMetadata != null && configurationTypeId != null
          && configurationsMetadata.length != 0)
      {
        // The list is fixed-size and backed by the array.
        this.configurationInstancesMetaData = Arrays.asList(configurationsMetadata);
      }
      else
      {
        throw new IllegalArgumentException(
                                           Resources.getMessage("SPMCFGE0007", new String[] {
                                           PROPERTY_CONFIGURATION_METADATA,
                                           PROPERTY_CONFIGURATION_TYPE_ID },
                                                                DeclarativeConfigurationInstanceFactory.class));
      }
    }
    else
    {
      throw new IllegalArgumentException(
                                         Resources.getMessage("SPMCFGE0006", DeclarativeConfigurationInstanceFactory.class));
    }
  }

  @Override
  public Collection<ConfigurationInstance> createConfigurationInstances(RuntimeComponentEx runtimeComponent) throws PlatformManagerException
  {
    List<ConfigurationInstance> configurationInstances = new ArrayList<ConfigurationInstance>();
    // Entries are processed in array order, and the instances are returned in that same order.
    for (String configurationInstanceMetaData : configurationInstancesMetaData)
    {
      // Passing a null resolver selects the default path handling. The path is resolved against
      // the product's profile directory if there is one, and otherwise against the suite install
      // directory. A ${installation} marker always forces the install directory. An entry that
      // fails, for example because its path does not exist, throws and aborts the whole call.
      ConfigurationInstance configurationInstance = ConfigurationFactory.createConfigurationInstance(
                                                                                                     configurationInstanceMetaData,
                                                                                                     configurationTypeId,
                                                                                                     runtimeComponent,
                                                                                                     null);
      configurationInstances.add(configurationInstance);
    }
    return configurationInstances;
  }

}
