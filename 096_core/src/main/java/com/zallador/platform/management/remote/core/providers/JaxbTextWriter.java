package com.zallador.platform.management.remote.core.providers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;

import org.glassfish.jersey.message.internal.AbstractMessageReaderWriterProvider;

/**
 * The {@code JaxbTextWriter} is a simple {@link MessageBodyWriter} 
 * implementation to serialize entities with accessible {@link XmlRootElement}
 * JAXB annotation.
 */
@Provider
@Produces(MediaType.TEXT_PLAIN)
@Consumes(MediaType.TEXT_PLAIN)
public class JaxbTextWriter extends AbstractMessageReaderWriterProvider<Object> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeTo(Object jaxb, Class<?> clazz, Type type, Annotation[] annotations,
	        MediaType mediaType, MultivaluedMap<String, Object> map, OutputStream os)
	        throws IOException {
		try {
			// The context is built from the runtime class of the entity, not the declared class,
			// and is created anew for every write.
			JAXBContext context = JAXBContext.newInstance(jaxb.getClass());
			Marshaller marshaller = context.createMarshaller();
			marshaller.marshal(jaxb, os);
		}
		catch (JAXBException e) {
			// Wrapped so that JAXB failures leave through the IOException that writeTo declares.
			throw new IOException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isWriteable(Class<?> clazz, Type type, Annotation[] annotations,
	        MediaType mediaType) {
		return canHandle(clazz, mediaType);
	}

	/**
	 * Checks whether this provider handles the given combination of class type
	 * (i.e. whether it is annotated with {@link XmlRootElement}) and media type
	 * ({@link MediaType#TEXT_PLAIN}).
	 * 
	 * @param clazz class to be serialized/de-serialized
	 * @param mediaType media type to be serialized/de-serialized
	 * @return Whether this provider is able to deal with such combination 
	 * of type and media type.
	 */
	private boolean canHandle(Class<?> clazz, MediaType mediaType) {
		// isAnnotationPresent sees @XmlRootElement only on the class itself, because that
		// annotation is not inherited, so an unannotated subclass is not handled.
		return (clazz.isAnnotationPresent(XmlRootElement.class) && MediaTypeUtil.isEqual(
		        MediaType.TEXT_PLAIN_TYPE, mediaType));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isReadable(Class<?> clazz, Type type, Annotation[] annotations,
	        MediaType mediaType) {
		// TODO not implemented yet
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object readFrom(Class<Object> clazz, Type type, Annotation[] annotations,
	        MediaType mediaType, MultivaluedMap<String, String> map, InputStream is)
	        {
		// TODO not implemented yet
		return null;
	}
}
