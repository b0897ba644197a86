/*
 * Reports an UnsupportedOperationException as 501 Not Implemented. The exception itself is not
 * passed on. The response is built from a DTO holding only the fixed message, action and
 * explanation that ExternalMessage looks up by key, with no nested cause.
 * ExceptionHandlerTools.handle renders it with the inherited headers.
 */
package com.zallador.platform.management.remote.core.exception.mappers;

import com.zallador.platform.management.common.exceptions.dto.ExceptionDTO;
import com.zallador.platform.management.common.exceptions.dto.ExceptionDTOFactory;
import com.zallador.platform.management.common.l10n.ExternalMessage;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class UnsupportedOperationExceptionMapper extends BaseHeadersExceptionMapper
implements ExceptionMapper<UnsupportedOperationException> {

    private final static int HTTP_NOT_IMPLEMENTED_STATUS_CODE = 501;
    private final static String FUNC_NOT_SUPPORTED_MSG_KEY = "SPMRMCE0005";
    /**
     * A StatusType built here supplies code 501 together with its SERVER_ERROR family and the Not
     * Implemented reason phrase. handle receives it in place of a Response.Status constant.
     */
    private static final Response.StatusType NOT_IMPLEMENTED = new Response.StatusType() {

        @Override
        public Response.Status.Family getFamily() {
            return Response.Status.Family.SERVER_ERROR;
        }

        @Override
        public String getReasonPhrase() {
            return "Not Implemented";
        }

        @Override
        public int getStatusCode() {
            return HTTP_NOT_IMPLEMENTED_STATUS_CODE;
        }
    };

    @Override
    public Response toResponse( UnsupportedOperationException exception ) {
        final ExternalMessage message =
                new ExternalMessage( FUNC_NOT_SUPPORTED_MSG_KEY, this.getClass() );
        // Passing null as the last argument leaves the DTO without a nested cause, unlike
        // UnmarshalExceptionMapper. No id is set on it here either.
        final ExceptionDTO exceptionDto =
                ExceptionDTOFactory.createExceptionDTO( FUNC_NOT_SUPPORTED_MSG_KEY,
                        message.getMessage(), message.getAction(), message.getExplanation(),
                        null );
        // Mapping the UnsupportedOperationException exception to a 501 Not Implemented
        return ExceptionHandlerTools.handle( exceptionDto, NOT_IMPLEMENTED, headers );
    }
}
