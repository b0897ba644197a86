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
import javax.xml.bind.JAXBException;

/**
 * Configuration resource for handling configuration data represented by a String.
 */
public class ConfigurationInstanceStringSubResource extends ConfigurationInstanceSubResource
	{
	/**
	 * Constructor.
	 * 
	 * @param runtimeComponentId
	 */
	public ConfigurationInstanceStringSubResource(String runtimeComponentId, String configurationInstanceId, SecureConfigurationService configurationService, String sharedSecret)
		{
		super (runtimeComponentId, configurationInstanceId, configurationService, sharedSecret);
		}

	/**
	 * Create configuration instance with string as a entity.
	 * 
	 * @return status code 200 with the created configuration instance as an entity
	 * 
	 * @throws PlatformManagerException exception
	 * @throws IOException exception
	 */
	@POST
	@Consumes ("text/plain")
	@Produces ({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/csv", "text/tab-separated-values"})
	public Response createConfigurationProperties (String configurationString)
		throws PlatformManagerException, IOException
		{
		// Accepts only text/plain, and this method passes the raw string to the service.
		return create (configurationString);
		}

	/**
	 * Update configuration instance with string as a entity.
	 * 
	 * @return status of an update operation with status code 200
	 * 
	 * @throws PlatformManagerException exception
	 * @throws JAXBException exception
	 * @throws IOException exception
	 */
	@PUT
	@Consumes ("text/plain")
	@Produces ({"text/plain", "text/csv", "text/tab-separated-values"})
	public Response updateConfiguration (String configurationString)
		throws PlatformManagerException, IOException, JAXBException
		{
		// Chosen for plain text, CSV or TSV Accept headers, and returns only the status name.
		return update (configurationString);
		}

	/**
	 * Update configuration instance with string as a entity.
	 * 
	 * @return update result
	 * 
	 * @throws PlatformManagerException exception
	 * @throws JAXBException exception
	 * @throws IOException exception
	 */
	@PUT
	@Consumes ("text/plain")
	@Produces ({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public ConfigurationUpdateResult updateConfigurationAndReturnResult (String configurationString)
		throws PlatformManagerException, IOException, JAXBException
		{
		// Chosen for XML or JSON Accept headers, and returns the full update result.
		return updateAndReturnResult (configurationString);
		}

	/**
	 * Load current configuration instance.
	 * 
	 * @return configuration string
	 * 
	 * @throws IOException exception
	 * @throws PlatformManagerException exception
	 */
	@GET
	@Produces ("text/plain")
	public String loadConfigurationProperties ()
		throws IOException, PlatformManagerException
		{
		// The cast requires the loaded configuration to be a String; any other type fails with a
		// ClassCastException.
		return (String) retrieve ();
		}

	/**
	 * Delete given configuration.
	 * 
	 * @return REST response with status OK.
	 * @throws IOException IO exception.
	 * @throws PlatformManagerException Platform exception.
	 */
	@DELETE
	public Response deleteConfiguration ()
		throws IOException, PlatformManagerException
		{
		return delete ();
		}

}
