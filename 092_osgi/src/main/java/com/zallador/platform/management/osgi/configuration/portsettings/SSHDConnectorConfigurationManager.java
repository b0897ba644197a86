/*
 * Manages the SSH connector configuration: ports load as STANDARD because portType is never set
 * here, the enabled flag falls back to true, and the extended properties are jaasRealm and
 * keyFile. Loading fails with PlatformManagerException when the file has no jaasRealm key. On
 * update the merged properties go to a file whose name is built from the connector type, the port
 * alias and the port number.
 */
package com.zallador.platform.management.osgi.configuration.portsettings;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.portsettings.ExtendedProperties;
import com.zallador.platform.management.configuration.common.types.portsettings.ObjectFactory;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.Property;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.configuration.OSGiConfigurationUtil;

import java.io.IOException;
import java.util.Properties;

public class SSHDConnectorConfigurationManager extends ManagementConnectorConfigurationManager {

  public static final String SSHD_CONNECTOR = "com.zallador.sshd.pid";

  public static final String SSHD_CONNECTOR_PROPERTY_PROTOCOL = "SSH";

  public static final String SSHD_CONNECTOR_PROPERTY_HOST = "host";

  public static final String SSHD_CONNECTOR_PROPERTY_JAAS_REALM = "jaasRealm";

  public static final String SSHD_CONNECTOR_PROPERTY_KEY_FILE = "keyFile";

  public static final String SSHD_CONNECTOR_PROPERTY_KEY_FILE_DEFAULT = "@path:osgi.configuration.area/sshd.key";

  public static final String SSHD_CONNECTOR_PROPERTY_PORT_DEFAULT = "8022";

  public SSHDConnectorConfigurationManager() {
    super(SSHD_CONNECTOR, SSHD_CONNECTOR_PROPERTY_PROTOCOL, Boolean.TRUE.toString());
  }

  @Override
  protected ExtendedProperties loadExtendedProperties(final RuntimeComponentEx runtimeComponent, final ConfigurationInstance configurationInstance,
      final Properties configInstanceProps) throws PlatformManagerException {

    final ObjectFactory portSettingsFactory = new ObjectFactory();
    final ExtendedProperties extendedProps = portSettingsFactory.createExtendedProperties();

    // Only presence is checked; a key with an empty value yields "" and passes.
    final String jaasRealmValue = configInstanceProps.getProperty(SSHD_CONNECTOR_PROPERTY_JAAS_REALM);
    if (null != jaasRealmValue) {
      final Property pJaasRealm = portSettingsFactory.createProperty();
      pJaasRealm.setName(SSHD_CONNECTOR_PROPERTY_JAAS_REALM);
      pJaasRealm.setValue(jaasRealmValue);
      extendedProps.getProperty().add(pJaasRealm);

      // store keyfile property
      final Property pKeyFile = portSettingsFactory.createProperty();
      pKeyFile.setName(SSHD_CONNECTOR_PROPERTY_KEY_FILE);
      pKeyFile.setValue(configInstanceProps.getProperty(SSHD_CONNECTOR_PROPERTY_KEY_FILE, SSHD_CONNECTOR_PROPERTY_KEY_FILE_DEFAULT));
      extendedProps.getProperty().add(pKeyFile);

    } else {
      // Thrown before any Port is returned, so loadConfiguration gives no result for a file
      // without jaasRealm.
      throw new PlatformManagerException("jaasRealm is required.", this);
    }
    return extendedProps;
  }

  @Override
  boolean isPortOfType(final String protocolType, final Port port) {
    // The protocol comparison ignores case, so a port whose protocol is "ssh" also matches.
    return SSHD_CONNECTOR_PROPERTY_PROTOCOL.equalsIgnoreCase(port.getProtocol()) && SSHD_CONNECTOR.equals(protocolType);
  }

  @Override
  String createConfigurationFilename(final Port port) {
    // Unlike the debug manager, the alias is part of the name; how the prefix, alias and number
    // are joined is decided by generateFileName.
    return generateFileName(SSHD_CONNECTOR + "-", port.getAlias(), port.getNumber());
  }

  @Override
  protected void writeConfiguration(final ConfigurationInstance configurationInstance, final Properties configInstanceProps, final Port port)
      throws IOException, PlatformManagerException {
    OSGiConfigurationUtil.writeConfiguration(configurationInstance, configInstanceProps, createConfigurationFilename(port));
  }
}
