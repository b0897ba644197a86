/*
 * Takes a POSTed body that JAX-RS converts into JvmOptions according to its Content-Type and
 * validates it through the inherited callValidate. The messages come back in XML, JSON, CSV or TSV
 * as negotiated from the Accept header.
 */
package com.zallador.platform.management.configuration.rest.subresources;

import com.zallador.platform.management.common.configuration.dto.ValidationMessageListDTO;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.types.jvmoptions.JvmOptions;

import java.io.IOException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Validates a proposed configuration given as JVM options (XML, JSON or one option a line).
 */
public class ConfigurationValidationJvmOptionsSubResource extends ConfigurationValidationSubResource<JvmOptions> {

    public ConfigurationValidationJvmOptionsSubResource(ValidationFunction validationFunction) {
        super(validationFunction);
    }

    /**
     * Accepting text/plain alongside XML and JSON means a message body reader producing JvmOptions
     * from plain text must be registered, or such requests fail before validate runs. IOException
     * and PlatformManagerException from callValidate propagate to the JAX-RS runtime.
     */
    @POST
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/plain"})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/csv", "text/tab-separated-values"})
    public ValidationMessageListDTO validate(JvmOptions configuration) throws IOException, PlatformManagerException {
        return callValidate(configuration);
    }
}
