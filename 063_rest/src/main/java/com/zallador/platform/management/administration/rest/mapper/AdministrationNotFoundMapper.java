/*
 * Maps an AdministrationNotFound thrown by a JAX-RS resource to a 404 Not Found response, the same
 * status the method-not-found mapper uses.
 */
package com.zallador.platform.management.administration.rest.mapper;

import com.zallador.platform.management.common.exceptions.AdministrationNotFound;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class AdministrationNotFoundMapper implements javax.ws.rs.ext.ExceptionMapper<AdministrationNotFound>
{
    @Override
    public Response toResponse(AdministrationNotFound e)
    {
        return ExceptionHandlerTools.handle(e, Response.Status.NOT_FOUND);
    }
}
