package com.zallador.platform.management.remote.core.monitoring.providers;

import com.zallador.platform.management.util.converters.Converters;
import com.zallador.platform.management.util.converters.DelimiterConverter;

import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

/**
 * A {@link MessageBodyWriter} implementation that can write a {@link RuntimeStatusDTO} as tab-separated values.
 *
 */
@Provider
@Produces({ "text/tab-separated-values" })
public class RuntimeStatusTsvProvider extends BaseRuntimeStatusProvider {

	@Override
	protected DelimiterConverter getConverter() {
		// Generic tab-separated converter, paired with Converters.CSV_CONVERTER in
		// RuntimeStatusCsvProvider; the monitoring-state providers use their own converters.
		return Converters.TSV_CONVERTER;
	}

}
