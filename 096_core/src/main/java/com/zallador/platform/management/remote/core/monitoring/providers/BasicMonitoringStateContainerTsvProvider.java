/*
 * Mirrors the CSV container provider, but answers text/tab-separated-values and supplies the
 * tab-delimited converter.
 */
package com.zallador.platform.management.remote.core.monitoring.providers;

import com.zallador.platform.management.remote.core.monitoring.converters.BasicMonitoringStateConverters;
import com.zallador.platform.management.util.converters.DelimiterConverter;

import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

/**
 *
 * @see {@link BasicMonitoringStateContainerCsvProvider#getConverter()}
 */
@Provider
@Produces({ "text/tab-separated-values" })
public class BasicMonitoringStateContainerTsvProvider extends BaseBasicMonitoringStateContainerProvider {

	@Override
	protected DelimiterConverter getConverter() {
		// Comes from BasicMonitoringStateConverters, the same holder the CSV container provider
		// draws from.
		return BasicMonitoringStateConverters.TSV_CONVERTER;
	}

}
