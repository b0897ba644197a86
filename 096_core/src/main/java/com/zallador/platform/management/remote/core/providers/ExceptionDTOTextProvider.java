/*
 * Writes an ExceptionDTO and its chain of nested causes as readable text for the plain,
 * tab-separated and comma-separated text types. The output starts with a summary line built from
 * the deepest cause in the chain. Then comes an "Error >>>" block for the outer exception and one
 * "Caused by Error >>>" block per nested entity, shown only where the inherited hasOutput check
 * passes. Field output, the media type check and the line separator all come from
 * BaseTextProvider.
 */
package com.zallador.platform.management.remote.core.providers;

import com.zallador.platform.management.common.exceptions.dto.ExceptionDTO;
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
 * ExceptionDTOTextProvider
 *
 *         Outputs an ExceptionDTO object or one of its subtypes in a text format.
 */
@Provider
@Produces({
        "text/plain",
        "text/tab-separated-values",
        "text/csv" })
public class ExceptionDTOTextProvider extends BaseTextProvider<ExceptionDTO> {

    @Override
    public boolean isWriteable(Class<?> type,
                               Type genericType,
                               Annotation[] annotations,
                               MediaType mediaType) {
        // Accepts ExceptionDTO and its subclasses, provided the inherited media type check also
        // passes.
        return ExceptionDTO.class.isAssignableFrom(type) && isMediaTypeExpected(mediaType);
    }

    @Override
    public void writeTo(ExceptionDTO entity,
                        Class<?> type,
                        Type genericType,
                        Annotation[] annotations,
                        MediaType mediaType,
                        MultivaluedMap<String, Object> params,
                        OutputStream entityStream) throws WebApplicationException, IOException {

        // Encodes with CharacterTools.DEFAULT_UNICODE_CHARSET_NAME whatever charset the media type
        // names.
        entityStream.write(getTextRepresentation(entity).getBytes(CharacterTools.DEFAULT_UNICODE_CHARSET_NAME));
    }

    /**
     * getTextRepresentation
     *
     * @param exception The exception to format
     * @return Input parameters as formatted string to be written in the writeTo() method result stream.
     */
    protected String getTextRepresentation(ExceptionDTO exception) {
        StringBuilder builder = new StringBuilder();
        // The summary comes from the end of the chain: if A's entity is B and B has none, B's code
        // and message are used.
        ExceptionDTO bottom = getBottomCause(exception);
        String bottomCode = bottom.getCode();
        String message= bottom.getMessage();
        
        // The code is written only beside a message: code "E1" with message "Disk full" gives
        // "E1:Disk full", and a code with no message writes nothing.
        if (bottomCode != null && message != null) {
            builder.append(bottomCode).append(':');
        }
        
        if (message != null) {
            builder.append(message).append(SYSTEM_LINE_SEPARATOR);
        }
        
        // check if anything to output
        if (hasOutput(exception)) {
            builder.append(SYSTEM_LINE_SEPARATOR);
            builder.append("Error >>>").append(SYSTEM_LINE_SEPARATOR);
            builder.append(SYSTEM_LINE_SEPARATOR);
            // The order of these calls fixes the order of fields in each block, and appendCause
            // repeats it for every cause.
            appendMessage(exception.getMessage(), builder);
            appendDescription(exception.getExplanation(), builder);
            appendAction(exception.getAction(), builder);
            appendCode(exception.getCode(), builder);
            appendId(exception.getId(), builder);
        }
        // handle the entity of the exception
        if (exception.getEntity() != null) {
            // Starts with the first nested entity, since the outer exception was already written
            // above.
            appendCause(exception.getEntity(), builder);
        }
        return builder.toString();
    }

    private void appendCause(ExceptionDTO cause,
                             StringBuilder builder) {
        ExceptionDTO currentCause = cause;
        while (currentCause != null) {
            if (hasOutput(currentCause)) {
                builder.append(SYSTEM_LINE_SEPARATOR);
                builder.append("Caused by Error >>>").append(SYSTEM_LINE_SEPARATOR);
                builder.append(SYSTEM_LINE_SEPARATOR);
                appendMessage(currentCause.getMessage(), builder);
                appendDescription(currentCause.getExplanation(), builder);
                appendAction(currentCause.getAction(), builder);
                appendCode(currentCause.getCode(), builder);
                appendId(currentCause.getId(), builder);
            }

            // The chain must end with a null entity; the loop stops only there.
            if (currentCause.getEntity() != null) {
                currentCause = currentCause.getEntity(); // move on to the next cause.
            } else {
                currentCause = null; // no further cause, exit the loop.
            }
        }
    }
    
    // Same walk as appendCause, but keeps only the last link; the argument must be non-null.
    private ExceptionDTO getBottomCause(ExceptionDTO exception) {
        ExceptionDTO bottom = exception;
        while (bottom.getEntity() != null) {
            bottom = bottom.getEntity();
        }
        
        return bottom;
    }
}
