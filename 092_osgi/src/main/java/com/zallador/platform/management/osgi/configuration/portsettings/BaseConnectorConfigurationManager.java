package com.zallador.platform.management.osgi.configuration.portsettings;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.configuration.OSGiConfigurationUtil;
import com.zallador.platform.management.osgi.configuration.builder.ConfigurationInstanceBuilder;
import com.zallador.platform.management.osgi.configuration.builder.ConfigurationInstanceBuilderFactory;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import org.slf4j.Logger;

/**
 * This abstract class is responsible for generalizing work with connectors. it provides all the functionality
 * which is the same for all connectors types. This class supports creating and deleting configurations of
 * connectors and updating their properties. For some parts of its functionality it relies on the concrete
 * implementation of connector type extending it.
 * 
 */
abstract class BaseConnectorConfigurationManager implements ConfigurationManager {

	static final String PROPERTIES_EXTENSION = ".properties";
	private static Logger logger = LoggerFactory.getSlf4jLogger(BaseConnectorConfigurationManager.class);

	private static final String FAILED_CONFIGURATION_INSTANCE_CREATION_MESAGE_ID = "[SPMOGIE0094]";

	/**
	 * This value serves as both the PID prefix for type checks and the file name prefix.
	 */
	protected final String type;
	protected final String protocol;

	static final String PORT_NUMBER = "port";
	static final String ALIAS = "alias";
	static final String ENABLED = "enabled";

	static final char ALIAS_SEPARATOR = '-';

	/**
	 * 
	 * Constructor without type and protocol.
	 */
	BaseConnectorConfigurationManager() {
		// Subclasses built this way run with a null type and protocol.
		type = null;
		protocol = null;
	}

	/**
	 * 
	 * Instantiates the configuration manager
	 * 
	 * @param type
	 *            - the type that is associated with this configuration manager
	 * @param protocol
	 *            - the protocol that is associated with this configuration manager
	 */
	BaseConnectorConfigurationManager(String type, String protocol) {
		this.type = type;
		this.protocol = protocol;
	}

	/**
	 * Checks whether the given port is of the same type.
	 * 
	 * @param type
	 *            - the type of the connector.
	 * @param port
	 *            - the port which will be checked.
	 * @return <code>true</code> if the given port is of the same type, <code>false</code> otherwise.
	 */
	abstract boolean isPortOfType(String type, Port port);

	public ConfigurationType getConfigurationType() {
		return ConfigurationTypesFactory.createCommonPorts();
	}

	@Override
	public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent) {
		// created list of ConfigurationInstance to be returned
		Collection<ConfigurationInstance> configurationInstances = new ArrayList<>();
		ConfigurationInstanceBuilderFactory builderFactory = ConfigurationInstanceBuilderFactory.getInstance();
		// Builders are selected by the fixed "COMMON-PORTS" type together with this manager's type
		// and protocol. Builders that fail are logged and skipped, so the result may be empty but
		// is never null.
		Collection<ConfigurationInstanceBuilder> builders = builderFactory.createBuilders(runtimeComponent,
				"COMMON-PORTS", type, protocol);
		for (ConfigurationInstanceBuilder builder : builders) {
			try {
				configurationInstances.add(builder.constructConfigurationInstance());
			} catch (PlatformManagerException e) {
				logger.warn(FAILED_CONFIGURATION_INSTANCE_CREATION_MESAGE_ID, e);
			}
		}
		return configurationInstances;
	}

	@Override
	public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance) throws PlatformManagerException {
		// Returns null, leaving the instance alone, when it does not carry this manager's type.
		if (OSGiConfigurationUtil.isConfigInstanceOfType(type, configurationInstance)) {
			return OSGiConfigurationUtil.deleteConfiguration(configurationInstance);
		}
		return null;
	}

	@Override
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject)
			throws IOException, PlatformManagerException {
		Port port = OSGiConfigurationUtil.extractPortFromConfigurationObject(configurationObject);
		// A port of another type returns null without creating a file.
		if (isPortOfType(type, port)) {
			String configurationFileName = createConfigurationFilename(port);
			return OSGiConfigurationUtil.createCommonPortsConfiguration(runtimeComponent, configurationFileName, port);
		}
		return null;
	}

	/**
	 * 
	 * Creates the name of the configuration file based on the port values
	 * 
	 * @param port
	 * @return configuration file name
	 */
	String createConfigurationFilename(Port port) {
		return generateFileName(type, port.getAlias(), port.getNumber());
	}

	void loadPortNumber(Properties configInstanceProps, Port port, ConfigurationInstance configurationInstance,
			ConfigurationManager manager) throws PlatformManagerException {

		// The port number is required. An absent or blank value throws PlatformManagerException,
		// and a non-numeric value throws NumberFormatException from Integer.parseInt.
		String portNumber = configInstanceProps.getProperty(PORT_NUMBER);
		if (null != portNumber) {
			portNumber = portNumber.trim();
			if (!portNumber.isEmpty()) {
				port.setNumber(Integer.parseInt(portNumber));
			} else {
				throw new PlatformManagerException(
						"The value of 'port' property is empty for configuration instance with id :"
								+ configurationInstance.getId(),
						manager);
			}
		} else {
			throw new PlatformManagerException("No port property available for configuration instance with id :"
					+ configurationInstance.getId(), manager);
		}
	}

	void loadBindAddress(Properties configInstanceProps, Port port, String propertyKey) {
		String bindArress = configInstanceProps.getProperty(propertyKey);
		// The empty check runs before trim, so a value of only spaces is stored as an empty bind
		// address.
		if (null != bindArress && !bindArress.isEmpty()) {
			port.setBindAddress(bindArress.trim());
		}
	}

	void loadAlias(Properties configInstanceProps, Port port) {
		String alias = configInstanceProps.getProperty(ALIAS);
		// The alias is stored untrimmed, and an empty one leaves the port's alias unset.
		if (null != alias && !alias.isEmpty()) {
			port.setAlias(alias);
		}
	}

	void loadEnabled(Properties configInstanceProps, Port port, String enabledByDefault) {
		// The default is used only when the key is absent, and it must then be non-null for trim
		// to succeed. Any value other than "true" (case ignored), such as "yes", becomes false.
		String enabled = configInstanceProps.getProperty(ENABLED, enabledByDefault).trim();
		if (!enabled.isEmpty()) {
			port.setEnabled(Boolean.valueOf(enabled));
		}
	}

	/**
	 * For example, prefix "com.zallador.jmx.connector.pid-", alias "admin" and port 8075 give
	 * "com.zallador.jmx.connector.pid-admin-8075.properties". Without an alias the result is
	 * "com.zallador.jmx.connector.pid-8075.properties".
	 */
	String generateFileName(String prefix, String alias, int portNumber) {
		StringBuilder fileName = new StringBuilder(prefix);
		if (alias != null && !alias.isEmpty()) {
			fileName.append(alias).append(ALIAS_SEPARATOR);
		}
		return fileName.append(portNumber).append(PROPERTIES_EXTENSION).toString();
	}

}
