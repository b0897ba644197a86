/*
 * Holds one hour's statistics for a metering: maximum, minimum, total, number of values, latest
 * value, a timestamp, a timer interval and an optional list of measuring points. All numbers start
 * at zero, but the setters accept null. The point list is copied on the way in and out, so callers
 * change it only through addMeasuringPoint. The class is Serializable so that a
 * MeteringDataResultImpl holding it can be flushed to file.
 */
package com.zallador.platform.management.metering.impl;

import com.zallador.platform.management.common.metering.MeteringData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * MeteringDataImpl represents the interface for implementing the MeteringData domain object
 */
public class MeteringDataImpl implements MeteringData, Serializable {

    private static final long serialVersionUID = -3920311929488463656L;
    private Long maximum = 0L;
    private Long minimum = 0L;
    private Long total = 0L;
    private Long numberOfValues = 0L;
    private Long latest = 0L;
    private Long timestamp = 0L;
    private Long timerInterval = 0L;
    /**
     * Stays null until it is set or until the first addMeasuringPoint call; until then the getter
     * returns null rather than an empty list.
     */
    private List<MeasuringPointImpl> measuringPointList;

    @Override
    public Long getMaximum() {
        return maximum;
    }

    public void setMaximum(Long maximum) {
        this.maximum = maximum;
    }

    @Override
    public Long getMinimum() {
        return minimum;
    }

    public void setMinimum(Long minimum) {
        this.minimum = minimum;
    }

    @Override
    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    @Override
    public Long getNumberOfValues() {
        return numberOfValues;
    }

    public void setNumberOfValues(Long numberOfValues) {
        this.numberOfValues = numberOfValues;
    }

    @Override
    public Long getLatest() {
        return latest;
    }

    public void setLatest(Long latest) {
        this.latest = latest;
    }

    @Override
    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public Long getTimerInterval() {
        return timerInterval;
    }

    public void setTimerInterval(Long timerInterval) {
        this.timerInterval = timerInterval;
    }

    @Override
    public List<MeasuringPointImpl> getMeasuringPointList() {
        // Returns a fresh ArrayList, so adding to or removing from the result leaves this object's
        // list unchanged; the point objects themselves are shared.
        return measuringPointList == null ? null : new ArrayList<>(measuringPointList);
    }

    public void setMeasuringPointList(List<MeasuringPointImpl> measuringPointList) {
        this.measuringPointList = (measuringPointList == null) ? null : new ArrayList<>(measuringPointList);
    }

    /**
     * Creates the list lazily, so after one call on a new object getMeasuringPointList returns a
     * one-element list instead of null.
     */
    public void addMeasuringPoint(MeasuringPointImpl measuringPoint) {
        if (measuringPointList == null) {
            measuringPointList = new ArrayList<>();
        }
        measuringPointList.add(measuringPoint);
    }

    @Override
    public String toString() {

        // The measuring point list is left out of this text.
        return String.format(
                "MeteringDataImpl [maximum=%s, minimum=%s, total=%s, numberOfValues=%s, latest=%s, timerInterval=%s, timestamp=%s]",
                String.valueOf(maximum), String.valueOf(minimum), String.valueOf(total), String.valueOf(numberOfValues),
                String.valueOf(latest), String.valueOf(timerInterval), String.valueOf(timestamp));
    }
}
