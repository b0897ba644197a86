/*
 * Binds the configuration instance list writer to text/csv. Filtering and conversion are inherited
 * from the parent provider; this class adds only the media type and the comma-separated converter.
 */
package com.zallador.platform.management.remote.core.configuration.providers;

import static com.zallador.platform.management.remote.core.RemoteConstants.TEXT_CSV_MEDIA_TYPE;

import com.zallador.platform.management.util.converters.Converters;
import com.zallador.platform.management.util.converters.DelimiterConverter;

import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

/**
 * Provides serialization/deserialization to String of
 * {@link ConfigurationInstanceListDTO} with "text/csv" {@link MediaType}.
 */
@Provider
@Produces(TEXT_CSV_MEDIA_TYPE)
public class ConfigurationInstanceListCsvProvider extends ConfigurationInstanceListProvider {

	/**
	 * Hook required by the base provider; the converter returned here sets the delimiter format of
	 * the written output.
	 */
	@Override
	protected DelimiterConverter getConverter() {
		return Converters.CSV_CONVERTER;
	}

}
