/*
 * Returns the UI binding stored for one configuration type of a runtime component, as XML or JSON,
 * using the binding service from BaseConfiguration.
 */
package com.zallador.platform.management.configuration.rest;

import com.zallador.platform.management.common.exceptions.NotFoundResourceException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.configurationuibinding.UiBinding;

import java.io.IOException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/configuration/uibinding")
public class ConfigurationUiBindingResource extends BaseConfiguration
{
	
	@GET
	@Path(value = "/{runtimeComponentId}/{configurationTypeId}")
	@Produces( {MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    public UiBinding getConfigurationUiBinding(@PathParam("runtimeComponentId") String runtimeComponentId,
            @PathParam("configurationTypeId") String configurationTypeId) throws PlatformManagerException, IOException {

		
		UiBinding uibinding = null;
		try {
			// The loaded object is cast to UiBinding, so any other type fails with
			// ClassCastException.
			uibinding = (UiBinding) getConfigurationUiBindingService().loadConfigurationUiBinding(runtimeComponentId, configurationTypeId);
		} catch (IllegalStateException e) {
			throw new NotFoundResourceException (e);
		}
					
		return uibinding;
    }
	
	
}
