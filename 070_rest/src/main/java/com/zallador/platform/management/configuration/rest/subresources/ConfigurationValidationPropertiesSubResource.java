/*
 * Takes a POSTed body read into java.util.Properties, not the JAXB Properties type of the common
 * types package. It returns the validation messages from the inherited callValidate in the format
 * negotiated from Accept.
 */
package com.zallador.platform.management.configuration.rest.subresources;

import com.zallador.platform.management.common.configuration.dto.ValidationMessageListDTO;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;
import java.util.Properties;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Validates a proposed configuration given as properties.
 */
public class ConfigurationValidationPropertiesSubResource extends ConfigurationValidationSubResource<Properties> {

    public ConfigurationValidationPropertiesSubResource(ValidationFunction validationFunction) {
        super(validationFunction);
    }

    /**
     * Six request types are accepted, including three application/properties variants, and each
     * needs a reader that yields java.util.Properties. JAX-RS answers 415 for any Content-Type not
     * in this list.
     */
    @POST
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, "text/plain", "application/properties", "application/properties+json", "application/properties+xml"})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/csv", "text/tab-separated-values"})
    public ValidationMessageListDTO validate(Properties configuration) throws IOException, PlatformManagerException {
        return callValidate(configuration);
    }
}
