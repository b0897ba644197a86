/*
 * Turns an ImageRepositoryValidationException thrown by a resource into a CONFLICT (409) response;
 * @Provider lets the JAX-RS runtime find this mapper.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;
import com.zallador.platform.management.repository.ImageRepositoryValidationException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Maps {@link ImageRepositoryValidationException} to a Response with status CONFLICT.
 *
 */
@Provider
public class ImageRepositoryValidationExceptionMapper implements ExceptionMapper<ImageRepositoryValidationException> {

    @Override
    public Response toResponse(ImageRepositoryValidationException exception) {
        // Only the status is chosen here; the rest of the response is whatever
        // ExceptionHandlerTools.handle builds.
        return ExceptionHandlerTools.handle(exception, Response.Status.CONFLICT);
    }

}
