package com.zallador.platform.management.configuration.common.serializer;

import com.zallador.platform.management.common.configuration.ConfigurationSource;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.util.CharacterTools;

import java.io.InputStream;

/**
 * Configuration instance source backed by an {@link InputStream}.
 */
public class ConfigurationInputStreamSource implements ConfigurationSource {
	private final InputStream inputStream;
	private final String encoding;
	
	/**
	 * Create a configuration instance source from an {@link InputStream}.
	 * @param inputStream the input stream backing the configuration source
	 * @param encoding the encoding of the configuration instance data.
	 * If not specified the default unicode charset will be used.
	 */
	public ConfigurationInputStreamSource(InputStream inputStream, String encoding) {
		this.inputStream = inputStream;
		// The encoding is never null after construction; a missing one falls back to the default
		// unicode charset.
		this.encoding= (encoding != null) ? encoding : CharacterTools.DEFAULT_UNICODE_CHARSET_NAME;
	}

	@Override
	public InputStream getInputStream() throws PlatformManagerException {
		// Returns the same stream instance on every call, so a second reader continues from
		// wherever the first one stopped.
		return inputStream;
	}

	@Override
	public Object getConfigurationObject() {
		// Always null: this source carries data only as a stream.
		return null;
	}

	@Override
	public String getEncoding() {
		return encoding;
	}
}
