/*
 * Turns files in an OSGi profile's props-loader directory into configuration instance builders.
 * Every public create method funnels into createBuilders with a fixed configuration type id and
 * protocol name. Each matching file becomes one GenericConfigurationInstanceBuilder, which reads
 * that file only later, when the instance is constructed.
 */
package com.zallador.platform.management.osgi.configuration.builder;

import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.tools.PlatformProfile;
import com.zallador.platform.management.osgi.tools.StartsWithFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Factory for creating builders of configuration instances.
 */
public class ConfigurationInstanceBuilderFactory {

	// protocols names dealing by builders
	private static final String PROTOCOL_NAME_HTTP = "HTTP";
	/**
	 * HTTP, HTTPS and SSH builders all share the COMMON-PORTS type, while JDBC, keystore and
	 * truststore each get their own type id.
	 */
	private static final String PROTOCOL_NAME_HTTPS = "HTTPS";
	private static final String PROTOCOL_NAME_SSH = "SSH";
	private static final String PROTOCOL_NAME_JDBC = "JDBC";
	private static final String PROTOCOL_NAME_KEYSTORE = "KEYSTORE";
	private static final String PROTOCOL_NAME_TRUSTSTORE = "TRUSTSTORE";

	/**
	 * Gets factory instance.
	 * 
	 * @return Instance or factory.
	 */
	public static ConfigurationInstanceBuilderFactory getInstance() {
		// Returns a new stateless factory on each call rather than a shared instance.
		return new ConfigurationInstanceBuilderFactory();
	}

	public Collection<ConfigurationInstanceBuilder> createHttpBuilders(
			final RuntimeComponentEx runtimeComponent, final String pid) {
		return createBuilders(runtimeComponent,
				"COMMON-PORTS", pid,
				PROTOCOL_NAME_HTTP);
	}

	/**
	 * Example: createHttpsBuilders(component, pid) becomes createBuilders(component,
	 * "COMMON-PORTS", pid, "HTTPS").
	 */
	public Collection<ConfigurationInstanceBuilder> createHttpsBuilders(
			final RuntimeComponentEx runtimeComponent, final String pid) {
		return createBuilders(runtimeComponent,
				"COMMON-PORTS", pid,
				PROTOCOL_NAME_HTTPS);
	}

	public Collection<ConfigurationInstanceBuilder> createSshBuilders(
			final RuntimeComponentEx runtimeComponent, final String pid) {
		return createBuilders(runtimeComponent,
				"COMMON-PORTS", pid, PROTOCOL_NAME_SSH);
	}

	public Collection<ConfigurationInstanceBuilder> createJdbcBuilders(
			final RuntimeComponentEx runtimeComponent, final String pid) {
		return createBuilders(runtimeComponent,
				"COMMON-JDBC", pid, PROTOCOL_NAME_JDBC);
	}

	public Collection<ConfigurationInstanceBuilder> createKeystoreBuilders(
			final RuntimeComponentEx runtimeComponent, final String pid) {
		return createBuilders(runtimeComponent,
				"COMMON-KEYSTORES", pid,
				PROTOCOL_NAME_KEYSTORE);
	}

	public Collection<ConfigurationInstanceBuilder> createTruststoreBuilders(
			final RuntimeComponentEx runtimeComponent, final String pid) {
		return createBuilders(runtimeComponent,
				"COMMON-TRUSTSTORES", pid,
				PROTOCOL_NAME_TRUSTSTORE);
	}

	/**
	 * Searches and creates builders for provided protocol and component.
	 * 
	 * @param runtimeComponent
	 *            The runtime component for which builders will be created.
	 * @param configurationTypeId
	 *            The type of built configuration.
	 * @param pid
	 *            The persistent id of configuration objects.
	 * @param protocol
	 *            Protocol for which builder is created.
	 * @return Created builders.
	 */
	public Collection<ConfigurationInstanceBuilder> createBuilders(
			final RuntimeComponentEx runtimeComponent,
			final String configurationTypeId, final String pid,
			final String protocol) {
		Collection<ConfigurationInstanceBuilder> builders = new ArrayList<ConfigurationInstanceBuilder>();
		ConfigurationInstanceBuilder builder;

		// The directory is derived from the component's product profile directory, so getProduct()
		// must return non-null for this component.
		PlatformProfile platformProfile = new PlatformProfile(
				runtimeComponent.getProduct().getProfileDir());
		File propsLoaderDir = platformProfile.getPropsLoaderDir();

		// Files are selected by a StartsWithFileFilter built from pid. File.listFiles gives no
		// ordering guarantee, so the order of the returned builders can vary.
		File[] configurations = propsLoaderDir.listFiles(new StartsWithFileFilter(
				pid));
		// listFiles returns null when the directory does not exist or cannot be read. In that case
		// an empty collection is returned rather than an error.
		if (configurations != null) {
			for (File configuration : configurations) {
				// No file contents are read here. The alias lookup happens inside the builder, so
				// an unreadable file fails only when its instance is constructed.
				builder = new GenericConfigurationInstanceBuilder(
						runtimeComponent, configurationTypeId, configuration,
						protocol);
				builders.add(builder);
			}
		}

		return builders;
	}
}
