/*
 * One metering entry pairing a client id with a time stamp string.
 */
package com.zallador.platform.management.metering;

public interface TimeStampToken {

    public String getClientId();

    public String getTimeStamp();
}
