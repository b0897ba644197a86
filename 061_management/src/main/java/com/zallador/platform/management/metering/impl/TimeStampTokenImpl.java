package com.zallador.platform.management.metering.impl;

import com.zallador.platform.management.metering.TimeStampToken;

/**
 * One metering time stamp of a client. Its {@link #toString()} is part of the file checksum, so it must stay the same
 * as {@code TimeStampTokenDTO#toString()}.
 */
public class TimeStampTokenImpl implements TimeStampToken {

    private String clientId = null;

    private String timeStamp = null;

    @Override
    public String getClientId() {
        return this.clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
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
