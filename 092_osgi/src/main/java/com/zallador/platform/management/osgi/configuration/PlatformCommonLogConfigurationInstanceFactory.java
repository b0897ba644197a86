/*
 * Registered for OSGI-* components and the COMMON-LOG type, this factory builds at most one
 * configuration instance, pointing at configuration/logging/log_config.xml under the component's
 * profile directory. It returns an empty list when that file has no content. Otherwise the display
 * name and description come from localized messages filled with the component's display name and
 * profile directory, and the location is the file's URL.
 */
package com.zallador.platform.management.osgi.configuration;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.ConfigurationTypesFactory;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.configuration.spi.ConfigurationInstanceFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import org.osgi.service.component.annotations.Component;

@Component(service = ConfigurationInstanceFactory.class, property = { "runtimeComponentId=OSGI-*", "configurationTypeId=COMMON-LOG" })
public class PlatformCommonLogConfigurationInstanceFactory implements ConfigurationInstanceFactory {

	private static final String LOGGING_DIR = "logging";
	private static final String CONFIGURATION_DIR = "configuration";
	private static final String LOG_CONFIG_XML = "log_config.xml";


	@Override
	public Collection<ConfigurationInstance> createConfigurationInstances(RuntimeComponentEx runtimeComponent)
			throws PlatformManagerException {
		File profileDir = runtimeComponent.getProduct().getProfileDir();
		File logConfig = buildConfigurationSourcePath(profileDir);
		// File.length returns 0 both for a missing file and for an empty one, so both cases give
		// no instance instead of an error.
		if (logConfig.length() == 0L) {
			return Collections.emptyList();
		}

		String displayName = buildConfigurationInstanceDisplayName(runtimeComponent);
		String description = buildConfigurationInstanceDescription(runtimeComponent);

		URL configInstanceLocation;
		try {
			configInstanceLocation = logConfig.toURI().toURL();
		} catch (MalformedURLException e) {
			// A path that cannot become a URL surfaces as a PlatformManagerException, not as a
			// null location.
			throw new PlatformManagerException(e);
		}

		// The type id comes from the shared common-log type in ConfigurationTypesFactory, not from
		// a string in this class.
		String logConfigurationTypeId = ConfigurationTypesFactory.createCommonLog().getId();
		ConfigurationInstance theConfigurationInstance = ConfigurationFactory.createConfigurationInstance(
				runtimeComponent, logConfigurationTypeId, displayName, description, configInstanceLocation);
		return Collections.singletonList(theConfigurationInstance);
	}

	private String buildConfigurationInstanceDescription(RuntimeComponentEx runtimeComponent) {
		return Resources.getMessage("SPMOGII0053", new Object[] { runtimeComponent.getProduct().getProfileDir() },
				PlatformCommonLogConfigurationInstanceFactory.class);
	}

	private String buildConfigurationInstanceDisplayName(RuntimeComponentEx runtimeComponent) {
		return Resources.getMessage("SPMOGII0052", new Object[] { runtimeComponent.getDisplayName() },
				PlatformCommonLogConfigurationInstanceFactory.class);
	}

	// For example, profile dir /opt/p resolves to /opt/p/configuration/logging/log_config.xml.
	private File buildConfigurationSourcePath(File profileDir) {
		File configDir = new File(profileDir, CONFIGURATION_DIR);
		File loggingDir = new File(configDir, LOGGING_DIR);
		return new File(loggingDir, LOG_CONFIG_XML);
	}

}
