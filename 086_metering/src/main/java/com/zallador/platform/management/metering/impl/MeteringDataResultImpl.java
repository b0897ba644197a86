/*
 * Bundles a runtime component id with that component's current and previous hour of metering data,
 * on top of the inherited contract assignment fields. MeteringDataManagerImpl writes this whole
 * object to file with Java serialization. When it reads the file back, it uses the object only if
 * it has a current hour, its runtime component id matches, and that hour's timestamp is null, zero
 * or in the current month.
 */
package com.zallador.platform.management.metering.impl;

import com.zallador.platform.management.common.metering.MeteringDataResult;

/**
 * MeteringDataResultImpl adds to ContractAssignment the runtime component id and the metering data of current and previous hour.
 */
public class MeteringDataResultImpl extends ContractAssignmentImpl implements MeteringDataResult {

    /**
     * Kept fixed so that files flushed earlier stay readable; a changed value makes reading them
     * fail.
     */
    private static final long serialVersionUID = -6423186013086874695L;
    private String runtimeComponentId;
    private MeteringDataImpl currentHour;
    private MeteringDataImpl previousHour;

    @Override
    public String getRuntimeComponentId() {
        return runtimeComponentId;
    }

    public void setRuntimeComponentId(String runtimeComponentId) {
        this.runtimeComponentId = runtimeComponentId;
    }

    @Override
    public MeteringDataImpl getCurrentHour() {
        return currentHour;
    }

    public void setCurrentHour(MeteringDataImpl currentHour) {
        this.currentHour = currentHour;
    }

    @Override
    public MeteringDataImpl getPreviousHour() {
        return previousHour;
    }

    public void setPreviousHour(MeteringDataImpl previousHour) {
        this.previousHour = previousHour;
    }

    @Override
    public String toString() {
        return String.format(
                "MeteringDataResultImpl [runtimeComponentId=%s, contractItemIdentfier=%s, metric=%s, metering=%s, currentHour=%s, previousHour=%s]",
                runtimeComponentId, getContractItemIdentifier(), getMetric(), getMetering(), currentHour, previousHour);
    }
}
