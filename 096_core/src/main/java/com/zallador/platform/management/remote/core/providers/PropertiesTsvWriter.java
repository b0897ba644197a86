package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.util.converters.Converters;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.message.internal.AbstractMessageReaderWriterProvider;

/**
 * The {@code PropertiesTsvWriter} is a {@link MessageBodyWriter} implementation
 * to write into the response stream either a collection of name-value pairs or a
 * collection of key-value pairs as an instance of {@link Properties} class into
 * a TSV represented as simple array of Strings.
 * <p/>
 * This class doesn't support un-marshalling properties from a TSV format.
 */
@Provider
@Produces("text/tab-separated-values")
public class PropertiesTsvWriter extends AbstractMessageReaderWriterProvider<Properties> {

    /**
     * Passed to the header factory on every write.
     */
    private final UriInfo uriInfo;

    /**
     * Simple POJO to represent a property as a name-value pair.
     */
    public static final class Property {

        private final String name;
        private final String value;

        public Property(final String name, final String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public PropertiesTsvWriter(final @Context UriInfo uriInfo) {
        this.uriInfo = uriInfo;
    }

    /**
     * Collects all entries from the given {@link Properties} into a custom
     * collection using the inner class {@link Property}.
     * The TSV formatter is then created using the collection object and the
     * header provider for {@link Property#name} and {@link Property#value}.
     * The collection is turned into a TSV string using
     * {@link Converters#TSV_CONVERTER}.
     * <p/>
     * {@inheritDoc}
     */
    @Override
    public void writeTo(final Properties properties, final Class<?> clazz, final Type type,
            final Annotation[] annotations, final MediaType mediaType,
            final MultivaluedMap<String, Object> map, final OutputStream os)
            throws IOException {

        final List<Property> propsCollection = new ArrayList<>();
        @SuppressWarnings("unchecked")
        final Enumeration<String> propertyNames = (Enumeration<String>) properties
                .propertyNames();
        while (propertyNames.hasMoreElements()) {
            final String propName = propertyNames.nextElement();
            // getProperty also falls back to the defaults, and it returns null for a value that is
            // not a String.
            final String propValue = properties.getProperty(propName);
            // Rows follow the hash table's enumeration order, not insertion order or sorted order.
            propsCollection.add(new Property(propName, propValue));
        }
        String convert;
        try {
            // The same two names serve as the headers and as the properties read from each
            // Property; they match getName and getValue.
            final CsvHeadersAndPropertiesFactory csvHeadersAndPropertiesFactory = new CsvHeadersAndPropertiesFactory(
                    Arrays.asList("name", "value"),
                    Arrays.asList("name", "value"),
                    getUriInfo());
            // The converter differs from the CSV writer's, but the header factory is the same.
            convert = Converters.TSV_CONVERTER.convert(propsCollection,
                    csvHeadersAndPropertiesFactory.create());
        } catch (IllegalAccessException | InvocationTargetException
                | NoSuchMethodException | IntrospectionException e) {
            // Reflection and introspection failures are wrapped so that they leave through the
            // declared IOException.
            throw new IOException(e);
        }
        // The whole TSV is built in memory as one string before anything is written.
        writeToAsString(convert, os, mediaType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWriteable(final Class<?> clazz, final Type type,
            final Annotation[] annotations, final MediaType mediaType) {
        return canHandle(clazz, mediaType);
    }

    /**
     * Checks whether this provider handles the given combination of class type
     * (which must be assignable to {@link Properties}) and media type
     * (text/tab-separated-values).
     *
     * @param clazz
     *            class to be serialized/de-serialized.
     * @param mediaType
     *            media type to be serialized/de-serialized.
     * @return Whether this provider is able to deal with such combination
     *         of type and media type.
     */
    private boolean canHandle(final Class<?> clazz, final MediaType mediaType) {
        return Properties.class.isAssignableFrom(clazz) && MediaTypeUtil.isEqual(
                new MediaType("text", "tab-separated-values"), mediaType);
    }

    public UriInfo getUriInfo() {
        return uriInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSize(final Properties properties, final Class<?> clazz,
            final Type type,
            final Annotation[] annotations, final MediaType mediaType) {
        // -1 tells the runtime that the length is not known in advance.
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadable(final Class<?> clazz, final Type type,
            final Annotation[] annotations, final MediaType mediaType) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Properties readFrom(final Class<Properties> clazz, final Type type,
            final Annotation[] annotations, final MediaType mediaType,
            final MultivaluedMap<String, String> map,
            final InputStream is) throws IOException, WebApplicationException {
        return null;
    }
}
