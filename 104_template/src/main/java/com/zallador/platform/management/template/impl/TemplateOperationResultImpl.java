package com.zallador.platform.management.template.impl;

import com.zallador.platform.management.common.template.TemplateOperationResult;

import org.slf4j.MDC;

/**
 * A result of a template operation.
 * There will be just one job id associated with template.
 *
 */
public class TemplateOperationResultImpl implements TemplateOperationResult {

    private Integer jobId = null;

    /**
     * Constructs the class for the job with a specified id.
     *
     * @param jobId the ID of the job associated with the operation
     */
    public TemplateOperationResultImpl(Integer jobId, TemplateOperation<?> operation) {
        this.jobId = jobId;
    }

    /**
     * Returns the id of the job associated with the operation.
     *
     * @return the job id
     */
    @Override
    public Integer getJobId() {
        return jobId;
    }

    /**
     * Gets the log name for the template operation.
     * @return the log name
     */
    public String getLogName() {
        // Reads the correlation id from the MDC of the calling thread at call time, not from the
        // job; null when that thread has no id set.
        return MDC.get("X-PlatformManagement-CorrelationId");
    }

}
