package com.zallador.platform.management.common.monitoring.dto;

import com.zallador.platform.management.common.monitoring.RuntimeStatus;

/**
 * Factory for creating <code>RuntimeStatusDTO</code> objects.
 * 
 */
public final class RuntimeStatusDtoFactory {

    private RuntimeStatusDtoFactory() {
        // prevent instantiation
    }

    /**
     * Creates a RuntimeStatusDto for a given RuntimeStatus.
     * 
     * @param runtimeStatus
     *            The status.
     * @return The transfer object.
     */
    public static RuntimeStatusDTO createRuntimeStatusDto(RuntimeStatus runtimeStatus) {
        // A null status is accepted and gives a DTO whose runtimeStatus is null.
        RuntimeStatusDTO runtimeStatusDto = new RuntimeStatusDTO();
        runtimeStatusDto.setRuntimeStatus(runtimeStatus);
        return runtimeStatusDto;
    }

}
