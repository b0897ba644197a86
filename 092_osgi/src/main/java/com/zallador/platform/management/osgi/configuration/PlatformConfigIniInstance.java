/*
 * Describes the config.ini file under a runtime component's profile directory as a configuration
 * instance. getURL rebuilds the file URL from the profile directory on every call. getId derives
 * the id from the type id and that URL, so every id lookup depends on the URL succeeding. Display
 * name and description are fixed localized messages. Encoding is set only by the three-argument
 * constructor and is otherwise null.
 */
package com.zallador.platform.management.osgi.configuration;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.spi.ConfigurationInstanceIdHelper;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.slf4j.Logger;

public class PlatformConfigIniInstance implements ConfigurationInstance {
	private static final Logger logger = LoggerFactory.getSlf4jLogger(PlatformConfigIniInstance.class);
	private static final String CONFIG_FILE_PATH = "/configuration/config.ini";

	/**
	 * Must be non-null: getURL and getRuntimeComponentId dereference it.
	 */
	private RuntimeComponentEx profile = null;
	private String configurationTypeId;
	private String encoding;

	public PlatformConfigIniInstance(RuntimeComponentEx runtimeComponent, String configurationTypeId) {
		profile = runtimeComponent;
		this.configurationTypeId = configurationTypeId;
	}

	public PlatformConfigIniInstance(RuntimeComponentEx runtimeComponent, String configurationTypeId, String encoding) {
		profile = runtimeComponent;
		this.configurationTypeId = configurationTypeId;
		this.encoding = encoding;
	}

	@Override
	public String getConfigurationTypeId() {
		return configurationTypeId;
	}

	@Override
	public String getId() {
		String id = null;
		// getId cannot throw a checked exception, so a URL failure is logged at debug level and
		// the id comes back null.
		try {
			id = ConfigurationInstanceIdHelper.createId(configurationTypeId, getURL());
		} catch (PlatformManagerException e) {
			logger.debug("Invalid URL", e);
		}
		return id;
	}

	@Override
	public String getRuntimeComponentId() {
		return profile.getId();
	}

	@Override
	public String getDisplayName() {
		return Resources.getMessage("SPMOGII0006", PlatformConfigIniInstance.class);
	}

	@Override
	public String getDescription() {
		return Resources.getMessage("SPMOGII0020", PlatformConfigIniInstance.class);
	}

	@Override
	public URL getURL() throws PlatformManagerException {
		StringBuilder path = new StringBuilder();

		// Get profile dir path;
		File profileDir = profile.getProduct().getProfileDir();
		// A null profile directory throws an unchecked IllegalStateException. A malformed URL
		// instead throws a PlatformManagerException.
		if (profileDir == null) {
			throw new IllegalStateException();
		}
		path.append(profileDir.getPath());
		path.append(CONFIG_FILE_PATH);
		String validUrl = null;
		if (path.charAt(0) == '/') {
			validUrl = "file://" + path;
		} else {
			validUrl = "file:///" + path;
		}
		URL url = null;
		try {
			url = new URL(validUrl);
		} catch (MalformedURLException e) {
			throw new PlatformManagerException("SPMOGII0068", e, PlatformConfigIniInstance.class);
		}
		return url;
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	@Override
	public Map<String, String> getAttributes() {
		return null;
	}

	@Override
	public String getAttribute(String name) {
		return null;
	}

	@Override
	public String toString() {
		// Calls getId, so printing rebuilds the URL, may log at debug level and may show id=null.
		// It also fails if profile is null.
		return "PlatformConfigIniInstance [profile=" + profile + ", configurationTypeId=" + configurationTypeId
				+ ", encoding=" + encoding + ", getConfigurationTypeId()=" + getConfigurationTypeId() + ", getId()="
				+ getId() + ", getRuntimeComponentId()=" + getRuntimeComponentId() + "]";
	}

}
