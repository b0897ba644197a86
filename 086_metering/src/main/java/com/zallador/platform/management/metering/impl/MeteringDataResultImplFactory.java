/*
 * Turns any MeteringDataResult into a MeteringDataResultImpl, copying the four strings and
 * converting both hours through MeteringDataImplFactory so the result holds only implementation
 * types.
 */
package com.zallador.platform.management.metering.impl;

import com.zallador.platform.management.common.metering.MeteringData;
import com.zallador.platform.management.common.metering.MeteringDataResult;

/**
 * MeteringDataResultImplFactory is helper class to create MeteringDataResultImpl instances
 */
public final class MeteringDataResultImplFactory {

    private MeteringDataResultImplFactory() {

    }

    /**
     * A null argument returns null; otherwise the getters are read in the order the second
     * overload expects.
     */
    public static MeteringDataResultImpl createMeteringDataResultImpl(MeteringDataResult meteringDataResult) {
        if (meteringDataResult == null) {
            return null;
        }
        return createMeteringDataResultImpl(meteringDataResult.getRuntimeComponentId(), meteringDataResult.getMetric(),
                meteringDataResult.getMetering(), meteringDataResult.getContractItemIdentifier(), meteringDataResult.getCurrentHour(),
                meteringDataResult.getPreviousHour());
    }

    /**
     * Each hour is converted separately, so a null current or previous hour stays null in the
     * result, while a present one is copied into new objects together with its measuring points.
     */
    public static MeteringDataResultImpl createMeteringDataResultImpl(String runtimeComponentId, String metric, String metering,
            String contractItemIdentifier, MeteringData currentHour, MeteringData previousHour) {
        MeteringDataResultImpl impl = new MeteringDataResultImpl();
        impl.setRuntimeComponentId(runtimeComponentId);
        impl.setMetric(metric);
        impl.setMetering(metering);
        impl.setContractItemIdentifier(contractItemIdentifier);
        impl.setCurrentHour(MeteringDataImplFactory.createMeteringDataImpl(currentHour));
        impl.setPreviousHour(MeteringDataImplFactory.createMeteringDataImpl(previousHour));
        return impl;
    }
}
