/*
 * Registers with JAX-RS as the text/tab-separated-values writer for ArtifactListDTO, inheriting
 * column selection and writing from the base and supplying only the TSV converter.
 */
package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.util.converters.Converters;
import com.zallador.platform.management.util.converters.DelimiterConverter;

import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

/**
 * The ArtifactDTO's list based tsv provider
 */
@Provider
@Produces("text/tab-separated-values")
public class ArtifactListDTOTsvProvider extends ArtifactDTOListProvider {
	@Override
	protected DelimiterConverter getConverter() {
		return Converters.TSV_CONVERTER;
	}
}
