/*
 * Registers a JAX-RS provider that writes a single BasicMonitoringStateDTO as text/csv. The base
 * class supplies the properties and the collection, and this class supplies only the converter.
 */
package com.zallador.platform.management.remote.core.monitoring.providers;

import com.zallador.platform.management.remote.core.monitoring.converters.BasicMonitoringStateConverters;
import com.zallador.platform.management.util.converters.DelimiterConverter;

import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

/**
 *
 * @see {@link BasicMonitoringStateTsvProvider#getConverter()}
 */
@Provider
@Produces({ "text/csv" })
public class BasicMonitoringStateCsvProvider extends BaseBasicMonitoringStateProvider {
	@Override
	protected DelimiterConverter getConverter() {
		return BasicMonitoringStateConverters.CSV_CONVERTER;
	}

}
