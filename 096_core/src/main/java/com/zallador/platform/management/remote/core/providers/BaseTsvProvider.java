package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.util.converters.Converters;
import com.zallador.platform.management.util.converters.DelimiterConverter;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.Provider;

/**
 * The base tsv provider
 */
@Provider
@Produces("text/tab-separated-values")
public class BaseTsvProvider extends CsvTsvBaseProvider<Object> {

	/**
	 * The injected UriInfo is passed on to the parent unchanged.
	 */
	public BaseTsvProvider(@Context UriInfo uriInfo) {
		super(uriInfo);
	}

	@Override
	public DelimiterConverter getConverter() {
		// Tab-delimited output for text/tab-separated-values; the CSV provider differs only in
		// this converter.
		return Converters.TSV_CONVERTER;
	}

	@Override
	public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws WebApplicationException {
		// Always returns null; no TSV request body is ever parsed.
		return null;
	}
}
