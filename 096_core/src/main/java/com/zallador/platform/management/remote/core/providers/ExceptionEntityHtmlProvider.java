/*
 * Writes an ExceptionEntity, or a subtype of it, as HTML by handing the whole entity to
 * HtmlSerializerTools. It accepts only text/html, and a size of -1 tells the runtime that the body
 * length is not known before writing.
 */
package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.common.exceptions.dto.ExceptionEntity;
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
 * ExceptionEntityHtmlProvider
 *
 *         Outputs an ExceptionEntity object or one of its subtypes in a readable html format.
 */
@Provider
@Produces(MediaType.TEXT_HTML)
public class ExceptionEntityHtmlProvider implements MessageBodyWriter<ExceptionEntity> {

    @Override
    public long getSize(ExceptionEntity entity,
                        Class<?> type,
                        Type genericType,
                        Annotation[] annotations,
                        MediaType mediaType) {
        return -1; // size not known in advance
    }

    @Override
    public boolean isWriteable(Class<?> type,
                               Type genericType,
                               Annotation[] annotations,
                               MediaType mediaType) {
        // MediaType.equals compares type, subtype and parameters, so a type with a charset
        // parameter, such as text/html;charset=UTF-8, is not accepted here.
        return ExceptionEntity.class.isAssignableFrom(type) && MediaType.TEXT_HTML_TYPE.equals(mediaType);
    }

    @Override
    public void writeTo(ExceptionEntity entity,
                        Class<?> type,
                        Type genericType,
                        Annotation[] annotations,
                        MediaType mediaType,
                        MultivaluedMap<String, Object> params,
                        OutputStream entityStream) throws IOException, WebApplicationException {

        // Writes straight to the response stream; any IOException it throws reaches the runtime
        // unchanged.
        HtmlSerializerTools.marshalEntityToHtml(entity, entityStream);
    }

}
