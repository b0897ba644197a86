/*
 * Carries one request's target (runtime component id, configuration instance id, configuration
 * service and shared secret) and maps create, retrieve, update and delete onto the configuration
 * service. The media-type-specific subclasses only choose the entity type and delegate to these
 * protected helpers. Create wraps the created instance in a list DTO, while update and delete
 * return the resulting status as text. All of them respond with status 200.
 */
package com.zallador.platform.management.configuration.rest;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceDTO;
import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceDTOFactory;
import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceListDTO;
import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResult;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.io.IOException;

import javax.ws.rs.core.Response;

/**
 * REST base class for the configuration instance resource.
 */
class ConfigurationInstanceSubResource
	{

	private final String runtimeComponentId;
	private final String configurationInstanceId;
	private final SecureConfigurationService configurationService;
	/**
	 * Protected so subclasses can read it; it is passed to every service call except delete.
	 */
	protected final String sharedSecret;

	protected ConfigurationInstanceSubResource (String runtimeComponentId, String configurationInstanceId, SecureConfigurationService configurationService, String sharedSecret)
		{
		this.runtimeComponentId = runtimeComponentId;
		this.configurationInstanceId = configurationInstanceId;
		this.configurationService = configurationService;
		this.sharedSecret = sharedSecret;
		}

	protected SecureConfigurationService getConfigurationService ()
		{
		return configurationService;
		}

	protected String getRuntimeComponentId ()
		{
		return runtimeComponentId;
		}

	protected String getConfigurationInstanceId ()
		{
		return configurationInstanceId;
		}

	protected Response create (Object configuration)
		throws IOException, PlatformManagerException
		{
		ConfigurationInstance confInstance = getConfigurationService ().createConfiguration (getRuntimeComponentId (), getConfigurationInstanceId (), configuration, sharedSecret);
		ConfigurationInstanceListDTO dto = new ConfigurationInstanceListDTO ();
		// A null result from the service still produces a response: an empty list DTO with status
		// OK.
		if (null != confInstance)
			{
			ConfigurationInstanceDTO instanceDTO = ConfigurationInstanceDTOFactory.createConfigurationInstance (confInstance);
			instanceDTO.setUrl (null);
			dto.addConfigurationInstance (instanceDTO);
			}
		return RemoteTools.setStatusAndBuildResponse (Response.Status.OK, dto);
		}

	protected Object retrieve ()
		throws IOException, PlatformManagerException
		{
		// Always loads the CURRENT status of the instance; each subresource casts the returned
		// object to the entity type it serves.
		return getConfigurationService ().loadConfiguration (getRuntimeComponentId (), getConfigurationInstanceId (), ConfigurationStatus.CURRENT, sharedSecret);
		}

	protected Response update (Object configuration)
		throws IOException, PlatformManagerException
		{
		ConfigurationStatus configurationStatus = getConfigurationService ().updateConfiguration (getRuntimeComponentId (), getConfigurationInstanceId (), configuration, sharedSecret);
		// The status enum's toString becomes the response body, which the text-oriented producers
		// of the subclasses send as is.
		return RemoteTools.setStatusAndBuildResponse (Response.Status.OK, configurationStatus.toString ());
		}

	protected ConfigurationUpdateResult updateAndReturnResult (Object configuration)
		throws IOException, PlatformManagerException
		{
		return getConfigurationService ().updateConfigurationAndReturnResult (getRuntimeComponentId (), getConfigurationInstanceId (), configuration, sharedSecret);
		}

	protected Response delete ()
		throws IOException, PlatformManagerException
		{
		// Unlike the other operations, delete calls the service without the shared secret.
		ConfigurationStatus configurationStatus = getConfigurationService ().deleteConfiguration (getRuntimeComponentId (), getConfigurationInstanceId ());
		return RemoteTools.setStatusAndBuildResponse (Response.Status.OK, configurationStatus.toString ());
		}

	}
