package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationSource;
import com.zallador.platform.management.util.CharacterTools;

import java.io.InputStream;

/**
 * Configuration instance source backed by an {@link Object}.
 */
public class ConfigurationObjectSource implements ConfigurationSource {
	private final ConfigurationInstance configurationInstance;
	private final String encoding;
	private final Object configurationObject;
	
	/**
	 * Create a configuration source from an {@link Object}.
	 * @param configurationInstance the configuration instance.
	 * @param configurationObject the configuration object.
	 */
	public ConfigurationObjectSource(ConfigurationInstance configurationInstance, Object configurationObject) {
		this.configurationInstance= configurationInstance;
		this.configurationObject= configurationObject;
		// The instance must not be null here. Its encoding is used when set; otherwise the default
		// unicode charset applies.
		encoding= (configurationInstance.getEncoding() != null) ? configurationInstance.getEncoding() : CharacterTools.DEFAULT_UNICODE_CHARSET_NAME;
	}

	/**
	 * Create a configuration source from an {@link Object}.
	 * @param configurationObject the configuration object.
	 * @param encoding the encoding of the configuration data
	 */
	public ConfigurationObjectSource(Object configurationObject, String encoding) {
		this.configurationObject= configurationObject;
		// Unlike the other constructor, the encoding is stored as given, so it may be null.
		this.encoding= encoding;
		// With no instance, getConfigurationInstance returns null for sources built this way.
		this.configurationInstance= null;
	}

	@Override
	public Object getConfigurationObject() {
		return configurationObject;
	}

	@Override
	public InputStream getInputStream() {
		// Always null: this source carries data only as an object, never as a stream.
		return null;
	}

	@Override
	public String getEncoding() {
		return encoding;
	}
	
	public ConfigurationInstance getConfigurationInstance() {
		return configurationInstance;
	}
}
