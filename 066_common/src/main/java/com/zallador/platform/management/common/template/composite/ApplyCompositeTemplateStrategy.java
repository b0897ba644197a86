package com.zallador.platform.management.common.template.composite;

/** Strategy for applying a template */
public enum ApplyCompositeTemplateStrategy
{
    /** Redeploy/rollout the configuration and files of the components that exist on the target machine(s) */
    PRESENT_COMPONENTS_ONLY;
}
