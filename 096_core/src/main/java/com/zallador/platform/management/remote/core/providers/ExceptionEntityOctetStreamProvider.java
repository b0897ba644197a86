/*
 * Serializes an ExceptionEntity, or a subtype of it, to text with JaxbTools and writes it as the
 * body of an application/octet-stream response. The text is encoded with the shared charset. JAXB
 * failures are wrapped in IOException, and the size is reported as unknown, so the body length is
 * fixed only by writing.
 */
package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.common.exceptions.dto.ExceptionEntity;
import com.zallador.platform.management.util.CharacterTools;
import com.zallador.platform.management.util.xml.JaxbTools;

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
import javax.xml.bind.JAXBException;

/**
 * ExceptionEntityOctetStreamProvider
 *
 *         Outputs an ExceptionEntity object or one of its subtypes in an octet stream.
 */
@Provider
@Produces( MediaType.APPLICATION_OCTET_STREAM )
public class ExceptionEntityOctetStreamProvider implements MessageBodyWriter<ExceptionEntity> {

    /**
     * Both flags are constants passed to every JaxbTools.serialize call, so output options cannot
     * differ between requests.
     */
    private static final boolean IS_FORMATED = false;
    private static final boolean IS_FRAGMENT = false;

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
        // Exact MediaType equality, so parameters on the octet-stream type stop a match.
        return ExceptionEntity.class.isAssignableFrom( type ) && MediaType.APPLICATION_OCTET_STREAM_TYPE.equals( mediaType );
    }

    @Override
    public void writeTo(ExceptionEntity entity,
                        Class<?> type,
                        Type genericType,
                        Annotation[] annotations,
                        MediaType mediaType,
                        MultivaluedMap<String, Object> params,
                        OutputStream entityStream) throws IOException, WebApplicationException {

        try {
            // The runtime class is passed as the binding type, not ExceptionEntity, so the subtype
            // is serialized as itself.
            entityStream.write(
                    JaxbTools.serialize(entity, entity.getClass(), IS_FORMATED, IS_FRAGMENT).getBytes(CharacterTools.DEFAULT_UNICODE_CHARSET_NAME));
        } catch (JAXBException e) {
            // Wrapped so the exception fits the IOException the writeTo signature declares.
            throw new IOException(e);
        }
    }
}
