package com.zallador.platform.management.configuration.rest;

import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.configuration.dto.ConfigurationUpdateResult;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;
import java.util.Properties;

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
 * Configuration resource for handling configuration data represented by a Java Properties.
 */
public class ConfigurationInstancePropertiesSubResource extends ConfigurationInstanceSubResource
	{
	/**
	 * Constructor.
	 * 
	 * @param runtimeComponentId
	 */
	public ConfigurationInstancePropertiesSubResource(String runtimeComponentId, String configurationInstanceId, SecureConfigurationService configurationService, String sharedSecret)
		{
		super (runtimeComponentId, configurationInstanceId, configurationService, sharedSecret);
		}

	/**
	 * Create configuration instance with configuration in form of Java Properties as an entity. Depending on supported serialization(json/xml/text) content can vary (json, xml, text/plain).
	 *
	 * @param configuration    Java properties object
	 * @return rest response
	 * @throws PlatformManagerException exception
	 * @throws IOException              exception
	 */
	@POST
	@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, "text/plain", "application/properties", "application/properties+json", "application/properties+xml"})
	@Produces ({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/csv", "text/tab-separated-values"})
	public Response createConfigurationProperties (Properties configuration)
		throws PlatformManagerException, IOException
		{
		// The same Properties entity may arrive as JSON, XML, plain text or any of the properties
		// media types. The matching body reader decides how it is parsed.
		return create (configuration);
		}

	/**
	 * Update configuration instance with configuration in form of Java Properties as an entity. Depending on supported serialization(json/xml/text) content can vary (json, xml, text/plain).
	 * 
	 * @param properties properties
	 * 
	 * @return update result
	 * 
	 * @throws PlatformManagerException exception
	 * @throws JAXBException            exception
	 * @throws IOException              exception
	 */
	@PUT
	@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, "text/plain", "application/properties+xml", "application/properties+json", "application/properties"})
	@Produces ({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	public ConfigurationUpdateResult updateConfigurationPropertiesAndReturnResult (Properties properties)
		throws PlatformManagerException, IOException, JAXBException
		{
		// An XML or JSON Accept header selects this method over updateConfigurationProperties.
		// Both methods consume the same six media types.
		return updateAndReturnResult (properties);
		}

	/**
	 * Update configuration instance with configuration in form of Java Properties as an entity. Depending on supported serialization(json/xml/text) content can vary (json, xml, text/plain).
	 * 
	 * @param properties        properties
	 * @return rest status of an update operation with status code 200
	 * 
	 * @throws PlatformManagerException exception
	 * @throws JAXBException            exception
	 * @throws IOException              exception
	 */
	@PUT
	@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, "text/plain", "application/properties+xml", "application/properties+json", "application/properties"})
	@Produces ({"text/plain", "text/csv", "text/tab-separated-values"})
	public Response updateConfigurationProperties (Properties properties)
		throws PlatformManagerException, IOException, JAXBException
		{
		// Chosen for plain text, CSV or TSV Accept headers. The response holds only the status
		// name.
		return update (properties);
		}

	/**
	 * Load current configuration instance.
	 * 
	 * @return configuration properties
	 * 
	 * @throws IOException              exception
	 * @throws PlatformManagerException exception
	 */
	@GET
	@Produces ({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, "text/plain", "application/properties+xml", "application/properties+json", "application/properties", "text/csv", "text/tab-separated-values"})
	public Properties loadConfigurationProperties ()
		throws IOException, PlatformManagerException
		{
		// The cast requires the loaded configuration to be Properties; anything else fails with a
		// ClassCastException. GET offers more output types, including CSV and TSV, than the PUT
		// methods produce.
		return (Properties) retrieve ();
		}

	/**
	 * Delete configuration instance.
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
