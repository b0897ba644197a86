/*
 * Binds the validation message list writer to text/tab-separated-values. Filtering and conversion
 * come from ValidationMessageListProvider; this class adds only the media type and the
 * tab-separated converter.
 */
package com.zallador.platform.management.remote.core.configuration.providers;

import static com.zallador.platform.management.remote.core.RemoteConstants.TEXT_TSV_MEDIA_TYPE;

import com.zallador.platform.management.util.converters.Converters;
import com.zallador.platform.management.util.converters.DelimiterConverter;

import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

/**
 * Provides serialization of {@link ValidationMessageListDTO} to String with
 * "text/tab-separated-values" {@link MediaType}.
 */
@Provider
@Produces(TEXT_TSV_MEDIA_TYPE)
public class ValidationMessageListTsvProvider extends ValidationMessageListProvider {

	/**
	 * Hook required by the base provider; the converter returned here sets the delimiter format of
	 * the written output.
	 */
	@Override
	protected DelimiterConverter getConverter() {
		return Converters.TSV_CONVERTER;
	}

}
