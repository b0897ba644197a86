/*
 * Registers a JAX-RS provider producing text/csv for BasicMonitoringStateContainer entities. It
 * differs from the TSV variant only in the converter it returns.
 */
package com.zallador.platform.management.remote.core.monitoring.providers;

import com.zallador.platform.management.remote.core.monitoring.converters.BasicMonitoringStateConverters;
import com.zallador.platform.management.util.converters.DelimiterConverter;

import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

/**
 *
 * @see {@link BasicMonitoringStateContainerTsvProvider#getConverter()}
 */
@Provider
@Produces({ "text/csv" })
public class BasicMonitoringStateContainerCsvProvider extends BaseBasicMonitoringStateContainerProvider {

	@Override
	protected DelimiterConverter getConverter() {
		// Uses the state-specific CSV converter, not the generic one that the runtime status
		// providers take from Converters.
		return BasicMonitoringStateConverters.CSV_CONVERTER;
	}

}
