/*
 * One metering reading. JAXB writes it as a Timestamp element followed by a Value element.
 */
package com.zallador.platform.management.common.metering.dto;

import com.zallador.platform.management.common.metering.MeasuringPoint;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One measured value of metering data and the time it was taken.
 */
@XmlType(name = "measuringPoint", propOrder = { "timestamp", "value" })
public class MeasuringPointDTO implements MeasuringPoint {

    // Both values are boxed Longs, so either one can be null when it is not set.
    private Long timestamp;
    private Long value;

    @Override
    @XmlElement(name = "Timestamp")
    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    @XmlElement(name = "Value")
    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }
}
