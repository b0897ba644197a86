/*
 * Creates MeasuringPointImpl objects in three ways: empty, from a timestamp and value, or by
 * copying those two values out of any MeasuringPoint.
 */
package com.zallador.platform.management.metering.impl;

import com.zallador.platform.management.common.metering.MeasuringPoint;

/**
 * MeasuringPointImplFactory is helper class to create MeasuringPointImpl instances
 */
public final class MeasuringPointImplFactory {

    private MeasuringPointImplFactory() {

    }

    public static MeasuringPointImpl createImpl() {
        return new MeasuringPointImpl();
    }

    /**
     * Builds a new instance rather than reusing the argument; a null measuringPoint throws
     * NullPointerException when its getters are called.
     */
    public static MeasuringPointImpl createImpl(MeasuringPoint measuringPoint) {
        return createImpl(measuringPoint.getTimestamp(), measuringPoint.getValue());
    }

    public static MeasuringPointImpl createImpl(Long timestamp, Long value) {
        MeasuringPointImpl impl = createImpl();
        impl.setTimestamp(timestamp);
        impl.setValue(value);
        return impl;
    }
}
