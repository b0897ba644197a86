/*
 * Turns a MeteringInstanceNotFoundException escaping a JAX-RS resource method into the response
 * that ExceptionHandlerTools.handle builds for status 404 Not Found.
 */
package com.zallador.platform.management.metering.rest;

import com.zallador.platform.management.common.exceptions.MeteringInstanceNotFoundException;
import com.zallador.platform.management.remote.core.tools.ExceptionHandlerTools;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * The Provider annotation lets the JAX-RS runtime discover this mapper and apply it when that
 * exception type propagates.
 */
@Provider
public class MeteringInstanceNotFoundExceptionMapper implements ExceptionMapper<MeteringInstanceNotFoundException> 
{

  @Override
  public Response toResponse(MeteringInstanceNotFoundException ex)
  {
    return ExceptionHandlerTools.handle(ex, Response.Status.NOT_FOUND);
  }
}
