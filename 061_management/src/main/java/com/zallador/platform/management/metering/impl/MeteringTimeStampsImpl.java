package com.zallador.platform.management.metering.impl;

import com.zallador.platform.management.metering.MeteringTimeStamps;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class MeteringTimeStampsImpl implements MeteringTimeStamps {

    private String version = null;

    private String hashCode = null;

    private TimeStampTokenImpl latestTimeStampToken = null;

    private List<TimeStampTokenImpl> timeStampTokens = null;

    private Integer toleranceMinutes = null;

    /**
     * Returns the metering {@code timestamps.xml} version.
     *
     * @return the metering {@code timestamps.xml} version
     */
    @Override
    public String getVersion() {
        return this.version;
    }

    /**
     * Set the metering {@code timestamps.xml} version.
     *
     * @param version
     *            the metering {@code timestamps.xml} version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the metering {@code timestamps.xml} file content hash to ensure, that this file has not been modified by hand.
     *
     * @return the metering {@code timestamps.xml} file content hash
     */
    @Override
    public String getHashCode() {
        return this.hashCode;
    }

    /**
     * Set the metering {@code timestamps.xml} file content hash.
     *
     * @param hashCode
     *            the metering {@code timestamps.xml} file content hash
     */
    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    /**
     * Returns the latest metering {@link TimeStampTokenImpl} entry from the metering {@code timestamps.xml} file.
     *
     * @return the latest metering {@link TimeStampTokenImpl} entry from the metering {@code timestamps.xml} file
     */
    @Override
    @XmlElement(name = "LatestTimeStamp")
    public TimeStampTokenImpl getLatestTimeStamp() {
        return this.latestTimeStampToken;
    }

    /**
     * Set the latest metering {@link TimeStampTokenImpl} entry from the metering {@code timestamps.xml} file.
     *
     * @param latestTimeStampToken
     *            the latest metering {@link TimeStampTokenImpl} entry
     */
    public void setLatestTimeStamp(TimeStampTokenImpl latestTimeStampToken) {
        this.latestTimeStampToken = latestTimeStampToken;
    }

    /**
     * Returns the metering {@link TimeStampTokenImpl} entries from the metering {@code timestamps.xml} file.
     *
     * @return the metering {@link TimeStampTokenImpl} entries
     */
    @Override
    public List<TimeStampTokenImpl> getTimeStamps() {
        return this.timeStampTokens;
    }

    /**
     * Set the metering {@link TimeStampTokenImpl} entries
     *
     * @param timeStampTokens
     *            the metering {@link TimeStampTokenImpl} entries
     */
    public void setTimeStamps(List<TimeStampTokenImpl> timeStampTokens) {
        this.timeStampTokens = timeStampTokens;
    }

    /**
     * Returns the tolerance should be use until an instance is declared as invalid.
     *
     * @return the tolerance in minutes
     */
    @Override
    public Integer getToleranceMinutes() {
        return this.toleranceMinutes;
    }

    /**
     * Set the tolerance until an instance is declared as invalid
     *
     * @param toleranceMinutes
     *            tolerance in minutes
     */
    public void setToleranceMinutes(Integer toleranceMinutes) {
        this.toleranceMinutes = toleranceMinutes;
    }

    @Override
    public String toString() {
        return String.format("latestTimeStamp=%s timeStamps=%s toleranceMinutes=%d", getLatestTimeStamp(), getTimeStamps(), getToleranceMinutes());
    }
}
