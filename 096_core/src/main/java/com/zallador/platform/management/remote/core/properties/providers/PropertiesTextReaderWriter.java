/*
 * Reads and writes java.util.Properties, or a subclass, as bodies in text/plain or
 * application/properties. isReadable and isWriteable both defer to canHandle. readFrom
 * instantiates the requested class and loads the stream into it. writeTo stores the entries in the
 * standard Properties text format.
 */
package com.zallador.platform.management.remote.core.properties.providers;

import com.zallador.platform.management.remote.core.RemoteConstants;
import com.zallador.platform.management.remote.core.providers.MediaTypeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Properties;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.message.internal.AbstractMessageReaderWriterProvider;

@Provider
@Produces({ "application/properties", "text/plain" })
@Consumes({ "application/properties", "text/plain" })
public class PropertiesTextReaderWriter<T extends Properties> extends AbstractMessageReaderWriterProvider<T> {

	@Override
	public void writeTo(final T properties, final Class<?> type, final Type genericType, final Annotation[] annotations,
			final MediaType mediaType, final MultivaluedMap<String, Object> httpHeaders, final OutputStream entityStream)
					throws IOException {
		// Properties.store on an OutputStream writes ISO 8859-1 with escapes. It still emits a
		// timestamp comment line even though the comment is null.
		properties.store(entityStream, null);
	}

	@Override
	public boolean isWriteable(final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType) {
		return canHandle(type, mediaType);
	}

	@Override
	public boolean isReadable(final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType) {
		return canHandle(type, mediaType);
	}

	@Override
	public T readFrom(final Class<T> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType,
			final MultivaluedMap<String, String> httpHeaders, final InputStream entityStream)
					throws IOException, WebApplicationException {
		try {
			// The requested type needs an accessible no-arg constructor; otherwise the reflection
			// failure is rethrown as IOException.
			T properties = type.newInstance();
			// load(InputStream) reads the body as ISO 8859-1, matching the encoding store uses
			// above.
			properties.load(entityStream);
			return properties;
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IOException(e);
		}
	}

	private boolean canHandle(final Class<?> type, final MediaType mediaType) {
		// Both conditions must hold: the class is Properties or a subclass, and the media type
		// matches one of the two supported types.
		return (Properties.class.isAssignableFrom(type))
				&& (MediaTypeUtil.isEqual(MediaType.TEXT_PLAIN_TYPE, mediaType)
						|| MediaTypeUtil.isEqual(RemoteConstants.APPLICATION_PROPERTIES_TYPE, mediaType));
	}

}
