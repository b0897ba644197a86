/*
 * Supplies configuration instances to the generic ConfigurationResource base: either all instances
 * of a runtime component or one named instance. The result is converted into a list DTO for the
 * response.
 */
package com.zallador.platform.management.configuration.rest;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceDTO;
import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceDTOFactory;
import com.zallador.platform.management.common.configuration.dto.ConfigurationInstanceListDTO;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.ws.rs.Path;

/**
 * Resource for querying configuration instances.
 */
@Path ("/configuration/instances")
public class ConfigurationInstancesResource
	extends ConfigurationResource<ConfigurationInstance, ConfigurationInstanceListDTO>
	{
	@Override
	protected Collection<ConfigurationInstance> getConfigurationElements (String runtimeComponentId, String configurationInstanceId)
		throws IOException, PlatformManagerException
		{
		// With no instance id, every instance of the component is returned. Otherwise the single
		// looked-up instance is wrapped in a one-element list, so both branches give the converter
		// a collection.
		if (configurationInstanceId == null)
			{
			return getConfigurationService ().getConfigurationInstances (runtimeComponentId);
			}
		else
			{
			Collection<ConfigurationInstance> configurationInstances = new ArrayList<ConfigurationInstance> ();
			configurationInstances.add (getConfigurationService ().getConfigurationInstance (runtimeComponentId, configurationInstanceId));
			return configurationInstances;
			}
		}

	@Override
	protected ConfigurationInstanceListDTO convertToListDto (Collection<ConfigurationInstance> configurationInstances)
		throws PlatformManagerException
		{
		ConfigurationInstanceListDTO dto = new ConfigurationInstanceListDTO ();
		// An empty collection yields an empty list DTO; each instance is converted and has its URL
		// cleared before being added.
		for (ConfigurationInstance configurationInstance : configurationInstances)
			{
			ConfigurationInstanceDTO configurationInstanceDTO = ConfigurationInstanceDTOFactory.createConfigurationInstance (configurationInstance);
			configurationInstanceDTO.setUrl (null);
			dto.addConfigurationInstance (configurationInstanceDTO);
			}
		return dto;
		}
	}
