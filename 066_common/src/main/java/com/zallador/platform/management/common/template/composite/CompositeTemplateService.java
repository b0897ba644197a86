package com.zallador.platform.management.common.template.composite;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.jobs.Job;

/** Service to handle operations on composite templates */
public interface CompositeTemplateService
{
    /**
     * Apply the composite template on the target environment or environment groups described
     * during creation of the composite template
     * 
     * @returns a job associated with the apply of the template
     * @throws PlatformManagerException
     */
    Job<Void> apply(ApplyCompositeTemplateContext context) throws PlatformManagerException;
}
