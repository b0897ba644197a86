/*
 * Validates proposed configuration under /configuration/validation/{runtimeComponentId}. The
 * create and update paths each build a ValidationFunction bound to the service, an id and a shared
 * secret. They hand it to ValidationSubResourceFactory, which picks the sub resource by
 * configuration model using the current uriInfo and request; that sub resource takes the rest of
 * the path. Create binds the type id, while update binds the instance id and first resolves its
 * type. Delete needs no body and answers directly with the service's messages.
 */
package com.zallador.platform.management.configuration.rest;

import com.zallador.platform.management.common.configuration.dto.ValidationMessageListDTO;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.configuration.rest.subresources.ConfigurationValidationJaxbSubResource;
import com.zallador.platform.management.configuration.rest.subresources.ConfigurationValidationJvmOptionsSubResource;
import com.zallador.platform.management.configuration.rest.subresources.ConfigurationValidationPropertiesSubResource;
import com.zallador.platform.management.configuration.rest.subresources.ConfigurationValidationStringSubResource;
import com.zallador.platform.management.configuration.rest.subresources.ValidationFunction;

import java.io.IOException;
import java.util.Collection;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.UriInfo;

/**
 * Resource to provide validation for proposed configuration
 * </p>  
 * The first part of the resource's path is of the forms:
 * <ul>
 *   <li><code>/configuration/validation/{runtimeComponentId}/create/{configurationTypeId}</code></li>
 *   <li><code>/configuration/validation/{runtimeComponentId}/update/{configurationInstanceId}</code></li>
 * </ul>
 * The rest of the path is handled by the sub resource chosen for the configuration model.
 * </p>
 */
@Path("/configuration/validation/{runtimeComponentId}")
public class ConfigurationValidationResource extends BaseConfiguration {
    
    /**
     * Injected by JAX-RS and passed to the factory, which builds its model helper from it.
     */
    @Context
    private Request request;
    
    /**
     * Replaced on the update path by a mutable wrapper holding an extra path parameter;
     * createSubResource reads whichever value the field has at that time.
     */
    @Context
    private UriInfo uriInfo;
    
    /**
     * Factory for sub resources
     */
    static class ValidationSubResourceFactory extends ConfigurationSubResourceFactory {
        /**
         * Carried unchanged into whichever sub resource the factory creates; each of the four
         * creators passes the same instance.
         */
        private final ValidationFunction validationFunction;
        
        ValidationSubResourceFactory(ValidationFunction validationFunction) {
            this.validationFunction = validationFunction;
        }
        
        @Override
        protected Object createJaxbSubResource() {
            return new ConfigurationValidationJaxbSubResource(validationFunction);
        }
        
        @Override
        protected Object createPropertiesSubResource() {
            return new ConfigurationValidationPropertiesSubResource(validationFunction);
        }
        
        @Override
        protected Object createStringSubResource() {
            return new ConfigurationValidationStringSubResource(validationFunction);
        }
        
		@Override
		protected Object createJvmOptionsSubResource() {
			return new ConfigurationValidationJvmOptionsSubResource(validationFunction);
		}
    }
    
    /**
     * Validate a new Configuration
     * @param runtimeComponentId
     * @param configurationTypeId
     * @param paramSharedSecret
     * @param headerSharedSecret
     * @return sub resource performing the validation
     * @throws PlatformManagerException
     * @throws IOException
     */
    @Path(value = "/create/{configurationTypeId}")
    public Object validateNewConfiguration(@PathParam("runtimeComponentId") String runtimeComponentId,
                                           @PathParam("configurationTypeId") String configurationTypeId,
                                           @QueryParam("sharedsecret") String paramSharedSecret,
                                           @HeaderParam("sharedsecret") String headerSharedSecret)
        throws PlatformManagerException, IOException {

        // Header and query values both go in, header first; the result is what the function
        // carries.
        String sharedSecret = processSharedSecret(headerSharedSecret, paramSharedSecret);
        ValidationFunction validateNewConfiguration =
            new ValidationFunction(getConfigurationService(), configurationTypeId, runtimeComponentId, sharedSecret) {
                
                @Override
                public Collection<ValidationMessage> call(Object configuration) throws IOException, PlatformManagerException {
                    // The service is asked to validate the configuration as new, for the id this
                    // function was built with, here the configuration type id.
                    return configurationService.validateNewConfiguration(runtimeComponentId, id, configuration, sharedSecret);
                }
            };
        // The create URI already has a configurationTypeId path parameter, so uriInfo is used as
        // injected.
        return createSubResource(validateNewConfiguration, runtimeComponentId);
    }
    
