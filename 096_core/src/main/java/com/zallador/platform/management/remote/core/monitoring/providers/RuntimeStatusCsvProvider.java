/*
 * Registers a JAX-RS provider that writes a RuntimeStatusDTO as text/csv, using the generic CSV
 * converter from Converters.
 */
package com.zallador.platform.management.remote.core.monitoring.providers;

import com.zallador.platform.management.util.converters.Converters;
import com.zallador.platform.management.util.converters.DelimiterConverter;

import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

@Provider
@Produces({ "text/csv" })
public class RuntimeStatusCsvProvider extends BaseRuntimeStatusProvider {

	@Override
	protected DelimiterConverter getConverter() {
		return Converters.CSV_CONVERTER;
	}

}
