package com.zallador.platform.management.metering.impl;

import com.zallador.platform.management.common.metering.MeasuringPoint;

import java.io.Serializable;

/**
 * MeasuringPointImpl is one sample of an hour's metering data; it is written with the hour into the
 * flush file, so it is Serializable.
 */
public class MeasuringPointImpl implements MeasuringPoint, Serializable {

    private static final long serialVersionUID = 1L;

    private Long timestamp;
    private Long value;

    @Override
    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }
}
