/*
 * JAX-RS writer for collections and arrays whose element class carries XmlRootElement; the two
 * subclasses differ only in which media types they accept. isWriteable derives the element type
 * from the raw and generic types. writeTo derives it again to obtain the context from
 * JSONRootElementProvider, then marshals the whole collection or array as one JSON value.
 */
package com.zallador.platform.management.remote.json.provider;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;
import javax.ws.rs.ext.Providers;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Writes a collection or an array of JAXB beans (@XmlRootElement) as a JSON array, with the context
 * that JSONRootElementProvider uses for the element type. App: application/json; General: any "+json" type.
 */
public abstract class JSONListElementProvider implements MessageBodyWriter<Object> {

    /**
     * Injected by the JAX-RS runtime and passed on when writeTo looks up the context.
     */
    @Context
    private Providers providers;

    protected abstract boolean supports(MediaType mediaType);

    /** The element type of a collection or array type, or null. */
    private static Class<?> elementType(final Class<?> type, final Type genericType) {
        // An array gives its component type directly: Foo[] gives Foo.
        if (type.isArray()) {
            return type.getComponentType();
        }
        // A collection needs its generic type. A raw List gives null, and so does a List of a type
        // variable or wildcard, because its argument is not a Class; the writer then declines.
        if (Collection.class.isAssignableFrom(type) && genericType instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            return arg instanceof Class ? (Class<?>) arg : null;
        }
        return null;
    }

    @Override
    public boolean isWriteable(final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType) {
        Class<?> element = elementType(type, genericType);
        return element != null && element.isAnnotationPresent(XmlRootElement.class) && supports(mediaType);
    }

    @Override
    public long getSize(final Object t, final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType) {
        // -1 tells JAX-RS the length is unknown, so it does not rely on a precomputed
        // Content-Length.
        return -1;
    }

    @Override
    public void writeTo(final Object t, final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType,
            final MultivaluedMap<String, Object> httpHeaders, final OutputStream entityStream) throws IOException {
        try {
            JSONRootElementProvider.context(providers, elementType(type, genericType), mediaType).createJSONMarshaller()
                    .marshallToJSON(t, entityStream);
        } catch (JAXBException e) {
            // Wrapped because writeTo may throw only IOException or an unchecked exception.
            throw new IOException(e);
        }
    }

    @Provider
    @Produces(MediaType.APPLICATION_JSON)
    public static final class App extends JSONListElementProvider {
        @Override
        protected boolean supports(final MediaType mediaType) {
            return MediaType.APPLICATION_JSON_TYPE.isCompatible(mediaType) && !mediaType.isWildcardSubtype();
        }
    }

    @Provider
    @Produces("*/*")
    public static final class General extends JSONListElementProvider {
        @Override
        protected boolean supports(final MediaType mediaType) {
            // Matches a suffix type such as application/vnd.example+json; plain application/json
            // does not match, because its subtype is just "json".
            return mediaType.getSubtype().endsWith("+json");
        }
    }
}
