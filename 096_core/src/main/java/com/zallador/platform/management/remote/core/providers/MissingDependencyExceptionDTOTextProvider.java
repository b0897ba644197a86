package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.common.exceptions.dto.ExceptionEntity;
import com.zallador.platform.management.common.exceptions.dto.MissingDependencyExceptionDTO;
import com.zallador.platform.management.util.CharacterTools;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

/**
 * This provider formats the given {@link MissingDependencyExceptionDTO} bean into TXT.
 * 
 */
@Provider
@Produces({ MediaType.TEXT_PLAIN, "text/tab-separated-values",
        "text/csv" })
public class MissingDependencyExceptionDTOTextProvider extends
        BaseTextProvider<MissingDependencyExceptionDTO> {

    /**
     * Checks whether the required media type is expected and the specified type is assignable
     * from {@link MissingDependencyExceptionDTO}.
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean isWriteable(final Class<?> type, final Type genericType,
            final Annotation[] annotations, final MediaType mediaType) {
        // Accepts the DTO and its subclasses, and only for media types that isMediaTypeExpected
        // allows.
        return MissingDependencyExceptionDTO.class.isAssignableFrom(type)
                && isMediaTypeExpected(mediaType);
    }

    /**
     * Writes the serialized form in the entity to the supplied output stream.
     * 
     * {@inheritDoc}
     */
    @Override
    public void writeTo(final MissingDependencyExceptionDTO entity, final Class<?> type,
            final Type genericType,
            final Annotation[] annotations, final MediaType mediaType,
            final MultivaluedMap<String, Object> params,
            final OutputStream entityStream) throws WebApplicationException,
            IOException {
        // A charset name is passed, so an unknown name would fail with
        // UnsupportedEncodingException, which is an IOException.
        final String encoding = CharacterTools.DEFAULT_UNICODE_CHARSET_NAME;
        final String textRepresentation = getTextRepresentation(entity);
        final byte[] bytes = textRepresentation.getBytes(encoding);
        // The stream is written to but not closed here.
        entityStream.write(bytes);
    }

    /**
     * Returns the text representing of the instance.
     * 
     * @return the text representing of the instance
     */
    private String getTextRepresentation(final ExceptionEntity exception) {
        // Example: id "A1" and code "B2" give "ID:A1", a line separator, then "B2:" followed by
        // the appended message, explanation, action and cause.
        final StringBuilder builder = new StringBuilder();
        final String id = exception.getId();
        // A null id or code is left out entirely, label included.
        if (id != null) {
            builder.append("ID").append(':').append(id);
            builder.append(SYSTEM_LINE_SEPARATOR);
        }
        final String code = exception.getCode();
        if (code != null) {
            builder.append(code).append(':');
        }
        appendString(builder, exception.getMessage());
        appendString(builder, exception.getExplanation());
        appendString(builder, exception.getAction());
        appendString(builder, exception.getCause());
        return builder.toString();
    }
}
