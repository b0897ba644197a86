package com.zallador.platform.management.remote.core.exception.mappers;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;

/**
 * Base class for ExceptionMappers with provided HttpHeaders context.
 * 
 */
public class BaseHeadersExceptionMapper {

	/**
	 * Injected per request by the JAX-RS runtime. Subclasses pass it to
	 * ExceptionHandlerTools.handle.
	 */
	@Context
	protected HttpHeaders headers;

}
