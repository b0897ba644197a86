/*
 * Converts Tomcat connector configuration files for HTTP and HTTPS ports into PortSettings objects
 * and back again. Instances are told apart by two file-name prefixes. loadConfiguration reads one
 * file's properties and fills a single Port through a fixed chain of load helpers, and it handles
 * the SSL block last, only for https connectors. updateConfiguration goes the other way: it copies
 * the current properties, lays the Port's values over them, adds the fixed HTTPS keys and the
 * store settings, and writes the result only when it differs from what was read. Store passwords
 * go through SecureTokenHelper on load and are decrypted through the security context before they
 * are written or created, using a JMX connector service held in one static reference.
 */
package com.zallador.platform.management.osgi.configuration.portsettings;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.common.types.portsettings.ClientAuthType;
import com.zallador.platform.management.configuration.common.types.portsettings.ExtendedProperties;
import com.zallador.platform.management.configuration.common.types.portsettings.Keystore;
import com.zallador.platform.management.configuration.common.types.portsettings.ObjectFactory;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;
import com.zallador.platform.management.configuration.common.types.portsettings.PortType;
import com.zallador.platform.management.configuration.common.types.portsettings.Property;
import com.zallador.platform.management.configuration.common.types.portsettings.SSL;
import com.zallador.platform.management.configuration.common.types.portsettings.ThreadPool;
import com.zallador.platform.management.configuration.common.types.portsettings.Truststore;
import com.zallador.platform.management.configuration.spi.SecureConfigurationManager;
import com.zallador.platform.management.configuration.tools.SecureTokenHelper;
import com.zallador.platform.management.core.jmx.JmxConnectorFactoryService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.configuration.OSGiConfigurationUtil;
import com.zallador.platform.management.osgi.configuration.builder.ConfigurationInstanceBuilder;
import com.zallador.platform.management.osgi.configuration.builder.ConfigurationInstanceBuilderFactory;
import com.zallador.platform.management.util.ConfigurationPropertiesTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Configuration Manager implementation for Tomcat Connectors.
 */
