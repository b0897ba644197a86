package com.zallador.platform.management.remote.core.providers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.platform.management.remote.core.RemoteConstants;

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
 * This class is responsible for reading and writing Properties in JSON format.
 *
 */
@Provider
@Produces({"application/properties+json", MediaType.APPLICATION_JSON})
@Consumes({"application/properties+json", MediaType.APPLICATION_JSON})
public class PropertiesJsonReaderWriter extends AbstractMessageReaderWriterProvider<Properties> {


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadable(final Class<?> clazz, final Type type, final Annotation[] annotations,
                              final MediaType mediaType) {
        return canHandle(clazz, mediaType);
    }

    /**
     * Checks whether this provider handles the given combination of class type
     * (which must be assignable from {@link Properties}) and media type
     * ({@link RemoteConstants#APPLICATION_PROPERTIES_JSON_TYPE} or {@link MediaType#APPLICATION_JSON}).
     *
     * @param clazz class to be serialized/de-serialized.
     * @param mediaType media type to be serialized/de-serialized.
     * @return Whether this provider is able to deal with such combination
     *         of type and media type.
     */
    private boolean canHandle(final Class<?> clazz, final MediaType mediaType) {
        // Accepts Properties and its subclasses, for either the properties+json type or plain
        // JSON.
        return Properties.class.isAssignableFrom(clazz)
                    && (MediaTypeUtil.isEqual(RemoteConstants.APPLICATION_PROPERTIES_JSON_TYPE,
                                              mediaType)
                            || MediaTypeUtil.isEqual(MediaType.APPLICATION_JSON_TYPE,
                                                     mediaType));
    }

    /**
     * Just converts the given streams into {@link Properties} class.
     * {@inheritDoc}
     */
    @Override
    public Properties readFrom(final Class<Properties> clazz, final Type type,
                               final Annotation[] annotations, final MediaType mediaType,
                               final MultivaluedMap<String, String> map,
                               final InputStream is) throws IOException, WebApplicationException {

        // A new mapper is created for every read and write; nothing is shared between requests.
        final ObjectMapper objectMapper = new ObjectMapper();
        // Malformed JSON fails with a Jackson processing exception, which is an IOException. By
        // default Jackson also closes the input stream once it has read it.
        return objectMapper.readValue(is, Properties.class);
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
     * Just converts the given properties into JSON format.
     * {@inheritDoc}
     */
    @Override
    public void writeTo(final Properties properties, final Class<?> clazz, final Type type,
                        final Annotation[] annotations, final MediaType mediaType,
                        final MultivaluedMap<String, Object> map,
                        final OutputStream os) throws IOException, WebApplicationException {

        final ObjectMapper objectMapper = new ObjectMapper();
        // The properties are written as a single JSON object. By default Jackson closes the output
        // stream after writing.
        objectMapper.writeValue(os, properties);
    }
}
