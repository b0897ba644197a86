/*
 * Base type for configuration checks: each subclass implements call to inspect a configuration and
 * report ValidationMessage results. The service and three strings are fixed once in the
 * constructor and exposed to subclasses as protected final fields.
 */
package com.zallador.platform.management.configuration.rest.subresources;

import com.zallador.platform.management.common.configuration.SecureConfigurationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.ValidationMessage;

import java.io.IOException;
import java.util.Collection;

public abstract class ValidationFunction {
    protected final SecureConfigurationService configurationService;
    protected final String id;
    protected final String runtimeComponentId;
    protected final String sharedSecret;

    public ValidationFunction(SecureConfigurationService configurationService,
                              String id,
                              String runtimeComponentId,
                              String sharedSecret) {
        this.configurationService = configurationService;
        this.id = id;
        this.runtimeComponentId = runtimeComponentId;
        this.sharedSecret = sharedSecret;
    }

    /**
     * The parameter is untyped, so an implementation must cast or inspect it; it reports problems
     * as returned messages or by throwing IOException or PlatformManagerException.
     */
    public abstract Collection<ValidationMessage> call(Object configuration)
            throws IOException, PlatformManagerException;
}
