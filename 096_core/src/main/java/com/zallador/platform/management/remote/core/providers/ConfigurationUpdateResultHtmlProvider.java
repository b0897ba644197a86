/*
 * Renders ConfigurationUpdateResult responses as HTML for JAX-RS. isWriteable restricts it to that
 * type requested as text/html, and writeTo hands the entity and output stream to
 * HtmlSerializerTools.marshalEntityToHtml.
 */
package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResult;
import com.zallador.platform.management.remote.core.tools.HtmlSerializerTools;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * This class writes {@link ConfigurationUpdateResult} objects as HTML.
 */
@Provider
@Produces(MediaType.TEXT_HTML)
public class ConfigurationUpdateResultHtmlProvider implements MessageBodyWriter<ConfigurationUpdateResult>
{
    @Override
    public long getSize(ConfigurationUpdateResult entity, Class<?> type, Type genericType, Annotation[] annotations,
                        MediaType mediaType)
    {
        // Returning -1 tells JAX-RS the body length is not known in advance.
        return -1;
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType)
    {
        // Subtypes of ConfigurationUpdateResult match, but the media type must equal text/html
        // exactly, parameters included, so text/html;charset=UTF-8 does not match.
        return ConfigurationUpdateResult.class.isAssignableFrom(type) && MediaType.TEXT_HTML_TYPE.equals(mediaType);
    }

    @Override
    public void writeTo(ConfigurationUpdateResult entity, Class<?> type, Type genericType, Annotation[] annotations,
                        MediaType mediaType, MultivaluedMap<String, Object> params, OutputStream entityStream)
        throws WebApplicationException, IOException
    {
        HtmlSerializerTools.marshalEntityToHtml(entity, entityStream);
    }
}
