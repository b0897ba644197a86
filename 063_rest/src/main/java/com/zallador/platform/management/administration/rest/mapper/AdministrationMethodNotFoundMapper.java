/*
 * Turns an AdministrationMethodNotFoundException that escapes a JAX-RS resource into an HTTP
 * response with status 404 Not Found.
 */
package com.zallador.platform.management.administration.rest.mapper;

import com.zallador.platform.management.common.exceptions.AdministrationMethodNotFoundException;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class AdministrationMethodNotFoundMapper implements javax.ws.rs.ext.ExceptionMapper<AdministrationMethodNotFoundException>
{
    @Override
    public Response toResponse(AdministrationMethodNotFoundException e)
    {
        // ExceptionHandlerTools.handle builds the response from both the caught exception and the
        // status passed here.
        return ExceptionHandlerTools.handle(e, Response.Status.NOT_FOUND);
    }
}
