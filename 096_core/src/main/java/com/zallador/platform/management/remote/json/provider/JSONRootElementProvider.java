/*
 * Lets a JAX-RS runtime exchange JAXB-annotated classes as JSON bodies. isReadable and isWriteable
 * accept a class only when it carries one of the two JAXB annotations and the subclass's supports
 * accepts the media type. readFrom and writeTo then get a context from context() on every call and
 * run its JSON unmarshaller or marshaller on the stream. A JAXB failure while reading becomes an
 * HTTP 400, and one while writing becomes an IOException.
 */
package com.zallador.platform.management.remote.json.provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;
import javax.ws.rs.ext.Providers;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.zallador.platform.management.remote.json.JSONConfiguration;
import com.zallador.platform.management.remote.json.JSONJAXBContext;

/**
 * Reads and writes JAXB beans (@XmlRootElement, @XmlType) as JSON, with the JSONJAXBContext that a
 * ContextResolver of JAXBContext gives for the media type (else one of JSONConfiguration.DEFAULT).
 * App: application/json; General: any "+json" type.
 */
public abstract class JSONRootElementProvider implements MessageBodyReader<Object>, MessageBodyWriter<Object> {

    /**
     * Injected by the JAX-RS runtime; context() treats null as having no resolver and falls back
     * to the default configuration.
     */
    @Context
    private Providers providers;

    /** Whether this provider handles the media type. */
    protected abstract boolean supports(MediaType mediaType);

    /**
     * Looks only at the annotations on the class object, so a List, a String or any other
     * unannotated type is refused for both reading and writing.
     */
    private static boolean isJaxb(final Class<?> type) {
        return type.isAnnotationPresent(XmlRootElement.class) || type.isAnnotationPresent(XmlType.class);
    }

    /**
     * Falls back to a new JSONJAXBContext with the default configuration, built for this type on
     * every call, when there are no Providers, no resolver for the media type, or a resolver that
     * answers null or a plain JAXBContext; only a resolved JSONJAXBContext is reused.
     */
    static JSONJAXBContext context(final Providers providers, final Class<?> type, final MediaType mediaType) throws JAXBException {
        ContextResolver<JAXBContext> resolver = providers == null ? null : providers.getContextResolver(JAXBContext.class, mediaType);
        JAXBContext context = resolver == null ? null : resolver.getContext(type);
        return context instanceof JSONJAXBContext ? (JSONJAXBContext) context : new JSONJAXBContext(JSONConfiguration.DEFAULT, type);
    }

    @Override
    public boolean isReadable(final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType) {
        return isJaxb(type) && supports(mediaType);
    }

    @Override
    public Object readFrom(final Class<Object> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType,
            final MultivaluedMap<String, String> httpHeaders, final InputStream entityStream) throws IOException {
        try {
            return context(providers, type, mediaType).createJSONUnmarshaller().unmarshalFromJSON(entityStream, type);
        } catch (JAXBException e) {
            // A JAXB error means the body could not be read into the type and is answered as 400;
            // an IOException from the stream itself is not caught and passes through unchanged.
            throw new WebApplicationException(e, 400);
        }
    }

    @Override
    public boolean isWriteable(final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType) {
        return isJaxb(type) && supports(mediaType);
    }

    @Override
    public long getSize(final Object t, final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType) {
        // -1 tells the runtime that the length is not known in advance.
        return -1;
    }

    @Override
    public void writeTo(final Object t, final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType,
            final MultivaluedMap<String, Object> httpHeaders, final OutputStream entityStream) throws IOException {
        try {
            context(providers, type, mediaType).createJSONMarshaller().marshallToJSON(t, entityStream);
        } catch (JAXBException e) {
            // Wrapped as an IOException, so a failed write is not answered as a client error.
            throw new IOException(e);
        }
    }

    @Provider
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public static final class App extends JSONRootElementProvider {
        @Override
        protected boolean supports(final MediaType mediaType) {
            return MediaType.APPLICATION_JSON_TYPE.isCompatible(mediaType) && !mediaType.isWildcardSubtype();
        }
    }

    @Provider
    @Produces("*/*")
    @Consumes("*/*")
    public static final class General extends JSONRootElementProvider {
        @Override
        protected boolean supports(final MediaType mediaType) {
            // Only the subtype is tested, so application/vnd.x+json passes whatever its primary
            // type, while plain application/json is left to App.
            return mediaType.getSubtype().endsWith("+json");
        }
    }
}