    /**
     * Validate an existing Configuration
     * @param runtimeComponentId
     * @param configurationInstanceId
     * @param paramSharedSecret
     * @param headerSharedSecret
     * @return sub resource performing the validation
     * @throws PlatformManagerException
     * @throws IOException
     */
    @Path(value = "/update/{configurationInstanceId}")
    public Object validateExistingConfiguration(
                                                @PathParam("runtimeComponentId")  String runtimeComponentId,
                                                @PathParam("configurationInstanceId") String configurationInstanceId,
                                                @QueryParam("sharedsecret") String paramSharedSecret,
                                                @HeaderParam("sharedsecret") String headerSharedSecret)
        throws PlatformManagerException, IOException {
        String sharedSecret = processSharedSecret(headerSharedSecret, paramSharedSecret);
        
        // The instance is looked up first to learn its type, because the model choice needs the
        // type, not the instance id.
        final String configurationTypeId =
            getConfigurationService().getConfigurationInstance(runtimeComponentId, configurationInstanceId).getConfigurationTypeId();
        
        // The wrapper makes path parameters writable; it must be in place before
        // createSubResource, which reads this field.
        this.uriInfo = new MutableUriInfoAdapter(this.uriInfo);
        // Added under the same name the create URI uses, so the factory sees the same parameters
        // for update, e.g. /update/42 then also carries the type of instance 42.
        this.uriInfo.getPathParameters().add("configurationTypeId", configurationTypeId);
        ValidationFunction validateExistingConfiguration =
            new ValidationFunction(getConfigurationService(), configurationInstanceId, runtimeComponentId, sharedSecret) {
                
                @Override
                public Collection<ValidationMessage> call(Object configuration) throws IOException, PlatformManagerException {
                    // Unlike create, the id here is the instance id, so the service validates the
                    // configuration as a change to that instance.
                    return configurationService.validateExistingConfiguration(runtimeComponentId, id, configuration, sharedSecret);
                }
            };
        return createSubResource(validateExistingConfiguration, runtimeComponentId);
    }
    
    private Object createSubResource(ValidationFunction validateFunction, String runtimeComponentId)
        throws IOException, PlatformManagerException 
    {
        // A new factory per request, bound to the chosen function; the current uriInfo and request
        // go with it.
        return new ValidationSubResourceFactory(validateFunction).
                createSubResource(getConfigurationService(), uriInfo, request, runtimeComponentId);
    }
    
    /**
     * Provide validation messages for attempting to delete a configuration of given
     * <code>runtimeComponentId, instanceId</code>
     */
    @POST
    @Path(value = "/delete/{configurationInstanceId}")
    @Produces( {MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/csv", "text/tab-separated-values"})
    public ValidationMessageListDTO validateDeleteConfiguration(
            @PathParam("runtimeComponentId") String runtimeComponentId,
            @PathParam("configurationInstanceId") String configurationInstanceId)
    throws PlatformManagerException {

        // Delete is a POST with no body and no shared secret; the service's messages come back as
        // one list DTO.
        Collection<ValidationMessage> validationMessages =
                getConfigurationService().validateDeleteConfiguration(runtimeComponentId, configurationInstanceId);
        
        return new ValidationMessageListDTO(validationMessages);
    }
}
