package com.zallador.platform.management.osgi.inventory;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;
import com.zallador.platform.management.configuration.common.types.portsettings.Property;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.configuration.portsettings.JMXConnectorConfigurationManager;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.NetworkingTools;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;

/**
 * This utility helps in discovering the port settings and in establishing whether a single port is open.
 */
@Component(service = PortUtility.class)
public class PortUtil implements PortUtility {

	private static Logger logger = LoggerFactory.getSlf4jLogger(PortUtil.class);

	/**
	 * Try to determine the hostname for this port.
	 *
	 * @param port
	 *            The port, which is not <code>null</code>.
	 * @return the hostname (as configured), or <code>localhost</code> as fall-back.
	 */
	public static String getHost(Port port) {
		// 1st check the bindaddress.
		if (port.getBindAddress() != null)
			return port.getBindAddress();

		// 2nd check if hostname is part of the extendedProperties field.
		if (port.getExtendedProperties() != null) {
			List<Property> properties = port.getExtendedProperties().getProperty();
			for (Property property : properties) {
				// The first property named HOST wins, with the name matched case-insensitively,
				// and its value is returned even if it is null.
				if ("HOST".equalsIgnoreCase(property.getName())) { //$NON-NLS-1$
					return property.getValue();
				}
			}
		}

		logger.debug("[SPMOGII0043]");
		logger.debug("no success with determining hostname so using localhost"); //$NON-NLS-1$
		return "localhost"; //$NON-NLS-1$
	}

	/**
	 * Check if port is open.
	 *
	 * @param portConf
	 *            The port configuration.
	 * @return <code>true</code> if the port is open (listening), <code>false</code> otherwise.
	 */
	public static boolean isPortOpen(Port portConf) {
		// host is null when the configuration has neither a bind address nor a HOST property.
		String host = getHostFromPortConf(portConf);
		int port = portConf.getNumber();

		try {
			if (host != null) {
				logger.trace("found host in port configuration, checking if port is open with OS command"); //$NON-NLS-1$
				// If the host name does not resolve, the UnknownHostException is an IOException,
				// so it falls through to the socket check.
				return NetworkingTools.isTcpSocketListening(convertHostToIpAddress(host), port);
			} else {
				logger.trace("host not found in port configuration, checking if port is open with OS command"); //$NON-NLS-1$
				return NetworkingTools.isTcpSocketListening(port);
			}

		} catch (InterruptedException iEx) {
			// Restore the interrupted status
			Thread.currentThread().interrupt();
			logger.error("[SPMOGIE0098]", iEx);
			// Interruption ends the check as closed, without trying the socket fall-back.
			return false;
		} catch (IOException ex) {
			logger.debug("Fall-back to socket.connect()", ex); //$NON-NLS-1$
		} catch (UnsupportedOperationException e) {
			// Fall back to socket connect.
		}

		try {
			// The fall-back connects to the configured host, or to the local host address when
			// no host or a wildcard address is configured.
			// If that lookup fails, host keeps the configured value or null.
			if (host == null || InetAddress.getByName(host).isAnyLocalAddress())
				host = InetAddress.getLocalHost().getHostAddress();
			logger.debug("trying to determine localhost and the result is {}", host); //$NON-NLS-1$
		} catch (UnknownHostException e) {
			logger.error("[SPMOGIE0088]", new Object[] { e.getLocalizedMessage() }, e);
		}

		logger.debug("trying with socket"); //$NON-NLS-1$
		Socket socket = null;
		try {
			socket = new Socket();
			// The connect timeout is 50 ms, and any failure, such as a timeout or refused
			// connection, counts as closed.
			socket.connect(new InetSocketAddress(host, port), 50);
			logger.debug("socket connected to {}", String.valueOf(port)); //$NON-NLS-1$
			return true;
		} catch (Exception e) {
			logger.debug("can not bind to port {} {}", String.valueOf(port), e.getMessage()); //$NON-NLS-1$
			return false;
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ioe) {
					String[] substitude = { host, Integer.toString(port) };
					logger.warn("[SPMOGIW0041]", substitude);
				}
			}
		}
	}

	private static String convertHostToIpAddress(String host) throws UnknownHostException {
		InetAddress ipAddr = InetAddress.getByName(host);
		return ipAddr.getHostAddress();
	}

	private static String getHostFromPortConf(Port portConf) {
		String host = null;
		if (portConf.getBindAddress() != null) {
			host = portConf.getBindAddress();
			logger.debug("using host from port configuration bind address {}", host); //$NON-NLS-1$
			return host;
		} else if (portConf.getExtendedProperties() != null) {
			List<Property> properties = portConf.getExtendedProperties().getProperty();
			for (Property property : properties) {
				if ("HOST".equalsIgnoreCase(property.getName())) { //$NON-NLS-1$
					host = property.getValue();
					logger.debug("host extended property found: {}", host); //$NON-NLS-1$
					return host;
				}
			}
		}
		return host;
	}

	@Override
	public Port getJmxPortForParent(RuntimeComponentEx component) throws IOException, PlatformManagerException {
		logger.debug("[SPMOGII0071]", component.getId());
		ConfigurationManager jmxConfigManager = new JMXConnectorConfigurationManager();
		Collection<ConfigurationInstance> jmxConfigurations = jmxConfigManager.getConfigurationInstances(component);

		// A component with no JMX configuration returns null, the same result as when no port
		// qualifies, but it also logs a warning.
		if (jmxConfigurations.isEmpty()) {
			logger.warn("[SPMOGIE0058]", component.getId());
			return null;
		}

		Port jmxPort = null;
		// The first configuration that yields an enabled, open port wins, and later configurations
		// are not loaded.
		for (ConfigurationInstance jmxConfiguration : jmxConfigurations) {
			jmxPort = getJmxPort(jmxConfigManager, jmxConfiguration, component);
			if (null != jmxPort) {
				break;
			}
		}

		if (null == jmxPort) {
			logger.debug("[SPMOGIE0059]", component.getId());
		}

		return jmxPort;
	}

	private static Port getJmxPort(ConfigurationManager jmxConfigManager, ConfigurationInstance jmxConfiguration, RuntimeComponentEx component) throws IOException, PlatformManagerException {
		Port jmxPort = null;
		// The cast assumes this manager loads PortSettings; any other type throws
		// ClassCastException.
		PortSettings jmxPortSettings = (PortSettings) jmxConfigManager.loadConfiguration(component, jmxConfiguration, ConfigurationStatus.CURRENT);
		for (Port cJmxPort : jmxPortSettings.getPort()) {
			// If the port is enabled for JMX, it must also be open -- take the first open port.
			Boolean isEnabled = cJmxPort.isEnabled() != null ? cJmxPort.isEnabled() : Boolean.TRUE;
			// A port whose enabled flag is unset counts as enabled.
			if (isEnabled && PortUtil.isPortOpen(cJmxPort)) {
				jmxPort = cJmxPort;
				break;
			}
		}
		return jmxPort;
	}
}
