/*
 * Works out which configuration type a request concerns from its path parameters and HTTP method,
 * then finds the serializer and model class the configuration service holds for that type.
 * getConfigurationModel calls getConfigurationSerializer, which calls getConfigurationTypeId,
 * which falls back to findConfigurationTypeId. A missing path parameter at any step yields null
 * rather than an exception.
 */
package com.zallador.platform.management.configuration.rest;

import com.zallador.platform.management.common.configuration.ConfigurationSerializer;
import com.zallador.platform.management.common.configuration.ConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.UriInfo;

/**
 * Class contains methods to get configuration types model.
 */
class ConfigurationModelHelper
	{
	private final ConfigurationService configurationService;
	private final UriInfo uriInfo;
	private final Request request;

	ConfigurationModelHelper (ConfigurationService configurationServiceIn, UriInfo uriInfoIn, Request request)
		{
		// All three are required; construction fails with IllegalStateException if any is null, so
		// the methods use them without checks.
		if (configurationServiceIn == null || uriInfoIn == null || request == null)
			{
			throw new IllegalStateException ("Parameters cannot be null");
			}

		this.configurationService = configurationServiceIn;
		this.uriInfo = uriInfoIn;
		this.request = request;
		}

	Class<?> getConfigurationModel ()
		throws IOException, PlatformManagerException
		{
		ConfigurationSerializer configurationSerializer = getConfigurationSerializer ();
		if (configurationSerializer != null)
			{
			return configurationSerializer.getConfigurationObjectClass ();
			}

		return null;
		}

	ConfigurationSerializer getConfigurationSerializer ()
		throws IOException, PlatformManagerException
		{
		MultivaluedMap<String, String> pathParameters = uriInfo.getPathParameters ();
		// A null or empty parameter map, or a missing runtimeComponentId, gives null.
		if (pathParameters != null && !pathParameters.isEmpty ())
			{
			String runtimeComponentId = pathParameters.getFirst ("runtimeComponentId");
			if (runtimeComponentId != null)
				{
				String id = getConfigurationTypeId (runtimeComponentId);
				if (id != null)
					{
					return configurationService.getConfigurationSerializer (runtimeComponentId, id);
					}
				}
			}

		return null;
		}

	String getConfigurationTypeId (String runtimeComponentId)
		throws IOException, PlatformManagerException
		{
		MultivaluedMap<String, String> pathParameters = uriInfo.getPathParameters ();
		// An explicit configurationTypeId path parameter takes priority over deriving the type
		// from an instance.
		String id = pathParameters.getFirst ("configurationTypeId");
		if (id == null)
			{
			id = findConfigurationTypeId (pathParameters, runtimeComponentId);
			}

		return id;
		}

	private String findConfigurationTypeId (MultivaluedMap<String, String> pathParameters, String runtimeComponentId)
		throws IOException, PlatformManagerException
		{
		String configurationInstanceId = pathParameters.getFirst ("configurationInstanceId");
		if (configurationInstanceId != null)
			{
			// On creation the instance id names the configuration type
			if (isPost () && !uriInfo.getPath ().contains ("validation"))
				{
				return configurationInstanceId;
				}

			// Other methods, and POSTs whose path contains "validation", read the type id from the
			// stored instance; for example, GET .../comp1/inst1 yields the type id of inst1.
			return configurationService.getConfigurationInstance (runtimeComponentId, configurationInstanceId).getConfigurationTypeId ();
			}

		return null;
		}

	private boolean isPost ()
		{
		// Exact, case-sensitive comparison of the request's method name.
		return "POST".equals (request.getMethod ());
		}

	}
