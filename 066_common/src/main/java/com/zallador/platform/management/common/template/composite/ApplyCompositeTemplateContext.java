package com.zallador.platform.management.common.template.composite;

import java.io.File;
import java.util.Properties;

/**
 * Input parameters for Jobs to apply a composite template
 */
public interface ApplyCompositeTemplateContext
{

    /** Get the template zip archive */
    File getTemplate();
    
    /** 
     * Get the required properties for this composite template. Must not be null.
     * @return an immutable (empty) Properties object but not  null
     */
    Properties getProperties();
    
    /**
     * The only strategy defined is PRESENT_COMPONENTS_ONLY, which redeploys components already on
     * the targets.
     */
    ApplyCompositeTemplateStrategy getStrategy();
}
