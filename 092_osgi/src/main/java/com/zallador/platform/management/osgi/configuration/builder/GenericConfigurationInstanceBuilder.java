/*
 * Supplies the fields of a configuration instance from one properties file. The id and display
 * name come from the file's alias property, the description is the file name, and the URL is the
 * file's location. The constructor fixes the type id and protocol. Because buildId and
 * buildDisplayName each re-read the file, constructing one instance reads it twice.
 */
package com.zallador.platform.management.osgi.configuration.builder;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.configuration.OSGiConfigurationUtil;
import com.zallador.platform.management.util.CharacterTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;

/**
 * Builds configuration instances for common configurations.
 */
public class GenericConfigurationInstanceBuilder extends
		ConfigurationInstanceBuilder {

	private static final Logger logger = LoggerFactory
			.getSlf4jLogger(GenericConfigurationInstanceBuilder.class);

	/**
	 * Used only as the log message when a read failure occurs during id generation.
	 */
	private final static String FAILED_ID_GENERATION_MESAGE_ID = "[SPMOGIE0092]";
	/**
	 * Raised whenever no id can be built, both for a missing alias and after a read failure.
	 */
	private final static String MISSING_ALIAS_MESAGE_ID = "SPMOGIE0093";

	private final static String PROP_NAME_ALIAS = "alias";

	// constructor set members
	private final String configurationTypeId;
	private final File configuration;
	private final String protocol;

	/**
	 * 
	 * @param runtimeComponent
	 *            The OSGi component which configuration will be constructed.
	 */
	public GenericConfigurationInstanceBuilder(
			RuntimeComponentEx runtimeComponent, String configurationTypeId,
			File configuration, String protocol) {
		super(runtimeComponent);

		this.configurationTypeId = configurationTypeId;
		this.configuration = configuration;
		this.protocol = protocol;
	}

	/**
	 * An IOException is logged and then falls through to the missing-alias exception, so callers
	 * see a single error for both cases.
	 */
	@Override
	String buildId() throws PlatformManagerException {
		try {
			String alias = readAlias();
			if (alias != null) {
				return OSGiConfigurationUtil.buildCommonPortsId(alias);
			}
		} catch (IOException e) {
			logger.error(FAILED_ID_GENERATION_MESAGE_ID, e);
		}

		throw new PlatformManagerException(MISSING_ALIAS_MESAGE_ID, this);
	}

	@Override
	public String buildTypeId() {
		return configurationTypeId;
	}

	@Override
	public String buildDisplayName() {
		// Unlike buildId, a read failure here does not throw. The display name falls back to the
		// protocol name alone, for example "HTTPS".
		try {
			final String alias = readAlias();
			return OSGiConfigurationUtil.buildCommonPortsDisplayName(protocol,
					alias);
		} catch (IOException e) {
			logger.error("Reading configuration data file failed.", e);
			return protocol;
		}
	}

	@Override
	public String buildDescription() {
		return configuration.getName();
	}

	@Override
	public URL buildUrl() throws PlatformManagerException {
		try {
			// A MalformedURLException is wrapped, so callers only handle PlatformManagerException.
			return configuration.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new PlatformManagerException(e);
		}
	}

	/**
	 * Reads the alias property from the configuration file.
	 * 
	 * @throws FileNotFoundException
	 *             when the configuration file does not exist
	 * @throws IOException
	 *             on read failures
	 * @return The alias, or <code>null</code> if the property is not set.
	 */
	String readAlias() throws FileNotFoundException, IOException {
		// Loading through a Reader decodes the file in CharacterTools.UNICODE_CHARSET instead of
		// the ISO-8859-1 default that the InputStream overload of Properties.load uses.
		final Properties configurationProperties = new Properties();
		final FileInputStream stream = new FileInputStream(configuration);
		final InputStreamReader reader = new InputStreamReader(stream,
				CharacterTools.UNICODE_CHARSET);

		// Closing the reader also closes the underlying FileInputStream.
		try {
			configurationProperties.load(reader);
		} finally {
			reader.close();
		}

		// Returns null when the file has no alias entry, which buildId turns into SPMOGIE0093.
		return configurationProperties.getProperty(PROP_NAME_ALIAS);
	}
	
	/**
	 * Gives the same value as buildDescription.
	 */
	String getConfigurationFileName() {
		return configuration.getName();
	}
}
