/*
 * Accepts a POST whose XML or JSON body JAX-RS reads into an Object and passes it to the inherited
 * callValidate. The resulting message list is returned in XML, JSON, CSV or TSV, whichever the
 * Accept header selects.
 */
package com.zallador.platform.management.configuration.rest.subresources;

import com.zallador.platform.management.common.configuration.dto.ValidationMessageListDTO;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Validates a proposed configuration given as an object of its configuration model (XML or JSON).
 */
public class ConfigurationValidationJaxbSubResource extends ConfigurationValidationSubResource<Object> {

    /**
     * Only forwards the validation function to the base class constructor.
     */
    public ConfigurationValidationJaxbSubResource(ValidationFunction validationFunction) {
        super(validationFunction);
    }

    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/csv", "text/tab-separated-values"})
    public ValidationMessageListDTO validate(Object configuration) throws IOException, PlatformManagerException {
        return callValidate(configuration);
    }
}
