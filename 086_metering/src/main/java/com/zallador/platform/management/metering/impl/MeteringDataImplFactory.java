/*
 * Converts any MeteringData into a MeteringDataImpl by copying its seven numeric values and
 * rebuilding its measuring points through MeasuringPointImplFactory. MeteringDataResultImplFactory
 * uses it for the current and previous hour. Because null input gives null output, a missing hour
 * stays missing.
 */
package com.zallador.platform.management.metering.impl;

import com.zallador.platform.management.common.metering.MeasuringPoint;
import com.zallador.platform.management.common.metering.MeteringData;

import java.util.List;
import java.util.stream.Collectors;

/**
 * MeteringDataImplFactory is helper class to create MeteringDataImpl instances
 */
public final class MeteringDataImplFactory {

    private MeteringDataImplFactory() {
    }

    public static MeteringDataImpl createMeteringDataImpl() {
        return new MeteringDataImpl();
    }

    public static MeteringDataImpl createMeteringDataImpl(MeteringData meteringData) {
        // A null source gives null rather than an empty object, so callers can tell an absent hour
        // from one with zero values.
        if (meteringData == null) {
            return null;
        }
        return createMeteringDataImpl(meteringData.getMaximum(), meteringData.getMinimum(), meteringData.getTotal(),
                meteringData.getNumberOfValues(), meteringData.getLatest(), meteringData.getTimerInterval(),
                meteringData.getTimestamp(), meteringData.getMeasuringPointList());
    }

    /**
     * The argument order puts timerInterval before timestamp. A caller that swaps them mixes the
     * two values without any error.
     */
    public static MeteringDataImpl createMeteringDataImpl(Long maximum, Long minimum, Long total, Long numberOfValues,
            Long latest, Long timerInterval, Long timestamp, List<?> measuringPointList) {
        MeteringDataImpl meteringDataImpl = createMeteringDataImpl();
        meteringDataImpl.setMaximum(maximum);
        meteringDataImpl.setMinimum(minimum);
        meteringDataImpl.setTotal(total);
        meteringDataImpl.setNumberOfValues(numberOfValues);
        meteringDataImpl.setLatest(latest);
        meteringDataImpl.setTimerInterval(timerInterval);
        meteringDataImpl.setTimestamp(timestamp);
        setMeasuringPointList(meteringDataImpl, measuringPointList);
        return meteringDataImpl;
    }

    /**
     * A null list leaves the target's list null. Otherwise each element is cast to MeasuringPoint
     * and copied, so a list holding any other type fails with ClassCastException. For example, two
     * points in give a new list of two new MeasuringPointImpl objects.
     */
    private static void setMeasuringPointList(MeteringDataImpl meteringDataImpl, List<?> measuringPointList) {
        if (measuringPointList == null) {
            return;
        }
        List<MeasuringPointImpl> measuringPoints = measuringPointList.stream()
                .map(point -> MeasuringPointImplFactory.createImpl((MeasuringPoint) point)).collect(Collectors.toList());
        meteringDataImpl.setMeasuringPointList(measuringPoints);
    }
}
