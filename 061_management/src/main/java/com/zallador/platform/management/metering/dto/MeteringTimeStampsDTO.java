package com.zallador.platform.management.metering.dto;

import com.zallador.platform.management.metering.MeteringTimeStamps;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MeteringTimeStamps")
public class MeteringTimeStampsDTO implements MeteringTimeStamps {

    private String version = null;

    private String hashCode = null;

    private TimeStampTokenDTO latestTimeStamp = null;

    private List<TimeStampTokenDTO> timeStampTokens = null;

    private Integer toleranceMinutes = null;

    /**
     * Returns the metering {@code timestamps.xml} version.
     *
     * @return the metering {@code timestamps.xml} version
     */
    @Override
    @XmlAttribute(name = "Version")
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
    @XmlAttribute(name = "Hash")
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
     * Returns the latest metering {@link TimeStampTokenDTO} entry from the metering {@code timestamps.xml} file.
     *
     * @return the latest metering {@link TimeStampTokenDTO} entry from the metering {@code timestamps.xml} file
     */
    @Override
    @XmlElement(name = "LatestTimeStamp")
    public TimeStampTokenDTO getLatestTimeStamp() {
        return this.latestTimeStamp;
    }

    /**
     * Set the latest metering {@link TimeStampTokenDTO} entry from the metering {@code timestamps.xml} file.
     *
     * @param latestTimeStamp
     *            the latest metering {@link TimeStampTokenDTO} entry
     */
    public void setLatestTimeStamp(TimeStampTokenDTO latestTimeStamp) {
        this.latestTimeStamp = latestTimeStamp;
    }

    /**
     * Returns the metering {@link TimeStampTokenDTO} entries from the metering {@code timestamps.xml} file.
     *
     * @return the metering {@link TimeStampTokenDTO} entries
     */
    @Override
    @XmlElementWrapper(name = "TimeStamps")
    @XmlElement(name = "TimeStamp")
    public List<TimeStampTokenDTO> getTimeStamps() {
        return this.timeStampTokens;
    }

    /**
     * Set the metering {@link TimeStampTokenDTO} entries
     *
     * @param timeStampTokens
     *            the metering {@link TimeStampTokenDTO} entries
     */
    public void setTimeStamps(List<TimeStampTokenDTO> timeStampTokens) {
        this.timeStampTokens = timeStampTokens;
    }

    /**
     * Returns the tolerance should be use until an instance is declared as invalid.
     *
     * @return the tolerance in minutes
     */
    @Override
    @XmlElement(name = "Tolerance")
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
