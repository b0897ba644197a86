/*
 * Maps IOExceptions with a split on the cause. When the cause is a JAXB UnmarshalException,
 * meaning input that could not be unmarshalled, it answers 400 Bad Request with a localized error
 * DTO that wraps the original exception. Any other IOException becomes a 500. In the 400 case the
 * DTO is built first, given a time-based id, logged with the status code, and then rendered with
 * the inherited headers.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.exceptions.dto.ExceptionDTO;
import com.zallador.platform.management.common.exceptions.dto.ExceptionDTOFactory;
import com.zallador.platform.management.common.l10n.ExternalMessage;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import java.io.IOException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.UnmarshalException;

@Provider
public class UnmarshalExceptionMapper extends BaseHeadersExceptionMapper
implements ExceptionMapper<IOException> {

    /**
     * Serves both as the error code stored in the DTO and as the key from which ExternalMessage
     * looks up the message, action and explanation.
     */
    private static final String INVALID_INPUT_ERROR_CODE = "SPMRMCE0001";

    @Override
    public Response toResponse( final IOException ex ) {
        if( ex.getCause() instanceof UnmarshalException ) {
            ExternalMessage resources =
                    new ExternalMessage( INVALID_INPUT_ERROR_CODE, this.getClass() );
            String msg = resources.getMessage();
            String action = resources.getAction();
            String explanation = resources.getExplanation();
            ExceptionDTO cause = ExceptionDTOFactory.toExceptionDTO( ex );
            // since invalid input contains another exception - do not set its id so the
            // other gets it
            cause.setId( null );
            ExceptionDTO dto = ExceptionDTOFactory.createExceptionDTO( INVALID_INPUT_ERROR_CODE,
                    msg, action, explanation, cause );

            // Only the outer DTO carries an id: the current epoch time in milliseconds. Two
            // failures in the same millisecond therefore share an id.
            dto.setId( String.valueOf( System.currentTimeMillis() ) );
            ExceptionHandlerTools.log( ex, dto, Response.Status.BAD_REQUEST.getStatusCode() );

            return ExceptionHandlerTools.handle( dto, Response.Status.BAD_REQUEST, headers );
        } else {
            // This branch also covers an IOException whose cause is null, since instanceof is
            // false for null.
            return ExceptionHandlerTools.handle( ex, Response.Status.INTERNAL_SERVER_ERROR,
                    headers );
        }
    }
}
