package com.zallador.platform.management.metering.dto;

import com.zallador.platform.management.metering.TimeStampToken;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * One metering time stamp of a client as stored in {@code timestamps.xml}. Its {@link #toString()} is part of the file
 * checksum, so it must stay the same as {@code TimeStampTokenImpl#toString()}.
 */
public class TimeStampTokenDTO implements TimeStampToken {

    private String clientId = null;

    private String timeStamp = null;

    @Override
    @XmlAttribute(name = "ClientId")
    public String getClientId() {
        return this.clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    @XmlAttribute(name = "Value")
    public String getTimeStamp() {
        return this.timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return String.format("clientId=%s timeStamp=%s", getClientId(), getTimeStamp());
    }
}
