/*
 * Handles JMX connector port configurations by supplying the JMX-specific hooks of a management
 * connector manager: the required jaasRealm entry, the host bind address, and the file name
 * written on update. A port belongs here only when its protocol is JMX and the manager's type is
 * the JMX PID prefix. Loading fails with a PlatformManagerException when a file has no jaasRealm.
 * Updating copies each extended property in the request into the file and removes any that arrive
 * without a value.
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
import java.util.List;
import java.util.Properties;

/**
 * This class is a particular implementation of the {@link ManagementConnectorConfigurationManager} abstract class for managing JMX
 * configurations.
 * 
 */
public class JMXConnectorConfigurationManager extends ManagementConnectorConfigurationManager {
	
	/**
	 * This PID prefix serves as the connector type and starts each file name. For example, alias
	 * "admin" on port 8075 gives "com.zallador.jmx.connector.pid-admin-8075.properties".
	 */
	public static final String JMX_CONNECTOR = "com.zallador.jmx.connector.pid-";
	public static final String JMX_CONNECTOR_PROPERTY_JAAS_REALM = "jaasRealm";
	public static final String JMX_CONNECTOR_PROTOCOL = "JMX";

	public static final String JMX_CONNECTOR_PROPERTY_HOST = "host";

	/**
	 * Instantiates the JMX configuration manager
	 */
	public JMXConnectorConfigurationManager() {
		super(JMX_CONNECTOR, JMX_CONNECTOR_PROTOCOL, Boolean.TRUE.toString());
	}

	@Override
	protected ExtendedProperties loadExtendedProperties(RuntimeComponentEx rc,
			ConfigurationInstance configurationInstance, Properties configInstanceProps) throws PlatformManagerException {
		ObjectFactory portSettingsFactory = new ObjectFactory();
		ExtendedProperties extendedProps = portSettingsFactory.createExtendedProperties();
		String jaasRealmPropertyValue = configInstanceProps.getProperty(JMX_CONNECTOR_PROPERTY_JAAS_REALM);
		if (null != jaasRealmPropertyValue) {
			Property jaasRealm = portSettingsFactory.createProperty();
			jaasRealm.setName(JMX_CONNECTOR_PROPERTY_JAAS_REALM);
			jaasRealm.setValue(jaasRealmPropertyValue);
			extendedProps.getProperty().add(jaasRealm);
		} else {
			// A missing jaasRealm makes the whole instance fail to load. An empty value passes,
			// because only null is rejected.
			throw new PlatformManagerException("SPMOGIE0031", new Object[] { configurationInstance.getId(), rc.getId(),
					JMX_CONNECTOR_PROPERTY_JAAS_REALM }, this);
		}
		return extendedProps;
	}

    @Override
    protected void writeConfiguration(ConfigurationInstance configurationInstance, Properties configInstanceProps, Port port)
            throws IOException, PlatformManagerException {
        // The name passed is rebuilt from the port's current alias and number, not taken from the
        // instance being written.
        OSGiConfigurationUtil.writeConfiguration(configurationInstance, configInstanceProps, createConfigurationFilename(port));
    }

	@Override
	boolean isPortOfType(String protocolType, Port port) {
		// The protocol comparison ignores case, so "jmx" matches. The type is the value passed in,
		// which createConfiguration supplies from this manager's own type field.
		return JMX_CONNECTOR_PROTOCOL.equalsIgnoreCase(port.getProtocol()) && JMX_CONNECTOR.equals(protocolType);
	}

	@Override
	protected void updateExtendedProperties(Port port, Properties configInstanceProps) {
		ExtendedProperties extendedProperties = port.getExtendedProperties();
		if (extendedProperties != null) {
			List<Property> extendedProps = extendedProperties.getProperty();
			// Only properties named in the request change. Other keys already in the file are
			// kept.
			for (Property currentProperty : extendedProps) {
				String currentPpropertyValue = currentProperty.getValue();
				if (currentPpropertyValue != null && !currentPpropertyValue.isEmpty()) {
					configInstanceProps.setProperty(currentProperty.getName(), currentProperty.getValue());
				} else {
					// A null or empty value removes the key. Sending jaasRealm with no value
					// therefore drops it, and the next load of this file fails.
					configInstanceProps.remove(currentProperty.getName());
				}
			}
		}
	}

	@Override
	protected void loadAdditionalProperties(Port port, Properties configInstanceProps) {
		// Keeps the parent's properties and adds the bind address from "host", trimmed. The bind
		// address stays unset when "host" is missing or empty.
		super.loadAdditionalProperties(port, configInstanceProps);
		loadBindAddress(configInstanceProps, port, JMX_CONNECTOR_PROPERTY_HOST);
	}

	@Override
	protected void updateAdditionalProperties(Port port, Properties configInstanceProps) throws PlatformManagerException {
		super.updateAdditionalProperties(port, configInstanceProps);
		String bindAddress = port.getBindAddress();
		// A null bind address keeps the stored host, so this path cannot clear it.
		if (null != bindAddress) {
			configInstanceProps.setProperty(JMX_CONNECTOR_PROPERTY_HOST, bindAddress);
		}
	}

}
