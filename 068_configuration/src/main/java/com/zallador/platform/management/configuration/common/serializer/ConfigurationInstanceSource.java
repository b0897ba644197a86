/*
 * Adapts a ConfigurationInstance to the ConfigurationSource interface so that its data can be read
 * as a byte stream. The encoding is fixed at construction, either from the instance or from
 * CharacterTools.DEFAULT_UNICODE_CHARSET_NAME as a fallback. The stream is opened from the
 * instance URL each time one is requested, and no parsed configuration object is ever offered.
 */
package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSource;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.util.CharacterTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Configuration instance source backed by a {@link ConfigurationInstance}.
 */
public class ConfigurationInstanceSource implements ConfigurationSource {
	private final ConfigurationInstance configurationInstance;
	private final String encoding;
	
	/**
	 * Create a configuration instance source from a {@link ConfigurationInstance}.
	 * @param configurationInstance the configuration instance backing the configuration source
	 */
	public ConfigurationInstanceSource(ConfigurationInstance configurationInstance) {
		this.configurationInstance = configurationInstance;
		// The instance must be non-null, since its getEncoding is called here and a null instance
		// throws a NullPointerException during construction.
		encoding= (configurationInstance.getEncoding() != null) ? configurationInstance.getEncoding() : CharacterTools.DEFAULT_UNICODE_CHARSET_NAME;
	}

	@Override
	public InputStream getInputStream() throws PlatformManagerException {
		try {
			URL url= configurationInstance.getURL();
			// Every call opens a new stream that the caller must close. Any IOException from the
			// URL is wrapped in PlatformManagerException.
			return url.openStream();
		}
		catch (IOException ioex) {
			throw new PlatformManagerException(ioex);
		}
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	@Override
	public Object getConfigurationObject() {
		// This source supplies data only through getInputStream, so callers must parse the stream
		// themselves.
		return null;
	}
}
