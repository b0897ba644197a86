/*
 * Holds a list of runtime component ids, copying it both when it is set and when it is read.
 */
package com.zallador.platform.management.metering.impl;

import com.zallador.platform.management.common.metering.MeteringInstances;

import java.util.Arrays;
import java.util.List;

/**
 * MeteringInstancesImpl represents the interface for implementing the MeteringInstances domain object
 */
public class MeteringInstancesImpl implements MeteringInstances {
    private List<String> runtimeComponentIds;

    @Override
    public List<String> getRuntimeComponentIds() {
        // The copy comes from Arrays.asList, so callers may replace entries, but add or remove
        // throws UnsupportedOperationException, and no change reaches the stored list.
        return this.runtimeComponentIds == null ? null : Arrays.asList(this.runtimeComponentIds.toArray(new String[this.runtimeComponentIds.size()]));
    }

    public void setRuntimeComponentIds(List<String> runtimeComponentIds) {
        this.runtimeComponentIds = runtimeComponentIds == null ? null : Arrays.asList(runtimeComponentIds.toArray(new String[runtimeComponentIds.size()]));
    }

    @Override
    public String toString() {
        return String.format("MeteringInstancesImpl [%s]", runtimeComponentIds);
    }
}
