/*
 * Reads a connector's properties file into a PortSettings object holding one Port, and writes an
 * edited Port back into that file, with subclasses supplying the connector-specific extended
 * properties. loadConfiguration fills the Port in a fixed order: first the number, then alias,
 * protocol, type and enabled flag, then the subclass's extended properties. updateConfiguration
 * goes the other way: it reads the current file, overlays the Port's values on it and hands the
 * merged Properties to writeConfiguration, which subclasses may override to pick the target file.
 * Both return null without reading anything when the instance is not of this manager's
 * configuration type.
 */
package com.zallador.platform.management.osgi.configuration.portsettings;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.portsettings.ExtendedProperties;
import com.zallador.platform.management.configuration.common.types.portsettings.ObjectFactory;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;
import com.zallador.platform.management.configuration.common.types.portsettings.PortType;
import com.zallador.platform.management.configuration.common.types.portsettings.Property;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.configuration.OSGiConfigurationUtil;
import com.zallador.platform.management.util.ConfigurationPropertiesTools;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

abstract class ManagementConnectorConfigurationManager extends BaseConnectorConfigurationManager {

  /**
   * String form of the enabled flag that loadAdditionalProperties passes to loadEnabled; the
   * subclasses shown pass "true" or "false".
   */
  private final String enabledByDefault;

  /**
   * Type stamped on loaded ports; when a subclass leaves it null, setPortType falls back to
   * STANDARD.
   */
  protected PortType portType;

  ManagementConnectorConfigurationManager(final String type, final String protocol, final String enabledByDefault) {
    super(type, protocol);
    this.enabledByDefault = enabledByDefault;
  }

  @Override
  public Object loadConfiguration(final RuntimeComponentEx runtimeComponent, final ConfigurationInstance configurationInstance,
      final ConfigurationStatus status) throws IOException, PlatformManagerException {

    // check if configuration instance is of type provided.
    if (!OSGiConfigurationUtil.isConfigInstanceOfType(type, configurationInstance)) {
      return null;
    }

    // Every value loaded below comes from this one Properties snapshot of the file at the instance
    // URL.
    final Properties configInstanceProps = ConfigurationPropertiesTools.readConfiguration(configurationInstance.getURL());

    final ObjectFactory portSettingsFactory = new ObjectFactory();
    final Port port = portSettingsFactory.createPort();

    // The port number is loaded by base-class code, which also receives this manager.
    loadPortNumber(configInstanceProps, port, configurationInstance, this);

    loadAdditionalProperties(port, configInstanceProps);

    final ExtendedProperties extendedProps = loadExtendedProperties(runtimeComponent, configurationInstance, configInstanceProps);

    port.setExtendedProperties(extendedProps);

    // The result always holds exactly one Port.
    final PortSettings settings = portSettingsFactory.createPortSettings();
    settings.getPort().add(port);
    return settings;

  }

  @Override
  public ConfigurationStatus updateConfiguration(final RuntimeComponentEx runtimeComponent,
      final ConfigurationInstance configurationInstance, final Object configurationObject) throws IOException, PlatformManagerException {

    if (!OSGiConfigurationUtil.isConfigInstanceOfType(type, configurationInstance)) {
      return null;
    }

    final Port port = OSGiConfigurationUtil.getPort(runtimeComponent, configurationInstance, configurationObject);
    // Starting from the file's current contents keeps keys that are not set below when the file is
    // written back.
    final Properties configInstanceProps = ConfigurationPropertiesTools.readConfiguration(configurationInstance.getURL());

    // The port number is validated here first, so an invalid number throws before any extended
    // property is copied or anything is written.
    updateAdditionalProperties(port, configInstanceProps);
    updateExtendedProperties(port, configInstanceProps);

    // Nothing reaches storage before this call, and the change is then reported as pending rather
    // than applied.
    writeConfiguration(configurationInstance, configInstanceProps, port);

    return ConfigurationStatus.PENDING_SCHEDULED_RELOAD;
  }

  /**
   * Copies each extended property under its own name, overwriting any existing key; a Port without
   * extended properties leaves the file's keys as they are, and a null name or value makes
   * Properties.setProperty throw NullPointerException.
   */
  protected void updateExtendedProperties(final Port port, final Properties configInstanceProps) {
    if (port.getExtendedProperties() != null) {
      final List<Property> extendedProps = port.getExtendedProperties().getProperty();
      for (final Property cProp : extendedProps) {
        configInstanceProps.setProperty(cProp.getName(), cProp.getValue());
      }
    }
  }

  /**
   * Writes back to the URL the instance was read from; both subclasses shown override this to
   * write to a file named from the port.
   */
  protected void writeConfiguration(final ConfigurationInstance configurationInstance, final Properties configInstanceProps, final Port port)
      throws IOException, PlatformManagerException {

    ConfigurationPropertiesTools.writeConfiguration(configurationInstance.getURL(), configInstanceProps);
  }

  protected abstract ExtendedProperties loadExtendedProperties(RuntimeComponentEx runtimeComponent,
      ConfigurationInstance configurationInstance, Properties configInstanceProps) throws IOException, PlatformManagerException;

  /**
   * Alias and enabled flag come from the file, with enabledByDefault as the enabled fallback;
   * protocol is the one fixed by the subclass constructor, and type comes from portType.
   */
  protected void loadAdditionalProperties(final Port port, final Properties configInstanceProps) {
    loadAlias(configInstanceProps, port);
    port.setProtocol(protocol);
    setPortType(port);
    loadEnabled(configInstanceProps, port, this.enabledByDefault);
  }

  /**
   * Example: number 8022, alias null and enabled null, with a file that has no alias key, gives
   * port=8022 and enabled=true and adds no alias key.
   */
  protected void updateAdditionalProperties(final Port port, final Properties configInstanceProps) throws PlatformManagerException {
    final int portNumber = port.getNumber();

    OSGiConfigurationUtil.validatePortNumber(portNumber);

    final String configAlias = configInstanceProps.getProperty("alias");
    // An alias already in the file is never replaced, so changing a port's alias through this path
    // leaves the alias key unchanged.
    if (configAlias == null && port.getAlias() != null) {
      configInstanceProps.setProperty("alias", port.getAlias());
    }

    configInstanceProps.setProperty("port", Integer.toString(portNumber));

    // A null enabled flag is written as true whatever enabledByDefault is for this connector.
    final Boolean isEnabled = port.isEnabled() != null ? port.isEnabled() : Boolean.TRUE;
    configInstanceProps.setProperty("enabled", isEnabled.toString());
  }

  private void setPortType(final Port port) {
    if (portType != null) {
      port.setType(portType);
    } else {
      port.setType(PortType.STANDARD);
    }
  }
}