// fills the static JmxConnectorFactoryService that every instance (made with new) uses
@Component(service = {})
public class TomcatConnectorConfigurationManager extends
		BaseConnectorConfigurationManager implements
		SecureConfigurationManager {
	// String forms of the booleans, used as defaults on load and as the literal values written for
	// the HTTPS flags on update.
	private static final String FALSE_VALUE = Boolean.FALSE.toString();

	private static final String TRUE_VALUE = Boolean.TRUE.toString();

	private static Logger logger = LoggerFactory
			.getSlf4jLogger(TomcatConnectorConfigurationManager.class);

	// Message id logged when a single builder fails in getConfigurationInstances.
	private static final String FAILED_CONFIGURATION_INSTANCE_CREATION_MESAGE_ID = "[SPMOGIE0094]";

	/**
	 * The port/connector configuration type.
	 */
	public static final String CATALINA_CONNECTOR_HTTP = "com.zallador.catalina.connector.http.pid-";
	// Prefix that marks a file as an HTTPS connector. It is also passed to generateFileName, so an
	// updated HTTPS file keeps this prefix.
	public static final String CATALINA_CONNECTOR_HTTPS = "com.zallador.catalina.connector.https.pid-";

	/**
	 * Key values used in the port settings configuration
	 */
	public static final String CATALINA_CONNECTOR_PROPERTY_SCHEME = "scheme";
	public static final String CATALINA_CONNECTOR_PROPERTY_DESCRIPTION = "description";
	public static final String CATALINA_CONNECTOR_PROPERTY_SCHEME_DEFAULT = "http";
	public static final String CATALINA_CONNECTOR_PROPERTY_KEEP_ALIVE_TIMEOUT = "keepAliveTimeout";
	public static final String CATALINA_CONNECTOR_PROPERTY_CONNECTION_TIMEOUT = "connectionTimeout";
	public static final String CATALINA_CONNECTOR_PROPERTY_MAX_THREADS = "maxThreads";
	public static final String CATALINA_CONNECTOR_PROPERTY_MIN_THREADS = "minThreads";
	public static final String CATALINA_CONNECTOR_PROPERTY_THREAD_POOL_ENABLED = "threadPoolEnabled";
	public static final String CATALINA_CONNECTOR_PROPERTY_MAX_THREADS_DEFAULT = "200";
	public static final String CATALINA_CONNECTOR_PROPERTY_THREAD_PRIORITY = "threadPriority";
	public static final String CATALINA_CONNECTOR_PROPERTY_HTTP = "http";
	public static final String CATALINA_CONNECTOR_PROPERTY_HTTPS = "https";
	static final String CATALINA_CONNECTOR_PROPERTY_HTTPS_SSL_ENABLED = "SSLEnabled";
	static final String CATALINA_CONNECTOR_PROPERTY_HTTPS_SECURE = "secure";
	public static final String CATALINA_CONNECTOR_PROPERTY_HTTPS_CLIENTAUTH = "clientAuth";
	public static final String CATALINA_CONNECTOR_PROPERTY_HTTPS_KEYSTORE = "keystore";
	public static final String CATALINA_CONNECTOR_PROPERTY_HTTPS_TRUSTSTORE = "truststore";
	public static final String CATALINA_CONNECTOR_PROPERTY_HTTPS_KEYSTORE_LOCATION = "keystoreFile";
	public static final String CATALINA_CONNECTOR_PROPERTY_HTTPS_KEYSTORE_TYPE = "keystoreType";
	// The "@secure." prefix on both password keys is what getPropertyAsString matches when it
	// masks values before logging.
	public static final String CATALINA_CONNECTOR_PROPERTY_HTTPS_KEYSTORE_PASSWORD = "@secure.keystorePass";
	private static final String CATALINA_CONNECTOR_PROPERTY_HTTPS_TRUSTSTORE_LOCATION = "truststoreFile";
	private static final String CATALINA_CONNECTOR_PROPERTY_HTTPS_TRUSTSTORE_TYPE = "truststoreType";
	private static final String CATALINA_CONNECTOR_PROPERTY_HTTPS_TRUSTSTORE_PASSWORD = "@secure.truststorePass";
	private static final String CATALINA_CONNECTOR_PROPERTY_HTTPS_SSLVERIFYCLIENT = "SSLVerifyClient";
	public static final String CATALINA_CONNECTOR_PROPERTY_TYPE = "type";
	public static final String CATALINA_CONNECTOR_PROPERTY_BIND_ADDRESS = "address";

	// Keys in this list have their own load step or are fixed by this class.
	// loadExtendedPropertiesConfiguration skips them, and every key not listed is copied as an
	// extended property, so adding a key here hides it from that pass.
	private static final Collection<String> EXCLUDED_EXTENDED_HTTP_PROPERTIES = new ArrayList<String>();
	static {
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add("alias");
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add("port");
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_SCHEME);
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add("enabled");
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_KEEP_ALIVE_TIMEOUT);
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_MAX_THREADS);
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_THREAD_PRIORITY);
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_HTTPS_SSL_ENABLED);
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_HTTPS_SECURE);
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_HTTPS_CLIENTAUTH);
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_HTTPS_KEYSTORE_TYPE);
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_HTTPS_KEYSTORE_LOCATION);
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_HTTPS_KEYSTORE_PASSWORD);
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_HTTPS_TRUSTSTORE_TYPE);
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_HTTPS_TRUSTSTORE_LOCATION);
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_HTTPS_TRUSTSTORE_PASSWORD);
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_THREAD_POOL_ENABLED);
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_MIN_THREADS);
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_TYPE);
		EXCLUDED_EXTENDED_HTTP_PROPERTIES.add(CATALINA_CONNECTOR_PROPERTY_BIND_ADDRESS);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ConfigurationType getConfigurationType() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ConfigurationInstance> getConfigurationInstances(
			RuntimeComponentEx runtimeComponent) {
		// HTTP builders are gathered first and HTTPS builders second, so the result keeps that
		// order: all http instances, then all https ones.
		ConfigurationInstanceBuilderFactory builderFactory = ConfigurationInstanceBuilderFactory
				.getInstance();

		Collection<ConfigurationInstanceBuilder> httpBuilders = builderFactory
				.createHttpBuilders(runtimeComponent,
						CATALINA_CONNECTOR_HTTP);
		Collection<ConfigurationInstanceBuilder> httpsBuilders = builderFactory
				.createHttpsBuilders(runtimeComponent,
						CATALINA_CONNECTOR_HTTPS);

		// The list is presized to the combined count because both collections are fully known
		// before it is filled.
		Collection<ConfigurationInstanceBuilder> builders = new ArrayList<ConfigurationInstanceBuilder>(
				httpBuilders.size() + httpsBuilders.size());
		builders.addAll(httpBuilders);
		builders.addAll(httpsBuilders);

		Collection<ConfigurationInstance> result = new ArrayList<ConfigurationInstance>();

		// Each builder is tried separately, so one file that cannot be turned into an instance
		// costs only that entry.
		for (ConfigurationInstanceBuilder builder : builders) {
			try {
				ConfigurationInstance instance = builder
						.constructConfigurationInstance();
				result.add(instance);
			} catch (PlatformManagerException e) {
				// The PlatformManagerException is logged as a warning and swallowed. The caller
				// gets a shorter collection, not an exception.
				logger.warn(FAILED_CONFIGURATION_INSTANCE_CREATION_MESAGE_ID, e);
			}
		}

		return result;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance,
			ConfigurationStatus status) throws IOException,
			PlatformManagerException {
		// Delegates with a null security context. The SSL helpers then pass null on to
		// SecureTokenHelper when a store password is present.
		return loadConfiguration(runtimeComponent, configurationInstance,
				status, null);
	}

	/**
	 * Set protocol if available in the connectors properties, otherwise set it
	 * to 'http'.
	 * 
	 * @param configInstanceProps
	 *            Connector properties.
	 * @param port
	 *            The port settings object.
	 * @param configurationInstance
	 *            The configuration instance.
	 * @throws PlatformManagerException
	 */
	private void loadProtocol(Properties configInstanceProps, Port port,
			ConfigurationInstance configurationInstance)
			throws PlatformManagerException {
		// A missing key falls back to "http". Only a key that is present but set to the empty
		// string reaches the throw below.
		String protocol = configInstanceProps.getProperty(
				CATALINA_CONNECTOR_PROPERTY_SCHEME,
				CATALINA_CONNECTOR_PROPERTY_SCHEME_DEFAULT);
		// The value is not trimmed, so a scheme of only spaces counts as non-empty and is stored
		// as it is.
		if (!protocol.isEmpty()) {
			port.setProtocol(protocol);
		} else {
			throw new PlatformManagerException(
					"The value of '"
							+ CATALINA_CONNECTOR_PROPERTY_SCHEME
							+ "' property is empty for configuration instance with id :"
							+ configurationInstance.getId(), this);
		}
	}

	/**
	 * Set the keep alive timeout if set in the connectors properties.
	 * 
	 * @param configInstanceProps
	 *            Connector properties.
	 * @param port
	 *            The port settings object.
	 */
	private void loadKeepAliveTimeout(Properties configInstanceProps, Port port) {
		String keepAliveTimeout = configInstanceProps
				.getProperty(CATALINA_CONNECTOR_PROPERTY_KEEP_ALIVE_TIMEOUT);
		// Absent and blank values both leave the timeout unset. A non-numeric value makes
		// Integer.valueOf throw NumberFormatException, which is unchecked and goes straight out of
		// loadConfiguration.
		if (null != keepAliveTimeout) {
			keepAliveTimeout = keepAliveTimeout.trim();
			if(!keepAliveTimeout.isEmpty()){
				port.setKeepAliveTimeout(Integer.valueOf(keepAliveTimeout));
			}
		}
	}

	/**
	 * Load the thread pool configuration from the connector properties.
	 * 
	 * @param configInstanceProps
	 *            Connector properties.
	 * @param port
	 *            The port settings object.
	 */
	private void loadThreadPoolConfiguration(Properties configInstanceProps,
			Port port) {
		ThreadPool tp = new ObjectFactory().createThreadPool();

		// A missing maxThreads yields the default "200", so the pool always gets a max unless the
		// key holds only whitespace. For example, a value of " 150 " is trimmed and stored as 150.
		String maxThreads = configInstanceProps.getProperty(
				CATALINA_CONNECTOR_PROPERTY_MAX_THREADS,
				CATALINA_CONNECTOR_PROPERTY_MAX_THREADS_DEFAULT).trim();
		if(!maxThreads.isEmpty()){
			tp.setMax(Integer.valueOf(maxThreads));
		}
		
		String minThreads = configInstanceProps
				.getProperty(CATALINA_CONNECTOR_PROPERTY_MIN_THREADS);
		// Unlike maxThreads, minThreads has no default, so the pool's min stays unset when the key
		// is absent or blank.
		if(minThreads != null){
			minThreads = minThreads.trim();
			if(!minThreads.isEmpty()){
				tp.setMin(Integer.valueOf(minThreads.trim()));
			}
		}
		
		String threadPrio = configInstanceProps
				.getProperty(CATALINA_CONNECTOR_PROPERTY_THREAD_PRIORITY);
		if (null != threadPrio) {
			threadPrio = threadPrio.trim();
			if(!threadPrio.isEmpty()){
				tp.setThreadPriority(Integer.valueOf(threadPrio));
			}
		}

		// Any value other than a case-insensitive "true" becomes false through Boolean.valueOf,
		// and a missing key becomes false through the default.
		String threadPoolEnabled = configInstanceProps.getProperty(
				CATALINA_CONNECTOR_PROPERTY_THREAD_POOL_ENABLED, FALSE_VALUE);
		if(threadPoolEnabled != null){
			tp.setEnabled(Boolean.valueOf(threadPoolEnabled));
		}

		// The ThreadPool is attached even when only the default max was filled in, so a loaded
		// Port always carries one.
		port.setThreadPool(tp);
	}

	/**
	 * Loads all unknown configuration properties.
	 * 
	 * @param configInstanceProps
	 * @param port
	 */
	private void loadExtendedPropertiesConfiguration(
			Properties configInstanceProps, Port port) {
		ObjectFactory factory = new ObjectFactory();
		ExtendedProperties extendedPropertiesElement = factory
				.createExtendedProperties();
		List<Property> extendedProperties = extendedPropertiesElement
				.getProperty();

		// Keys are read through toString, and values through getProperty, which returns null for a
		// non-String value, so such entries are dropped by the null check below.
		Iterator<Object> keys = configInstanceProps.keySet().iterator();
		while (keys.hasNext()) {
			String cKey = keys.next().toString();
			if (EXCLUDED_EXTENDED_HTTP_PROPERTIES.contains(cKey)) {
				continue;
			}

			String cValue = configInstanceProps.getProperty(cKey);
			// Empty values are not copied, so a key written as "name=" does not appear among the
			// extended properties.
			if (null != cValue && !cValue.isEmpty()) {
				Property cProperty = factory.createProperty();
				cProperty.setName(cKey);
				cProperty.setValue(cValue);
				extendedProperties.add(cProperty);
			}
		}

		// The element is attached only when it holds at least one property, so a file with only
		// known keys loads with no ExtendedProperties at all.
		if (!extendedProperties.isEmpty()) {
			port.setExtendedProperties(extendedPropertiesElement);
		}
	}

	/**
	 * Load SSL-related configuration.
	 * 
	 * @param runtimeComponent
	 *            The underlying runtime component.
	 * @param configInstanceProps
	 *            The connector properties.
	 * @param port
	 *            The port settings object.
	 * @param securityContext
	 *            The configuration security handling.
	 * @throws PlatformManagerException
	 * @throws IOException
	 */
	private void loadSslPropertiesConfiguration(
			RuntimeComponent runtimeComponent, Properties configInstanceProps,
			Port port, ConfigurationSecurityContext securityContext)
			throws PlatformManagerException, IOException {
		// The protocol was already set by loadProtocol, which runs earlier in loadConfiguration.
		// Any scheme other than "https", such as "http", ends the method before an SSL element is
		// created.
		String protocol = port.getProtocol();
		if (null != protocol && !CATALINA_CONNECTOR_PROPERTY_HTTPS.equals(protocol)) {
			// no need to handle secure stuff for non secure connectors.
			return;
		}

		ObjectFactory factory = new ObjectFactory();
		SSL ssl = factory.createSSL();

		// parseBoolean treats only a case-insensitive "true" as true. A missing key, "false" or
		// "yes" all map to NONE.
		if (Boolean
				.parseBoolean(configInstanceProps
						.getProperty(CATALINA_CONNECTOR_PROPERTY_HTTPS_CLIENTAUTH)))
			ssl.setClientAuth(ClientAuthType.REQUIRE_CERTIFICATE);
		else
			ssl.setClientAuth(ClientAuthType.NONE);

		String keystoreAlias = configInstanceProps
				.getProperty(CATALINA_CONNECTOR_PROPERTY_HTTPS_KEYSTORE);
		// The alias keys are read as they are. An empty value leaves the alias unset rather than
		// storing "".
		if (null != keystoreAlias && !keystoreAlias.isEmpty()) {
			ssl.setKeystoreAlias(keystoreAlias);
		}

		String truststoreAlias = configInstanceProps
				.getProperty(CATALINA_CONNECTOR_PROPERTY_HTTPS_TRUSTSTORE);
		if (null != truststoreAlias && !truststoreAlias.isEmpty()) {
			ssl.setTruststoreAlias(truststoreAlias);
		}

		// The keystore is loaded before the truststore. Each creates its definition only when its
		// type key is set.
		loadKeystoreDefinition(runtimeComponent, configInstanceProps, ssl,
				securityContext);

		loadTrustoreDefinition(runtimeComponent, configInstanceProps, ssl,
				securityContext);

		port.setSSL(ssl);
	}

	/**
	 * Loads the trustore definition.
	 * 
	 * @param runtimeComponent
	 *            The underlying runtime component.
	 * @param configInstanceProps
	 *            The connector properties.
	 * @param ssl
	 *            The ssl object.
	 * @param securityContext
	 *            The security context for configurations.
	 * @throws PlatformManagerException
	 * @throws IOException
	 */
	private void loadTrustoreDefinition(RuntimeComponent runtimeComponent,
			Properties configInstanceProps, SSL ssl,
			ConfigurationSecurityContext securityContext)
			throws PlatformManagerException, IOException {
		// The type key decides whether any truststore is built. If the location and password are
		// present but the type is missing, all three are ignored.
		String truststoreType = configInstanceProps
				.getProperty(CATALINA_CONNECTOR_PROPERTY_HTTPS_TRUSTSTORE_TYPE);
		if (null != truststoreType && !truststoreType.isEmpty()) {
			ObjectFactory factory = new ObjectFactory();
			Truststore truststore = factory.createTruststore();
			truststore.setType(truststoreType);

			String truststoreLocation = configInstanceProps
					.getProperty(CATALINA_CONNECTOR_PROPERTY_HTTPS_TRUSTSTORE_LOCATION);
			if (null != truststoreLocation && !truststoreLocation.isEmpty()) {
				truststore.setLocation(truststoreLocation);
			}

			String truststorePassword = configInstanceProps
					.getProperty(CATALINA_CONNECTOR_PROPERTY_HTTPS_TRUSTSTORE_PASSWORD);
			// The stored password is passed through SecureTokenHelper.encryptSecureHandlePassword
			// before it is put on the object. That call needs the JMX service, so
			// getJMXConnectorService throws if none is bound. A PlatformManagerException raised
			// here goes out unchanged.
			if (null != truststorePassword && !truststorePassword.isEmpty()) {
				truststore.setPassword(SecureTokenHelper
						.encryptSecureHandlePassword(getJMXConnectorService(),
								runtimeComponent, truststorePassword,
								securityContext));
			}

			ssl.setTruststoreDefinition(truststore);
		}
	}

	/**
	 * Loads the keystore definition.
	 * 
	 * @param runtimeComponent
	 *            The underlying runtime component.
	 * @param configInstanceProps
	 *            The connector properties.
	 * @param ssl
	 *            The ssl object.
	 * @param securityContext
	 *            The security context for configurations.
	 * @throws PlatformManagerException
	 * @throws IOException
	 */
	private void loadKeystoreDefinition(RuntimeComponent runtimeComponent,
			Properties configInstanceProps, SSL ssl,
			ConfigurationSecurityContext securityContext)
			throws PlatformManagerException, IOException {
		// As with the truststore, the keystore definition exists only when keystoreType is
		// non-empty.
		String keystoreType = configInstanceProps
				.getProperty(CATALINA_CONNECTOR_PROPERTY_HTTPS_KEYSTORE_TYPE);
		if (null != keystoreType && !keystoreType.isEmpty()) {
			ObjectFactory factory = new ObjectFactory();
			Keystore keystore = factory.createKeystore();
			keystore.setType(keystoreType);

			String keystoreLocation = configInstanceProps
					.getProperty(CATALINA_CONNECTOR_PROPERTY_HTTPS_KEYSTORE_LOCATION);
			if (null != keystoreLocation && !keystoreLocation.isEmpty()) {
				keystore.setLocation(keystoreLocation);
			}

			String keystorePassword = configInstanceProps
					.getProperty(CATALINA_CONNECTOR_PROPERTY_HTTPS_KEYSTORE_PASSWORD);
			if (null != keystorePassword && !keystorePassword.isEmpty()) {
				// Unlike the truststore path, a failure while handling the keystore password is
				// replaced with message SPMOGIE0059, carrying the runtime component id. The
				// original exception is not passed on.
				try {
					keystore.setPassword(SecureTokenHelper
							.encryptSecureHandlePassword(
									getJMXConnectorService(), runtimeComponent,
									keystorePassword, securityContext));
				} catch (PlatformManagerException e) {
					throw new PlatformManagerException("SPMOGIE0059",
							new Object[] { runtimeComponent.getId() }, this);
				}
			}
			ssl.setKeystoreDefinition(keystore);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ConfigurationStatus updateConfiguration(
			RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance,
			Object configurationObject) throws IOException,
			PlatformManagerException {
		// Delegates with a null security context, so decryptPassword leaves store passwords as
		// they are in the object.
		return updateConfiguration(runtimeComponent, configurationInstance,
				configurationObject, null);
	}

	/**
	 * Updates the truststore configuration properties of the MAP.
	 * 
	 * @param truststore
	 *            The trustore definition from the configuration object.
	 * @param configInstanceProps
	 *            The connector properties (MAP).
	 * @param runtimeComponent
	 *            The underlying runtime component.
	 * @param securityContext
	 *            The security context for configurations.
	 * @throws PlatformManagerException
	 */
	private void updateTruststoreConfigurationProperties(Truststore truststore,
			Properties configInstanceProps,
			RuntimeComponentEx runtimeComponent,
			ConfigurationSecurityContext securityContext)
			throws PlatformManagerException {
		// Each store field is set when it has a value and removed when it is null or empty. An
		// update whose truststore has no location therefore deletes truststoreFile from the file.
		updateLocation(runtimeComponent, configInstanceProps,
				CATALINA_CONNECTOR_PROPERTY_HTTPS_TRUSTSTORE_LOCATION,
				truststore.getLocation());
		updateProperty(configInstanceProps,
				CATALINA_CONNECTOR_PROPERTY_HTTPS_TRUSTSTORE_TYPE,
				truststore.getType());

		// Whatever decryptPassword returns is written under the "@secure." key. With a null
		// context this is the object's value unchanged.
		String password = decryptPassword(securityContext,
				truststore.getPassword());
		updateProperty(configInstanceProps,
				CATALINA_CONNECTOR_PROPERTY_HTTPS_TRUSTSTORE_PASSWORD, password);
	}

	/**
	 * Updates the keystore configuration properties of the MAP.
	 * 
	 * @param keystore
	 *            The keystore definition from the configuration object.
	 * @param configInstanceProps
	 *            The connector properties (MAP).
	 * @param runtimeComponent
	 *            The underlying runtime component.
	 * @param securityContext
	 *            The security context for configurations.
	 * @throws PlatformManagerException
	 */
	private void updateKeystoreConfigurationProperties(Keystore keystore,
			Properties configInstanceProps,
			RuntimeComponentEx runtimeComponent,
			ConfigurationSecurityContext securityContext)
			throws PlatformManagerException {
		updateLocation(runtimeComponent, configInstanceProps,
				CATALINA_CONNECTOR_PROPERTY_HTTPS_KEYSTORE_LOCATION,
				keystore.getLocation());
		updateProperty(configInstanceProps,
				CATALINA_CONNECTOR_PROPERTY_HTTPS_KEYSTORE_TYPE,
				keystore.getType());

		String password = decryptPassword(securityContext,
				keystore.getPassword());
		updateProperty(configInstanceProps,
				CATALINA_CONNECTOR_PROPERTY_HTTPS_KEYSTORE_PASSWORD, password);
	}

	/**
	 * Decrypts the password if available.
	 * 
	 * @param securityContext
	 *            The security context for configurations.
	 * @param password
	 *            The password from the configuration object (if set).
	 * @return The password as plain text (decrypted if necessary).
	 * @throws PlatformManagerException
	 */
	private String decryptPassword(
			ConfigurationSecurityContext securityContext, String password)
			throws PlatformManagerException {
		// decrypt password before writing into configuration file
		if (securityContext != null && password != null) {
			// Decryption runs only when both a context and a password are present. Otherwise the
			// input is returned as it is, including null, which makes updateProperty remove the
			// key.
			password = securityContext.decrypt(password);
		}
		return password;
	}

	// Writes a store location into the properties, or removes the key when the location is null or
	// empty. A relative path that starts with "configuration" is turned into an absolute path
	// under the product's profile directory.
	private void updateLocation(RuntimeComponentEx runtimeComponent,
			Properties configInstanceProps, String property, String location) {
		if (null != location && !location.isEmpty()) {
			// For example, a profile directory of /opt/profile and a location of
			// "configuration/keystore.jks" give "/opt/profile/configuration/keystore.jks". The
			// check is a plain prefix test, so "configurationX" matches too.
			if (location.startsWith("configuration")) {
				location = runtimeComponent.getProduct().getProfileDir()
						.getAbsolutePath().concat(File.separator)
						.concat(location);
			}
			configInstanceProps.setProperty(property, location);
		} else {
			configInstanceProps.remove(property);
		}
	}

	// Sets the key for a non-empty string and removes it otherwise. Clearing a field on the Port
	// therefore deletes it from the file instead of leaving the old value in place.
	private void updateProperty(Properties configInstanceProps,
			String property, String value) {
		if (null != value && !value.isEmpty()) {
			configInstanceProps.setProperty(property, value);
		} else {
			configInstanceProps.remove(property);
		}
	}

	// Integer form of the same rule: null removes the key, and any number, including 0, is written
	// in decimal.
	private void updateProperty(Properties configInstanceProps,
			String property, Integer value) {
		if (null != value) {
			configInstanceProps.setProperty(property, value.toString());
		} else {
			configInstanceProps.remove(property);
		}
	}

	/**
	 * Update MAP representation with values from the configuration object.
	 * 
	 * @param port
	 * @param configInstanceProps
	 */
	private void updateConfigurationProperties(Port port,
			Properties configInstanceProps) {
		// The port number is always written. getNumber is unboxed through Integer.toString here,
		// and it was already validated by the caller.
		configInstanceProps.setProperty(
				"port",
				Integer.toString(port.getNumber()));
		updateProperty(configInstanceProps,
				CATALINA_CONNECTOR_PROPERTY_DESCRIPTION, port.getAlias());

		// The alias is written under both "description" and "alias". The "alias" key is only set,
		// never removed, so an empty alias keeps the old one there while "description" is removed.
		String updatedPortAlias = port.getAlias();
		if (null != updatedPortAlias && !updatedPortAlias.isEmpty()) {
			configInstanceProps.setProperty(
					"alias",
					updatedPortAlias);
		}

		// A Port whose enabled flag is unset is written as enabled. This differs from load, where
		// a missing key is read with a false default.
		Boolean isEnabled = port.isEnabled() != null ? port.isEnabled()
				: Boolean.TRUE;
		configInstanceProps.setProperty(
				"enabled",
				isEnabled.toString());

		updateProperty(configInstanceProps,
				CATALINA_CONNECTOR_PROPERTY_KEEP_ALIVE_TIMEOUT,
				port.getKeepAliveTimeout());
		updateProperty(configInstanceProps,
				CATALINA_CONNECTOR_PROPERTY_BIND_ADDRESS,
				port.getBindAddress());

		// Without a ThreadPool on the Port, the thread keys in the file are left untouched rather
		// than removed.
		ThreadPool tp = port.getThreadPool();
		if (null != tp) {
			updateProperty(configInstanceProps,
					CATALINA_CONNECTOR_PROPERTY_MAX_THREADS, tp.getMax());
			updateProperty(configInstanceProps,
					CATALINA_CONNECTOR_PROPERTY_MIN_THREADS, tp.getMin());
			updateProperty(configInstanceProps,
					CATALINA_CONNECTOR_PROPERTY_THREAD_PRIORITY,
					tp.getThreadPriority());
			// A null enabled flag leaves threadPoolEnabled unchanged. The numeric pool fields go
			// through updateProperty, so a null there removes the key.
			Boolean enabled = tp.isEnabled();
			if (enabled != null) {
				configInstanceProps.setProperty(
						CATALINA_CONNECTOR_PROPERTY_THREAD_POOL_ENABLED,
						String.valueOf(enabled));
			}
		}

		// Extended properties are applied after all named fields. An entry whose name matches one
		// of those keys, such as "port", replaces the value just written.
		ExtendedProperties extendedProps = port.getExtendedProperties();
		if (null != extendedProps) {
			List<Property> extendedProperties = extendedProps.getProperty();
			// An entry with an empty value removes its key, so a client can delete a custom
			// property by sending it blank.
			for (Property cProperty : extendedProperties) {
				String cPropValue = cProperty.getValue();
				if (null != cPropValue && !cPropValue.isEmpty()) {
					configInstanceProps.setProperty(cProperty.getName(),
							cPropValue);
				} else {
					configInstanceProps.remove(cProperty.getName());
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ConfigurationInstance createConfiguration(
			RuntimeComponentEx runtimeComponent, Object configurationObject)
			throws IOException, PlatformManagerException {
		// Delegates with a null security context, so store passwords on the Port are left as they
		// are.
		return createConfiguration(runtimeComponent, configurationObject, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ConfigurationStatus deleteConfiguration(
			RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance)
			throws PlatformManagerException {
		// Only files with one of the two connector prefixes are deleted. Anything else returns
		// null without touching the file system.
		if (OSGiConfigurationUtil.isConfigInstanceOfType(CATALINA_CONNECTOR_HTTP,configurationInstance)
				|| OSGiConfigurationUtil.isConfigInstanceOfType(CATALINA_CONNECTOR_HTTPS,
						configurationInstance))
			return OSGiConfigurationUtil
					.deleteConfiguration(configurationInstance);
		else
			return null;
	}

	// Reads the shared static reference and throws an unchecked exception when no service is
	// bound. It is reached only from the SSL load helpers when a store password is present.
	private JmxConnectorFactoryService getJMXConnectorService() {
		JmxConnectorFactoryService service = jmxConnectorService.get();
		if (service == null) {
			throw new RuntimeException(
					"JmxConnectorFactoryService not set.");
		}
		return service;
	}

	// Stores the service in the static reference, so instances created without the component
	// framework see it too.
	@Reference(unbind = "unsetJMXConnectorService")
	public void setJMXConnectorService(final JmxConnectorFactoryService service) {
		jmxConnectorService.set(service);
	}

	public void unsetJMXConnectorService(
			final JmxConnectorFactoryService service) {
		// compareAndSet clears the reference only if it still holds this exact service. If a newer
		// service was bound before the old one is unbound, the newer one is kept.
		jmxConnectorService.compareAndSet(service, null);
	}

	// Static and atomic, so every instance shares one binding and reads it without locking.
	private static AtomicReference<JmxConnectorFactoryService> jmxConnectorService = new AtomicReference<JmxConnectorFactoryService>();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance,
			ConfigurationStatus status,
			ConfigurationSecurityContext securityContext) throws IOException,
			PlatformManagerException {
		// Instances that belong to neither connector prefix return null, as in updateConfiguration
		// and deleteConfiguration.
		if (!(OSGiConfigurationUtil.isConfigInstanceOfType(CATALINA_CONNECTOR_HTTP,configurationInstance) || OSGiConfigurationUtil.isConfigInstanceOfType(
				CATALINA_CONNECTOR_HTTPS, configurationInstance))) {
			return null;
		}

		// The whole file is read once, and every helper below works on this same Properties
		// object.
		Properties configInstanceProps = ConfigurationPropertiesTools
				.readConfiguration(configurationInstance.getURL());

		ObjectFactory portSettingsFactory = new ObjectFactory();
		Port port = portSettingsFactory.createPort();

		// Order matters: loadProtocol must run before loadSslPropertiesConfiguration, which uses
		// the protocol stored on the Port to decide whether to build SSL data. The port number,
		// alias, enabled flag and bind address come from inherited helpers.
		loadPortNumber(configInstanceProps, port, configurationInstance, this);
		loadProtocol(configInstanceProps, port, configurationInstance);
		loadAlias(configInstanceProps, port);
		loadEnabled(configInstanceProps, port, FALSE_VALUE);
		// A missing type key falls back to STANDARD's enum name. A value of only whitespace trims
		// to empty and leaves the type unset.
		String type = configInstanceProps.getProperty(CATALINA_CONNECTOR_PROPERTY_TYPE, PortType.STANDARD.name()).trim();
		if(!type.isEmpty()){
			port.setType(PortType.fromValue(type));
		}
		loadKeepAliveTimeout(configInstanceProps, port);
		loadThreadPoolConfiguration(configInstanceProps, port);
		// The extended pass runs over every key not in the exclusion list, independent of which
		// named fields were actually found above.
		loadExtendedPropertiesConfiguration(configInstanceProps, port);
		loadBindAddress(configInstanceProps, port,
				CATALINA_CONNECTOR_PROPERTY_BIND_ADDRESS);

		// The security context comes last because only this step can use it. It is passed through
		// to SecureTokenHelper for store passwords.
		loadSslPropertiesConfiguration(runtimeComponent, configInstanceProps,
				port, securityContext);

		// The result always wraps exactly one Port, because each configuration instance is one
		// connector file.
		PortSettings settings = portSettingsFactory.createPortSettings();
		settings.getPort().add(port);
		return settings;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ConfigurationStatus updateConfiguration(
			RuntimeComponentEx runtimeComponent,
			ConfigurationInstance configurationInstance,
			Object configurationObject,
			ConfigurationSecurityContext securityContext) throws IOException,
			PlatformManagerException {

		// The prefix decides the branch below: HTTPS files also get scheme, secure, SSLEnabled and
		// the client-auth and store keys.
		boolean isHttpConfigInstance = OSGiConfigurationUtil.isConfigInstanceOfType(
				CATALINA_CONNECTOR_HTTP, configurationInstance);
		boolean isHttpsConfigInstance = OSGiConfigurationUtil.isConfigInstanceOfType(
				CATALINA_CONNECTOR_HTTPS, configurationInstance);

		if (!isHttpConfigInstance && !isHttpsConfigInstance){
			return null;
		}

		// Get the port instance to be updated from the configurationObject
		Port port = OSGiConfigurationUtil.getPort(runtimeComponent,
				configurationInstance, configurationObject);
		// The number is validated before any file is read, so an invalid port stops the update
		// with nothing written.
		int portNumber = port.getNumber();

		OSGiConfigurationUtil.validatePortNumber(portNumber);

		Properties currentPortSettingsProperties = ConfigurationPropertiesTools
				.readConfiguration(configurationInstance.getURL());
		// Working on a copy keeps the file's current values intact for the equality check that
		// decides whether to persist.
		Properties overwrittenPortSettingsProperties = new Properties();
		overwrittenPortSettingsProperties.putAll(currentPortSettingsProperties);

		// Field values go in first. The HTTPS keys set later in this method then override any
		// extended property with the same name.
		updateConfigurationProperties(port,
				overwrittenPortSettingsProperties);

		String newFileName = null;
		String portAlias = port.getAlias();

		if (isHttpConfigInstance) {
			newFileName = generateFileName(
					CATALINA_CONNECTOR_HTTP, portAlias, portNumber);
		} else {
			newFileName = generateFileName(
					CATALINA_CONNECTOR_HTTPS, portAlias, portNumber);

			// if this is secure port then set specific properties
			overwrittenPortSettingsProperties
					.setProperty(
							CATALINA_CONNECTOR_PROPERTY_SCHEME,
							CATALINA_CONNECTOR_PROPERTY_HTTPS);
			// secure and SSLEnabled are forced to true on every HTTPS update, whatever the Port or
			// its extended properties say.
			overwrittenPortSettingsProperties
					.setProperty(CATALINA_CONNECTOR_PROPERTY_HTTPS_SECURE,
							TRUE_VALUE);
			overwrittenPortSettingsProperties
					.setProperty(
							CATALINA_CONNECTOR_PROPERTY_HTTPS_SSL_ENABLED,
							TRUE_VALUE);

			// When the Port has no SSL element, client auth and the store keys keep whatever
			// values the copied file already had.
			Keystore keystore = null;
			Truststore truststore = null;
			if (port.getSSL() != null) {
				ClientAuthType clientAuthType = port.getSSL().getClientAuth();
				// NONE writes clientAuth=false, and REQUIRE_CERTIFICATE writes true plus
				// SSLVerifyClient=require. Any other value leaves both keys as they were.
				if (clientAuthType == ClientAuthType.NONE) {
					overwrittenPortSettingsProperties
							.setProperty(
									CATALINA_CONNECTOR_PROPERTY_HTTPS_CLIENTAUTH,
									FALSE_VALUE);
				} else if (clientAuthType == ClientAuthType.REQUIRE_CERTIFICATE) {
					overwrittenPortSettingsProperties
							.setProperty(
									CATALINA_CONNECTOR_PROPERTY_HTTPS_CLIENTAUTH,
									TRUE_VALUE);

					overwrittenPortSettingsProperties
							.setProperty(
									CATALINA_CONNECTOR_PROPERTY_HTTPS_SSLVERIFYCLIENT,
									"require");
				}
				// Keystore and truststore are each updated only if defined. A definition that is
				// present but has empty fields removes those keys from the file.
				keystore = port.getSSL().getKeystoreDefinition();
				if (keystore != null) {
					updateKeystoreConfigurationProperties(keystore,
							overwrittenPortSettingsProperties,
							runtimeComponent, securityContext);
				}

				truststore = port.getSSL().getTruststoreDefinition();
				if (truststore != null) {
					updateTruststoreConfigurationProperties(truststore,
							overwrittenPortSettingsProperties,
							runtimeComponent, securityContext);
				}
			}
		}

		// Properties equality compares all entries. For example, an update that repeats every
		// current value gives equal maps, so nothing is written but the status below is still
		// returned.
		boolean persist = !currentPortSettingsProperties
				.equals(overwrittenPortSettingsProperties);
		if (persist) {
			logger.info("Writing new Port Settings to file system...");

			// The new file name is built from the prefix, alias and port number. A changed alias
			// or number therefore gives a different name than the file that was read.
			OSGiConfigurationUtil
					.writeConfiguration(configurationInstance,
							overwrittenPortSettingsProperties, newFileName);
		} else {
			logger.info("There is no difference between current and new Port Settings. Port Settings will not be persisted.");
		}

		// The two snapshots are logged with "@secure." values masked. They are built even when
		// debug logging is off, because the arguments are evaluated before the call.
		logger.debug("currentPortSettingsProperties: {}",
				getPropertyAsString(currentPortSettingsProperties));
		logger.debug("overwrittenPortSettingsProperties: {}",
				getPropertyAsString(overwrittenPortSettingsProperties));

		// The same status is returned whether or not anything was written.
		return ConfigurationStatus.PENDING_SCHEDULED_RELOAD;
	}

	// Returns Properties.list output for a copy in which every value under a "@secure." key is
	// replaced by "****". For example, "@secure.keystorePass=abc" is logged as
	// "@secure.keystorePass=****".
	private static String getPropertyAsString(Properties prop) {
		// mask secret values before they are logged
		Properties masked = new Properties();
		// The copy is masked, not the input, so the caller's properties still hold the real
		// passwords for writing.
		masked.putAll(prop);
		for (Object key : prop.keySet()) {
			if (key.toString().startsWith("@secure.")) {
				masked.setProperty(key.toString(), "****");
			}
		}
		StringWriter writer = new StringWriter();
		// Closing the PrintWriter also closes the StringWriter, which has no effect on its buffer.
		// The text is read before that close.
		try (PrintWriter pWriter = new PrintWriter(writer)){
			masked.list(pWriter);
			return writer.getBuffer().toString();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ConfigurationInstance createConfiguration(
			RuntimeComponentEx runtimeComponent, Object configurationObject,
			ConfigurationSecurityContext securityContext) throws IOException,
			PlatformManagerException {
		// The port number is validated before anything is created, so an invalid number stops
		// creation with no file produced.
		Port port = OSGiConfigurationUtil
				.extractPortFromConfigurationObject(configurationObject);

		OSGiConfigurationUtil.validatePortNumber(port.getNumber());

		String filePrefix = null;
		// The protocol is matched ignoring case. A Port whose protocol is neither http nor https
		// leaves filePrefix null, and the method returns null.
		if (CATALINA_CONNECTOR_PROPERTY_HTTP.equalsIgnoreCase(port.getProtocol()))
			filePrefix = CATALINA_CONNECTOR_HTTP;
		else if (CATALINA_CONNECTOR_PROPERTY_HTTPS.equalsIgnoreCase(port
				.getProtocol()))
			filePrefix = CATALINA_CONNECTOR_HTTPS;
		ConfigurationInstance configurationInstance = null;
		if (filePrefix != null) {
			String configurationFileName = generateFileName(filePrefix, port.getAlias(),
							port.getNumber());
			// Store passwords are decrypted in place on the caller's Port, so after this call the
			// passed-in object holds the decrypted values.
			if (port.getSSL() != null) {
				Keystore keystoreDef = port.getSSL().getKeystoreDefinition();
				Truststore truststoreDef = port.getSSL()
						.getTruststoreDefinition();
				if (keystoreDef != null)
					keystoreDef.setPassword(decryptPassword(securityContext,
							keystoreDef.getPassword()));
				if (truststoreDef != null)
					truststoreDef.setPassword(decryptPassword(securityContext,
							truststoreDef.getPassword()));
			}
			// Creation of the instance itself is left to the shared utility, with the generated
			// file name and the prepared Port.
			configurationInstance = OSGiConfigurationUtil
					.createCommonPortsConfiguration(runtimeComponent,
							configurationFileName, port);
		}
		return configurationInstance;
	}

	// True when the protocol, ignoring case, is http and the prefix is the HTTP one, or when it is
	// https and the prefix is the HTTPS one. For example, protocol "HTTPS" with
	// CATALINA_CONNECTOR_HTTP gives false.
	@Override
	boolean isPortOfType(String protocolType, Port port) {
		return ((CATALINA_CONNECTOR_PROPERTY_HTTP.equalsIgnoreCase(port.getProtocol())) && (CATALINA_CONNECTOR_HTTP
				.equals(protocolType)))
				|| (CATALINA_CONNECTOR_PROPERTY_HTTPS.equalsIgnoreCase(port
						.getProtocol()))
				&& (CATALINA_CONNECTOR_HTTPS.equals(protocolType));
	}

}
