package com.zallador.platform.management.configuration.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.UriInfo;

/**
 * REST resource for the configuration instances of a specific runtime component.
 * 
 */
@Path ("/configuration/data")
public class ConfigurationInstanceResource
	extends BaseConfiguration
	{
	
	// Injected by the JAX-RS runtime and passed on so the sub-resource choice can depend on the
	// request method.
	@Context
	private Request request;
	@Context
	private UriInfo uriInfo;

	/**
	 * 
	 * Return configuration rest resource data depending on path and supported serialization.
	 * 
	 * @param runtimeComponentId runtime component identifier  
	 * @param configurationInstanceId configuration instance identifier
	 * @param sharedSecretProperty shared secret as a query parameter   
	 * @param sharedSecretHeader shared secret as a header parameter
	 * @return runtime component configuration sub-resource
	 * 
	 * @throws IOException              IO exception
	 * @throws PlatformManagerException Platform manager exception
	 */
	@Path ("/{runtimeComponentId}/{configurationInstanceId}")
	public Object getConfigurationInstanceResource (@PathParam ("runtimeComponentId") final String runtimeComponentId, @PathParam ("configurationInstanceId") final String configurationInstanceId, @QueryParam(PROPERTY_SHARED_SECRET) final String sharedSecretProperty, @HeaderParam(PROPERTY_SHARED_SECRET) final String sharedSecretHeader)
		throws IOException, PlatformManagerException
		{
		// The header wins over the query parameter, and the result may be null.
		final String sharedSecret = processSharedSecret (sharedSecretHeader, sharedSecretProperty);
		// Each factory method builds one sub-resource type over the same ids and secret. The
		// anonymous class captures the final locals.
		final ConfigurationSubResourceFactory subResourceFactory = new ConfigurationSubResourceFactory ()
			{

			@Override
			protected Object createStringSubResource ()
				{
				// The service is fetched when the sub-resource is built, so an unbound service
				// fails here with a RuntimeException.
				return new ConfigurationInstanceStringSubResource (runtimeComponentId, configurationInstanceId, ConfigurationInstanceResource.this.getConfigurationService (), sharedSecret);
				}

			@Override
			protected Object createPropertiesSubResource ()
				{
				return new ConfigurationInstancePropertiesSubResource (runtimeComponentId, configurationInstanceId, ConfigurationInstanceResource.this.getConfigurationService (), sharedSecret);
				}

			@Override
			protected Object createJaxbSubResource ()
				{
				return new ConfigurationInstanceJaxbSubResource (runtimeComponentId, configurationInstanceId, ConfigurationInstanceResource.this.getConfigurationService (), sharedSecret);
				}

			@Override
			protected Object createJvmOptionsSubResource ()
				{
				return new ConfigurationInstanceJvmOptionsJaxbSubResource (runtimeComponentId, configurationInstanceId, ConfigurationInstanceResource.this.getConfigurationService (), sharedSecret);
				}
			};
		// This also throws if no configuration service is bound.
		return subResourceFactory.createSubResource (getConfigurationService (), uriInfo, request, runtimeComponentId);
		}

	
}
