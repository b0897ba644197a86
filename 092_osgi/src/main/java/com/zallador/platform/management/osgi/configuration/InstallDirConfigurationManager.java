/*
 * Registers as the ConfigurationManager for runtime components matching OSGI-* and exposes one
 * read-only text configuration: the canonical path of the suite install directory.
 * getConfigurationType and getConfigurationInstances describe that single configuration, and
 * loadConfiguration returns the path, which getInstallDir resolves once and caches in installDir.
 * Update, create and delete throw UnsupportedOperationException.
 */
package com.zallador.platform.management.osgi.configuration;

import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.common.configuration.ConfigurationContentType;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.spi.ConfigurationFactory;
import com.zallador.platform.management.configuration.spi.ConfigurationManager;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import org.osgi.service.component.annotations.Component;

@Component(service = ConfigurationManager.class, property = { "runtimeComponentId=OSGI-*", "configurationTypeId=SAG-INSTALL-DIR", "category=PROCESS" })
public class InstallDirConfigurationManager implements ConfigurationManager {

	private static final String CONFIGURATION_TYPE_ID = "SAG-INSTALL-DIR";
	private static final String  DESCRIPTION = "Software AG Suite Install Directory";
	// Cached canonical install path; null until the first successful getInstallDir call.
	private String installDir = null;

	public InstallDirConfigurationManager() {
	}

	@Override
	public ConfigurationType getConfigurationType() throws IOException {
		return ConfigurationFactory.createConfigurationType(CONFIGURATION_TYPE_ID, DESCRIPTION, DESCRIPTION,
				ConfigurationContentType.TEXT.value());
	}

	@Override
	public Collection<ConfigurationInstance> getConfigurationInstances(RuntimeComponentEx runtimeComponent)
			throws IOException, PlatformManagerException {
		// One-element list whose instance reuses the type id as its own id and gets a null URL,
		// because the value is computed and not stored in a file.
		return Arrays.asList(ConfigurationFactory.createConfigurationInstance(
				CONFIGURATION_TYPE_ID, runtimeComponent.getId(), CONFIGURATION_TYPE_ID, DESCRIPTION, DESCRIPTION ,null));
	}

	@Override
	public Object loadConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance,
			ConfigurationStatus status) throws IOException, PlatformManagerException {
		// The component, instance and status arguments are ignored, so every component gets the
		// same string.
		return getInstallDir();
	}

	private String getInstallDir()throws IOException {
		// If getCanonicalPath throws IOException, installDir stays null and the next call tries
		// again.
		if (installDir == null) {
			installDir = new File(Suite.SAG_INSTALL_DIR).getCanonicalPath();
		}
		return installDir;
	}

	@Override
	public ConfigurationStatus updateConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance,
			Object configurationObject) throws IOException, PlatformManagerException {
		// The install directory is read-only here, as are creation and deletion below.
		throw new UnsupportedOperationException();
	}

	@Override
	public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject)
			throws IOException, PlatformManagerException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance)
			throws IOException, PlatformManagerException {
		throw new UnsupportedOperationException();
	}

}
