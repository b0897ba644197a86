package com.zallador.platform.management.configuration.rest;

import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResult;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Configuration instance resource which is dealing with POJO objects.
 */
public class ConfigurationInstanceJaxbSubResource extends ConfigurationInstanceSubResource
	{
	
	/**
	 * Constructor.
	 * 
	 * @param runtimeComponentId
	 */
	public ConfigurationInstanceJaxbSubResource (String runtimeComponentId, String configurationInstanceId, SecureConfigurationService configurationService, String sharedSecret)
		{
		super (runtimeComponentId, configurationInstanceId, configurationService, sharedSecret);
		}

	/**
	 * Create configuration instance with given configuration object.
	 * 
	 * @param pojo configuration object.
	 * 
	 * @return REST response with status 200 and the created configuration instance as an entity
	 * 
	 * @throws PlatformManagerException exception
	 * @throws IOException exception
	 */
	@POST
	@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@Produces ({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/csv", "text/tab-separated-values"})
	public Response createConfiguration (Object pojo)
		throws PlatformManagerException, IOException
		{
		// The entity is declared as Object, so the body reader chosen for the content type decides
		// what class reaches the service.
		return create (pojo);
		}

	/**
	 * Update configuration instance with given configuration object.
	 * 
	 * @param pojo configuration object
	 * 
	 * @return configuration update result
	 * 
	 * @throws PlatformManagerException exception
	 * @throws IOException exception
	 */
	@PUT
	@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@Produces ({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public ConfigurationUpdateResult updateConfigurationAndReturnResult (Object pojo)
		throws PlatformManagerException, IOException
		{
		// Both PUT methods consume the same types and differ only in what they produce. An XML or
		// JSON Accept header selects this method, which returns the full update result.
		return updateAndReturnResult (pojo);
		}

	/**
	 * Update configuration instance with given configuration object.
	 * 
	 * @param pojo configuration object
	 * 
	 * @return message representing status of an update operation with status code 200
	 * 
	 * @throws PlatformManagerException exception
	 * @throws IOException exception
	 */
	@PUT
	@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@Produces ({"text/plain", "text/csv", "text/tab-separated-values"})
	public Response updateConfiguration (Object pojo)
		throws PlatformManagerException, IOException
		{
		// A plain text, CSV or TSV Accept header selects this method. The body carries only the
		// status name.
		return update (pojo);
		}

	/**
	 * Load current configuration instance.
	 * 
	 * @return pojo configuration object
	 * 
	 * @throws IOException exception
	 * @throws PlatformManagerException exception
	 */
	@GET
	@Produces ({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/plain"})
	public Object loadConfiguration ()
		throws IOException, PlatformManagerException
		{
		// The returned object's class is whatever the service loaded, so a writer for the
		// requested media type must be able to handle it.
		return retrieve ();
		}

	/**
	 * Delete configuration.
	 * 
	 * @return REST response with status OK.
	 * 
	 * @throws IOException IO exception.
	 * @throws PlatformManagerException Platform exception.
	 */
	@DELETE
	public Response deleteConfiguration ()
		throws IOException, PlatformManagerException
		{
		// Succeeds with OK and the status name; there is no body to read.
		return delete ();
		}

	}
