/*
 * Exposes a POST endpoint that takes a proposed configuration as plain text and answers its
 * validation messages as XML, JSON, CSV or tab-separated values. The text goes unchanged to the
 * inherited callValidate, which uses the validation function given to the constructor.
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
 * Validates a proposed configuration given as text.
 */
public class ConfigurationValidationStringSubResource extends ConfigurationValidationSubResource<String> {

    public ConfigurationValidationStringSubResource(ValidationFunction validationFunction) {
        super(validationFunction);
    }

    @POST
    @Consumes({"text/plain"})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/csv", "text/tab-separated-values"})
    public ValidationMessageListDTO validate(String configuration) throws IOException, PlatformManagerException {
        return callValidate(configuration);
    }
}
