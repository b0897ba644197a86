/*
 * Converts Properties to and from the XML properties format in HTTP bodies, for application/xml
 * and application/properties+xml. Jersey asks isReadable or isWriteable before calling readFrom or
 * writeTo, and both checks go through canHandle, so the two directions always accept the same type
 * and media type pairs. Reading builds a new Properties object from the request stream. Writing
 * stores the given object in the charset named by CharacterTools.
 */
package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.remote.core.RemoteConstants;
import com.zallador.platform.management.util.CharacterTools;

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

/**
 * A JAX-RS entity provider for XML format of {@link Properties}.
 */
@Provider
@Produces({"application/properties+xml", "application/xml"})
@Consumes({"application/properties+xml", "application/xml"})
public class PropertiesXmlReaderWriter extends AbstractMessageReaderWriterProvider<Properties> {

	@Override
	public boolean isReadable(final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType) {
		return canHandle(type, mediaType);
	}

	@Override
	public Properties readFrom(final Class<Properties> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType,
			final MultivaluedMap<String, String> httpHeaders, final InputStream entityStream) throws IOException, WebApplicationException {

		// read data
		Properties properties;
		properties = new Properties();
		// Malformed XML makes loadFromXML throw an IOException, which propagates to Jersey. The
		// JDK method closes the stream once it returns.
		properties.loadFromXML(entityStream);
		return properties;
	}

	@Override
	public boolean isWriteable(final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType) {
		return canHandle(type, mediaType);
	}
	
	@Override
	public void writeTo(final Properties properties, final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType,
			final MultivaluedMap<String, Object> httpHeaders, final OutputStream entityStream) throws IOException, WebApplicationException {
		// The null comment makes storeToXML write no comment element.
		properties.storeToXML(entityStream, null, CharacterTools.DEFAULT_UNICODE_CHARSET_NAME);
	}
	
	private boolean canHandle(final Class<?> type, final MediaType mediaType) {
		// isAssignableFrom also admits subclasses of Properties. For example, a Properties entity
		// with application/json fails the media check, so another provider must handle it.
		return Properties.class.isAssignableFrom(type) 
				&& (MediaTypeUtil.isEqual(MediaType.APPLICATION_XML_TYPE, mediaType) 
						|| MediaTypeUtil.isEqual(RemoteConstants.APPLICATION_PROPERTIES_XML_TYPE, mediaType));
	}
}
