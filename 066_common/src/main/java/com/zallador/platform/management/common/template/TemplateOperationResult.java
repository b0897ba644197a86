package com.zallador.platform.management.common.template;

/**
 * Results of a template operation
 */
public interface TemplateOperationResult {

    /**
     * Get job id of running job.
     * @return the job id.
     */
    Integer getJobId();

    /**
     * Get log name.
     * @return the log name
     */
    String getLogName();
}
