/*
 * Validates a configuration of type T by handing it to a ValidationFunction supplied at
 * construction and wrapping the returned messages in a ValidationMessageListDTO.
 */
package com.zallador.platform.management.configuration.rest.subresources;

import com.zallador.platform.management.common.configuration.dto.ValidationMessageListDTO;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.io.IOException;

/*
 * A sub-resource that implements the validation of a configuration.
 */
class ConfigurationValidationSubResource<T> {

    private final ValidationFunction validationFunction;

    ConfigurationValidationSubResource(ValidationFunction validationFunction) {
        this.validationFunction = validationFunction;
    }

    protected ValidationMessageListDTO callValidate(T configuration) throws IOException, PlatformManagerException {
        // T reaches call as a plain Object, so the function must handle the runtime type;
        // IOException and PlatformManagerException propagate to the caller unchanged.
        return new ValidationMessageListDTO(validationFunction.call(configuration));
    }

}
