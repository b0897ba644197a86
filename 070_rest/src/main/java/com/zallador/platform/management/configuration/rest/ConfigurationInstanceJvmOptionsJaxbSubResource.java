package com.zallador.platform.management.configuration.rest;

import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResult;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.jvmoptions.JvmOptions;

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
 * Configuration resource for handling jvm options configuration data in a form of plain text, json, xml and csv.
 * 
 */
public class ConfigurationInstanceJvmOptionsJaxbSubResource extends ConfigurationInstanceSubResource 
	{

	/**
	 * Constructor.
	 * 
	 * @param runtimeComponentId        runtime component id
	 * @param configurationInstanceId   configuration instance id
	 * @param configurationService      configuration service    
	 * @param sharedSecret              shared secret
	 */
	public ConfigurationInstanceJvmOptionsJaxbSubResource (String runtimeComponentId, String configurationInstanceId, SecureConfigurationService configurationService, String sharedSecret)
		{
		super (runtimeComponentId, configurationInstanceId, configurationService, sharedSecret);
		}

	/**
	 * Create configuration instance with jvm options as an entity.
	 * 
	 * @param pojo jvm options configuration object
	 * @return rest response with status code 200
	 * @throws PlatformManagerException exception
	 * @throws IOException exception
	 */
	@POST
	@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@Produces ({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/csv", "text/tab-separated-values"})
	public Response createConfiguration (JvmOptions pojo)
		throws PlatformManagerException, IOException
		{
		// Unlike the PUT methods, creation does not accept text/plain, so the body must be XML or
		// JSON that binds to JvmOptions.
		return create (pojo);
		}

	/**
	 * Update configuration instance with jvm options as an entity.
	 * 
	 * @param pojo        configuration object
	 * @return update result
	 * @throws PlatformManagerException exception
	 * @throws IOException              exception
	 */
	@PUT
	@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/plain"})
	@Produces ({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public ConfigurationUpdateResult updateConfigurationAndReturnResult (JvmOptions pojo)
		throws PlatformManagerException, IOException
		{
		// PUT also consumes text/plain, so JvmOptions must be readable from plain text. An XML or
		// JSON Accept header selects this method over updateConfiguration.
		return updateAndReturnResult (pojo);
		}

	/**
	 * Update configuration instance with jvm options as an entity.
	 * 
	 * @param pojo        configuration object
	 * @return rest response with the status of an update operation and status code 200
	 * @throws PlatformManagerException exception
	 * @throws IOException              exception
	 */
	@PUT
	@Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/plain"})
	@Produces ({"text/plain", "text/csv", "text/tab-separated-values"})
	
	public Response updateConfiguration (JvmOptions pojo)
			throws PlatformManagerException, IOException {
		// Chosen for plain text, CSV or TSV Accept headers. Only the status name is returned.
		return update(pojo);
	}

	/**
	 * Provides jvm options configuration instance.
	 * 
	 * @return jvm options configuration object
	 * 
	 * @throws IOException              exception
	 * @throws PlatformManagerException exception
	 */
	@GET
	@Produces ({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/plain"})
	public JvmOptions loadConfiguration ()
		throws IOException, PlatformManagerException
		{
		// The cast requires the service to return JvmOptions for this instance; any other type
		// fails with a ClassCastException.
		return (JvmOptions) retrieve ();
		}

	/**
	 * Delete configuration.
	 * 
	 * @return REST response with status OK.
	 * 
	 * @throws IOException              IO exception.
	 * @throws PlatformManagerException Platform exception.
	 */
	@DELETE
	public Response deleteConfiguration ()
		throws IOException, PlatformManagerException
		{
		return delete ();
		}

}
