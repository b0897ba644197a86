/*
 * Copies any MeteringInstances into a MeteringInstancesImpl.
 */
package com.zallador.platform.management.metering.impl;

import com.zallador.platform.management.common.metering.MeteringInstances;

/**
 * MeteringInstancesImplFactory is helper class to create MeteringInstancesImpl instances
 */
public final class MeteringInstancesImplFactory {

    private MeteringInstancesImplFactory() {

    }

    /**
     * Returns null for null input; otherwise the setter copies the ids, so the new object keeps
     * its own list apart from the source's.
     */
    public static MeteringInstancesImpl createMeteringInstancesImpl(MeteringInstances meteringInstances) {
        if (meteringInstances == null) {
            return null;
        }
        MeteringInstancesImpl impl = new MeteringInstancesImpl();
        impl.setRuntimeComponentIds(meteringInstances.getRuntimeComponentIds());
        return impl;
    }
}
