/*
 * Registers with JAX-RS as the text/csv writer for ArtifactListDTO, inheriting column selection
 * and writing from the base and supplying only the CSV converter.
 */
package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.util.converters.Converters;
import com.zallador.platform.management.util.converters.DelimiterConverter;

import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

/**
 * The ArtifactDTO's list based csv provider
 */
@Provider
@Produces("text/csv")
public class ArtifactListDTOCsvProvider extends ArtifactDTOListProvider {
	@Override
	protected DelimiterConverter getConverter() {
		return Converters.CSV_CONVERTER;
	}
}
