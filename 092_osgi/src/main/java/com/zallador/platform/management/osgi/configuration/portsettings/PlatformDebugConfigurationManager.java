/*
 * Manages the JDWP debug port configuration: ports load as DIAGNOSTIC, the enabled flag falls back
 * to false, and the only extended property is suspend, which defaults to "n". On update the merged
 * properties are written to a file named from the configuration type and port number rather than
 * to the instance's own URL.
 */
package com.zallador.platform.management.osgi.configuration.portsettings;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.portsettings.ExtendedProperties;
import com.zallador.platform.management.configuration.common.types.portsettings.ObjectFactory;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.PortType;
import com.zallador.platform.management.configuration.common.types.portsettings.Property;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.configuration.OSGiConfigurationUtil;

import java.io.IOException;
import java.util.Properties;

public class PlatformDebugConfigurationManager extends ManagementConnectorConfigurationManager {

  public static final String PLATFORM_DEBUG_CONFIGURATION = "com.zallador.platform.debug";

  public static final String PLATFORM_DEBUG_PROTOCOL = "JDWP";

  public static final String PLATFORM_DEBUG_PROPERTY_SUSPEND = "suspend";

  public static final String PLATFORM_DEBUG_PROPERTY_SUSPEND_DEFAULT = "n";

  public PlatformDebugConfigurationManager() {
    super(PLATFORM_DEBUG_CONFIGURATION, PLATFORM_DEBUG_PROTOCOL, Boolean.FALSE.toString());
    // Set after super() so that setPortType in the base class marks loaded ports DIAGNOSTIC
    // instead of STANDARD.
    this.portType = PortType.DIAGNOSTIC;
  }

  @Override
  protected ExtendedProperties loadExtendedProperties(final RuntimeComponentEx runtimeComponent, final ConfigurationInstance configurationInstance,
      final Properties configInstanceProps) {
    final ObjectFactory portSettingsFactory = new ObjectFactory();

    final ExtendedProperties extendedProps = portSettingsFactory.createExtendedProperties();

    // A missing suspend key still yields a property, so every loaded debug port carries exactly
    // one extended property.
    final String suspend = configInstanceProps.getProperty(PLATFORM_DEBUG_PROPERTY_SUSPEND, PLATFORM_DEBUG_PROPERTY_SUSPEND_DEFAULT);
    final Property suspendProperty = portSettingsFactory.createProperty();
    suspendProperty.setName(PLATFORM_DEBUG_PROPERTY_SUSPEND);
    suspendProperty.setValue(suspend);
    extendedProps.getProperty().add(suspendProperty);
    return extendedProps;
  }

  @Override
  boolean isPortOfType(final String protocolType, final Port port) {
    // Matches on port type, not protocol: a port counts only if it is DIAGNOSTIC and the requested
    // type is this manager's configuration name.
    return port.getType() == PortType.DIAGNOSTIC && PLATFORM_DEBUG_CONFIGURATION.equals(protocolType);
  }

  @Override
  protected String createConfigurationFilename(final Port port) {
    // Port 8000 gives "com.zallador.platform.debug-8000.properties". The alias is not part of
    // the name, so two debug ports with the same number map to one file name.
    return new StringBuilder(type).append('-').append(port.getNumber()).append(".properties").toString();
  }

  @Override
  protected void writeConfiguration(final ConfigurationInstance configurationInstance, final Properties configInstanceProps, final Port port)
      throws IOException, PlatformManagerException {
    // The name comes from the port being written, so changing the port number sends the write to a
    // different file than the one that was read.
    OSGiConfigurationUtil.writeConfiguration(configurationInstance, configInstanceProps, createConfigurationFilename(port));
  }
}
