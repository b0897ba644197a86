/*
 * Exposes one POST endpoint at /authentication that reads nothing from the request and replies
 * HTTP 200 with the fixed entity 'success', built through RemoteTools.
 */
package com.zallador.platform.management.remote.core.authentication;

import com.zallador.platform.management.remote.core.tools.RemoteTools;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path(value = "/authentication")
public class AuthenticationResource {

	private static final String RESOURCE_ENTITY_RESPONCE = "success";

	/**
	 * POST - authentication
	 * 
	 * @return {@link Response} with 'success' in the responce body
	 */
	@POST
	public Object postResource() {
		// Status and body are both fixed, so every POST that reaches this method gets the same
		// answer.
		return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, RESOURCE_ENTITY_RESPONCE);
	}

}
