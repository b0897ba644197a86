/*
 * Holds metering timestamp data as a mutable bean: a version, a hash code, the latest timestamp
 * token, the list of all tokens and a tolerance in minutes. Each value is read through the
 * MeteringTimeStamps getters and has a matching setter. Every field starts null and is set on its
 * own, and the setters store the given values without checking them.
 */
package com.zallador.platform.management.inventory.impl;

import com.zallador.platform.management.metering.MeteringTimeStamps;
import com.zallador.platform.management.metering.impl.TimeStampTokenImpl;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class MeteringTimeStampsImpl implements MeteringTimeStamps {

    private String version = null;
    private String hashCode = null;
    private TimeStampTokenImpl latestTimeStampToken = null;
    private List<TimeStampTokenImpl> timeStampTokens = null;
    private Integer toleranceMinutes = null;

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    /**
     * The XmlElement annotation gives this property the element name LatestTimeStamp when the
     * object is bound with JAXB, instead of a name derived from the getter.
     */
    @Override
    @XmlElement(name = "LatestTimeStamp")
    public TimeStampTokenImpl getLatestTimeStamp() {
        return latestTimeStampToken;
    }

    public void setLatestTimeStamp(TimeStampTokenImpl latestTimeStampToken) {
        this.latestTimeStampToken = latestTimeStampToken;
    }

    @Override
    public List<TimeStampTokenImpl> getTimeStamps() {
        return timeStampTokens;
    }

    public void setTimeStamps(List<TimeStampTokenImpl> timeStampTokens) {
        this.timeStampTokens = timeStampTokens;
    }

    @Override
    public Integer getToleranceMinutes() {
        return toleranceMinutes;
    }

    public void setToleranceMinutes(Integer toleranceMinutes) {
        this.toleranceMinutes = toleranceMinutes;
    }

    /**
     * Only the latest token, the token list and the tolerance are printed; version and hash code
     * are left out. A null tolerance still formats, since %d prints null for a null argument.
     */
    @Override
    public String toString() {
        return String.format(
            "latestTimeStamp=%s timeStamps=%s toleranceMinutes=%d",
            getLatestTimeStamp(), getTimeStamps(), getToleranceMinutes()
        );
    }

}
