/*
 * Tab-separated counterpart of BasicMonitoringStateCsvProvider for a single
 * BasicMonitoringStateDTO, answering text/tab-separated-values.
 */
package com.zallador.platform.management.remote.core.monitoring.providers;

import com.zallador.platform.management.remote.core.monitoring.converters.BasicMonitoringStateConverters;
import com.zallador.platform.management.util.converters.DelimiterConverter;

import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

/**
 *
 * @see {@link BasicMonitoringStateCsvProvider#getConverter()}
 */

@Provider
@Produces({ "text/tab-separated-values" })
public class BasicMonitoringStateTsvProvider extends BaseBasicMonitoringStateProvider {

	@Override
	protected DelimiterConverter getConverter() {
		// Drawn from BasicMonitoringStateConverters like the CSV variant; the runtime status
		// providers use Converters instead.
		return BasicMonitoringStateConverters.TSV_CONVERTER;
	}

}
