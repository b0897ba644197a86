/*
 * Class that cannot be instantiated and holds one static conversion from any
 * TemplateOperationResult into its DTO form.
 */
package com.zallador.platform.management.common.template.dto;

import com.zallador.platform.management.common.template.TemplateOperationResult;

/**
 * Factory for instantiating {@link TemplateOperationResultDTO} objects from {@link TemplateOperationResult} objects.
 */
public final class TemplateOperationResultDTOFactory {

    private TemplateOperationResultDTOFactory() {
        // hidden
    }

    /**
     * Copies only the job id and the log name, so links stay null; a null argument throws
     * NullPointerException.
     */
    public static TemplateOperationResultDTO createTemplateOperationResult(TemplateOperationResult templateOperationResult) {
        TemplateOperationResultDTO dto = new TemplateOperationResultDTO();
        dto.setJobId(templateOperationResult.getJobId());
        dto.setLogName(templateOperationResult.getLogName());
        return dto;
    }
}
